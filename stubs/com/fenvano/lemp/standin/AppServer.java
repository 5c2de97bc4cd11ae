package com.fenvano.lemp.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (server_*, update_* and contents_* settings in
 * res/xml/lemp_settings.xml point at 127.0.0.1:18080), which cannot be had.<br>
 * Telegrams ({header:{trcode}, body}) are posted to "/": ZZ0011 key sharing (RSA public keys, an
 * AES key encrypted for the client), ZZ0008 app hash check against the registered release
 * signature, ZZ0007 notices, ZZ0005 device registration with an issued auth number, LOGIN.
 * The update server answers POST /download/update with the released app and contents versions;
 * the contents server serves /download/contents.zip, the hash list POST /download/integrity and
 * every published contents file by its path, and published documents (publishDocument) by theirs.
 * POST /upload/ (multipart form data) keeps each file part under its name and answers the names
 * and sizes it got. All answers come from the state set through the methods below; setMaintenance
 * makes every request (or one telegram) answer an error header.
 */
public class AppServer {
    private final HttpServer http;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> issuedAesKeys = Collections.synchronizedMap(new HashMap<String, String>());
    private byte[] releaseSignatureHash;
    private final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, String> authNumbers = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> registeredDevices = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> testers = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> failedLogins = Collections.synchronizedMap(new HashMap<String, Integer>());
    private File contentsDir;
    private int contentsMajor, contentsMinor;
    private String appVersion = "";
    private boolean forcedUpdate;
    private String storeUrl = "";
    private String maintenance;
    private String maintenanceTrcode;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, byte[]> documents = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public AppServer(int port) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        keys = kpg.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Signing certificate of the released app: ZZ0008 compares its SHA-256. */
    public void registerRelease(byte[] certificate) throws Exception {
        releaseSignatureHash = MessageDigest.getInstance("SHA-256").digest(certificate);
    }

    /** Latest app version; forced with a store URL makes older apps go to the store. */
    public void releaseApp(String version, boolean forced, String storeUrl) {
        this.appVersion = version;
        this.forcedUpdate = forced;
        this.storeUrl = storeUrl;
    }

    /** The contents release: its files (the update archive, the hash list, downloads). */
    public void publishContents(File dir, int major, int minor) {
        this.contentsDir = dir;
        this.contentsMajor = major;
        this.contentsMinor = minor;
    }

    /** A file served at path (e.g. a PDF a page shows through SHOW_PDF). */
    public void publishDocument(String path, byte[] data) {
        documents.put(path, data);
    }

    public void addNotice(JSONObject notice) {
        notices.add(notice);
    }

    public void issueAuthNumber(String authNo, String deviceType) {
        authNumbers.put(authNo, deviceType);
    }

    public void addUser(String userId, String password, boolean tester) {
        passwords.put(userId, password);
        if (tester) {
            testers.add(userId);
        }
    }

    /** null ends the maintenance. */
    public void setMaintenance(String message) {
        setMaintenance(message, null);
    }

    /** Maintenance of one service (telegram trcode) only; null trcode: every request. */
    public void setMaintenance(String message, String trcode) {
        this.maintenance = message;
        this.maintenanceTrcode = trcode;
    }

    /** "trcode" or "METHOD path" of each request received, oldest first. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Files received by POST /upload/, by form field name. */
    public Map<String, byte[]> uploads() {
        return new HashMap<String, byte[]>(uploads);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] in = read(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
            JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
            String trcode = request.getJSONObject("header").getString("trcode");
            requests.add(trcode);
            boolean down = maintenance != null && (maintenanceTrcode == null || maintenanceTrcode.equals(trcode));
            sendJson(exchange, down ? reply(trcode, maintenance, null) : telegram(trcode, request.optJSONObject("body")));
            return;
        }
        requests.add(exchange.getRequestMethod() + " " + path);
        if (maintenance != null && maintenanceTrcode == null) {
            sendJson(exchange, reply("", maintenance, null));
        } else if ("/download/update".equals(path)) {
            sendJson(exchange, update(new JSONObject(new String(in, StandardCharsets.UTF_8)).getJSONObject("body")));
        } else if ("/download/integrity".equals(path)) {
            JSONArray list = new JSONArray();
            for (File f : files(contentsDir)) {
                JSONObject item = new JSONObject();
                item.put("path", relative(f));
                item.put("hash", hex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()))));
                list.put(item);
            }
            sendJson(exchange, reply("", null, new JSONObject().put("list", list)));
        } else if ("/upload/".equals(path)) {
            sendJson(exchange, upload(exchange.getRequestHeaders().getFirst("Content-Type"), in));
        } else if ("/download/contents.zip".equals(path)) {
            send(exchange, 200, zip());
        } else if (documents.containsKey(path)) {
            send(exchange, 200, documents.get(path));
        } else {
            File file = contentsDir == null ? null : new File(contentsDir, path.substring(1));
            if (file != null && file.isFile() && file.getCanonicalPath().startsWith(contentsDir.getCanonicalPath() + File.separator)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        }
    }

    private JSONObject telegram(String trcode, JSONObject body) throws Exception {
        if (body == null) {
            body = new JSONObject();
        }
        switch (trcode) {
            case "ZZ0011": {
                PublicKey client = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(body.getString("req_md"), 16), new BigInteger(body.getString("req_ep"), 16)));
                String aesKey = new BigInteger(128, random).toString(36);
                issuedAesKeys.put(body.getString("req_md"), aesKey);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, client);
                RSAPublicKey own = (RSAPublicKey) keys.getPublic();
                JSONObject res = new JSONObject();
                res.put("res_md", own.getModulus().toString(16));
                res.put("res_ep", own.getPublicExponent().toString(16));
                res.put("res_msg", Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8))));
                return reply(trcode, null, res);
            }
            case "ZZ0008": {
                byte[] hash = decrypt(body.getString("hash"));
                byte[] mask = decrypt(body.getString("random"));
                for (int i = 0; i < hash.length && i < mask.length; i++) {
                    hash[i] ^= mask[i];
                }
                if (releaseSignatureHash == null || !MessageDigest.isEqual(hash, releaseSignatureHash)) {
                    return reply(trcode, "등록되지 않은 앱 서명입니다.", null);
                }
                return reply(trcode, null, new JSONObject());
            }
            case "ZZ0007": {
                JSONArray list = new JSONArray();
                synchronized (notices) {
                    for (JSONObject notice : notices) {
                        list.put(notice);
                    }
                }
                JSONObject res = new JSONObject();
                res.put("list", list);
                res.put("toDay", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                return reply(trcode, null, res);
            }
            case "ZZ0005": {
                String deviceType = authNumbers.remove(body.optString("auth_no"));
                if (deviceType == null) {
                    return reply(trcode, "인증번호가 올바르지 않습니다.", null);
                }
                registeredDevices.add(body.optString("device_id"));
                return reply(trcode, null, new JSONObject().put("device_type", deviceType));
            }
            case "LOGIN": {
                String user = body.optString("user_id");
                int failed = failedLogins.containsKey(user) ? failedLogins.get(user) : 0;
                boolean ok = failed < 5 && body.optString("password").equals(passwords.get(user));
                if (!ok && passwords.containsKey(user)) {
                    failedLogins.put(user, ++failed);
                }
                if (!ok && failed < 5) {
                    return reply(trcode, "아이디 또는 비밀번호가 올바르지 않습니다.", null);
                }
                JSONObject res = new JSONObject();
                res.put("app_tester", testers.contains(user));
                res.put("remote_wipe", false);
                res.put("access_limit", failed >= 5);
                res.put("legacy_message", new JSONObject().put("user_id", user)
                        .put("legacy_trcode", body.optString("legacy_trcode"))
                        .put("device_registered", registeredDevices.contains(body.optString("device_id"))));
                return reply(trcode, null, res);
            }
            default:
                return reply(trcode, "알 수 없는 전문입니다 : " + trcode, null);
        }
    }

    private JSONObject update(JSONObject body) throws JSONException {
        boolean older = !appVersion.isEmpty() && compare(body.optString("app_version"), appVersion) < 0;
        JSONObject res = new JSONObject();
        res.put("app_version", appVersion);
        res.put("b2c_flag", older && forcedUpdate);
        res.put("store_url", older ? storeUrl : "");
        res.put("contents_major_version", contentsMajor);
        res.put("contents_minor_version", contentsMinor);
        res.put("contents_file", "download/contents.zip");
        return reply("", null, res);
    }

    /** Multipart parts: "--boundary CRLF headers CRLF CRLF bytes CRLF", ended by "--boundary--". */
    private JSONObject upload(String contentType, byte[] in) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(in, StandardCharsets.ISO_8859_1);
        JSONArray files = new JSONArray();
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf(boundary, at + boundary.length());
            int data = body.indexOf("\r\n\r\n", at);
            if (next < 0 || data < 0 || data > next) {
                break;
            }
            String headers = body.substring(at, data);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            // the app writes one more CRLF before the closing delimiter
            int end = body.startsWith(boundary + "--", next) && body.startsWith("\r\n\r\n", next - 4) ? next - 4 : next - 2;
            byte[] bytes = body.substring(data + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            uploads.put(name, bytes);
            files.put(new JSONObject().put("file_name", name).put("size", bytes.length));
            at = next;
        }
        return reply("", null, new JSONObject().put("files", files));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JSONObject reply(String trcode, String error, JSONObject body) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("trcode", trcode);
        header.put("result", error == null);
        header.put("error_code", error == null ? "" : "E0001");
        header.put("error_text", error == null ? "" : error);
        JSONObject reply = new JSONObject().put("header", header);
        if (body != null) {
            reply.put("body", body);
        }
        return reply;
    }

    private byte[] decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return cipher.doFinal(Base64.getDecoder().decode(base64));
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (File f : files(contentsDir)) {
            out.putNextEntry(new ZipEntry(relative(f)));
            out.write(Files.readAllBytes(f.toPath()));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private List<File> files(File dir) {
        List<File> list = new ArrayList<File>();
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    list.addAll(files(f));
                } else {
                    list.add(f);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    private String relative(File f) {
        return contentsDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
