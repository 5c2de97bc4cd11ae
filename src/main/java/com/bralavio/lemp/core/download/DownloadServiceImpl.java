/*
 * Downloads files from the configured server into the directory named by path, as the concrete
 * DownloadTask. Two transfer paths exist: performDownload sends a POST and streams the whole
 * response body into a file, while openConnection2 (reached through syncDownload) prepares a local
 * file and returns a connected GET that can resume after the bytes already on disk. Both build the
 * request URL from LPCManager's server IP, port and context plus the request's param.uri, split at
 * its first '?'. Files opened or deleted here are located through resolveInDownloadDir, which
 * refuses names resolving outside the download directory. notifyComplete reports completion with a
 * notification and a broadcast.
 */
package com.bralavio.lemp.core.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.http.HttpClientUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadServiceImpl extends DownloadTask {

    /**
     * Computed once at construction from this.toString(), so every log line of one instance shares
     * the same tag.
     */
    private final String logTag2 = this.toString();
    /**
     * Kept as fields rather than locals because the anonymous ResponseHandler in performDownload
     * assigns inputStream, which a captured local could not be; performDownload's finally block
     * closes both streams.
     */
    FileOutputStream outputStream = null;
    BufferedInputStream inputStream = null;
    HttpResponse response = null;
    /**
     * Set at the start of performDownload; the POST reads the request URL back from it.
     */
    JSONObject requestJson = null;

    @Override
    void prepareDestination(JSONObject request) throws Exception {
        Logger.i(logTag2, "beforeAsyncDownload::" + request.toString());

        downloadDir = new File(path);
        if (!downloadDir.exists()) downloadDir.mkdirs();

        // Deleting through resolveInDownloadDir means a display_name that escapes downloadDir
        // throws IOException instead of removing a file elsewhere.
        File toFile = resolveInDownloadDir(request.getJSONObject("param").getString("display_name"));
        if (toFile.exists()) toFile.delete();

        String fileName = resolveUniqueName(downloadDir, request.getJSONObject("param").getString("display_name"), 1);
        Logger.i(logTag2, "fileName::" + fileName);
    }

    @Override
    void performDownload(JSONObject request) throws Exception {
        Logger.i(logTag2, "asyncDownload::" + request.toString());
        Logger.i(logTag2, "currentThread::" + Thread.currentThread());

        try {

            LPCManager lm = LPCManager.getInstance();
            requestJson = request;
            // Scheme comes from Def.getDownloadPrefixURL(); the path is the server context plus
            // param.uri before its first '?', the query is what follows. With uri "file/get?id=7"
            // and context "app", path is "/app/file/get" and query "id=7". A uri without '?' makes
            // indexOf return -1, and substring(0, -1) throws.
            URI url = new URI(Def.getDownloadPrefixURL()
                    , null
                    , lm.getSetting().getServerIP()
                    , Integer.parseInt(lm.getSetting().getServerPort())
                    , "/" + lm.getSetting().getServerContext() + "/" + requestJson.getJSONObject("param").getString("uri").substring(0, requestJson.getJSONObject("param").getString("uri").indexOf("?"))
                    , requestJson.getJSONObject("param").getString("uri").substring(requestJson.getJSONObject("param").getString("uri").indexOf("?") + 1)
                    , null);


            Logger.i(logTag2, "uri::" + url.toString());
            requestJson.put("requestURL", url.toString());
            Logger.i(logTag2, "request::" + requestJson);

            // The output is named by file_name, not display_name; an escaping name throws
            // IOException before any file is created.
            File toFile = resolveInDownloadDir(request.getString("file_name"));

            Logger.i(logTag2, "outputFile = " + downloadDir.getAbsolutePath() + "/" + request.getString("file_name"));
            // FileOutputStream truncates an existing file, so this path always writes from byte 0.
            outputStream = new FileOutputStream(toFile);
            long _time = System.currentTimeMillis();

            String reqURL = requestJson.getString("requestURL");
            Logger.i("reqURL", reqURL);
            HttpPost post = new HttpPost(reqURL);
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The form body is empty; every parameter travels in the query string built above.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            post.addHeader("User-Agent", LPCInit.USER_AGENT);

            // execute blocks until the handler returns, so the body is fully written before the
            // finally block closes the streams.
            HttpClientUtil.getHttpClient().execute(post, new ResponseHandler<String>() {

                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    try {

                        // A server-side error is signalled by the Def.ERROR_CODE header, with its
                        // URL-encoded message in Def.INFO_TEXT; the catch below rewraps the thrown
                        // Exception as IOException, so execute fails with that message.
                        if (response.containsHeader(Def.ERROR_CODE)) {
                            throw new Exception(URLDecoder.decode(
                                    response.getFirstHeader(Def.INFO_TEXT).getValue(), "utf-8"));
                        } else {

                            int statusCode = response.getStatusLine().getStatusCode();

                            // Only 200 is accepted; 206 or any other code becomes
                            // HttpResponseException, which is likewise rewrapped as IOException.
                            if (statusCode != 200) {
                                throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Http Error " + response.getStatusLine().getStatusCode()
                                        + " " + response.getStatusLine().getReasonPhrase());
                            } else {
                                // The server must send a file_size header; if it is absent
                                // getFirstHeader returns null, and the resulting
                                // NullPointerException, like a NumberFormatException from a
                                // non-numeric value, surfaces as IOException.
                                float fileSize = Float.parseFloat(response.getFirstHeader("file_size").getValue());
                                Logger.i(logTag2, "fileSize::" + fileSize);

                                inputStream = new BufferedInputStream(response.getEntity().getContent(), 8192);
                                // Number of 8192-byte buffers in one percent of the file, rounded
                                // up: 1,638,400 bytes gives 16,384 / 8,192 = 2, while 1,700,000
                                // gives 17,000 / 8,192 ≈ 2.08, so 3.
                                double skipCnt = fileSize / 100 / 8192.0;
                                skipCnt = Math.ceil(skipCnt);
                                Logger.i(logTag2, "skipCnt::" + skipCnt);

                                byte[] buffer = new byte[8192];
                                int read;
                                // read can return fewer bytes than the buffer holds, so only the
                                // count actually read is written each time.
                                while ((read = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }

                                long _endTime = System.currentTimeMillis();
                                Logger.i(logTag2, "elapsedTime::" + (_endTime - _time) + "ms");

                            }

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IOException(e.getMessage(), e);
                    }

                    return null;

                }

            });


        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs even when execute throws, so a failed transfer leaves a partial or empty file
            // behind but no open handle.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (response != null && response.getEntity().isStreaming()) {

                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delegates to openConnection2, so the returned connection is already connected and, when
     * isResume is true, carries a Range header.
     */
    @Override
    public URLConnection syncDownload(JSONObject request, boolean isResume) throws Exception {
        URLConnection conn = null;
        conn = openConnection2(request, isResume);

        return conn;
    }

    @Override
    void notifyComplete(JSONObject request) throws Exception {
        // CLEAR_TOP brings an existing launcher activity to the front instead of stacking a new
        // instance.
        Intent intent = new Intent(this, LPCInit.LAUNCHER_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        // Channel id and message text are looked up by resource name through RUtil.
        String CHANNEL_ID = getString(RUtil.getStringR(this, "notification_channel_id"));
        String contentText = getString(RUtil.getStringR(this, "download_completed_msg"));
        Notification.Builder mBuilder;
        // Notification.Builder with a channel id needs API level 26 or later.
        mBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID).setContentTitle("fileName")
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.ic_menu_agenda);
        Notification notification = mBuilder
                .build();
        Intent intent2 = new Intent();
        // Receivers registered for this action get complete=true and a fileName extra.
        intent2.setAction("com.bralavio.lemp.downloadBroadcast");
        intent2.putExtra("complete", true);
        intent2.putExtra("fileName", "fileName");
        getApplicationContext().sendBroadcast(intent2);
        // The fixed id 1 makes each completion replace the previous notification rather than add
        // another.
        notificationManager.notify(1, notification);
    }

    /**
     * Prepares the local file and opens an HTTP(S) GET to the server, returning it connected; with
     * isResume it requests only the bytes after those already on disk.
     */
    public URLConnection openConnection2(JSONObject request, boolean isResume) throws Exception {
        URLConnection conn = null;
        RandomAccessFile output = null;
        try {

            Logger.i(logTag2, "doInBackground");

            LPCManager lm = LPCManager.getInstance();
            String innerUrl = request.getJSONObject("param").getString("uri");
            // Same split of param.uri at its first '?' as in performDownload, but with
            // Def.getPrefixURL() as scheme.
            URI url = new URI(Def.getPrefixURL()
                    , null
                    , lm.getSetting().getServerIP()
                    , Integer.parseInt(lm.getSetting().getServerPort())
                    , "/" + lm.getSetting().getServerContext() + "/" + innerUrl.substring(0, innerUrl.indexOf("?"))
                    , innerUrl.substring(innerUrl.indexOf("?") + 1)
                    , null);


            downloadDir = new File(path);
            if (!downloadDir.exists()) downloadDir.mkdirs();

            String fileName = "";
            // Without resume any previous copy is deleted, so the length measured below is 0; with
            // resume the existing bytes are kept and counted.
            if (isResume == false) {
                File toFile = resolveInDownloadDir(request.getJSONObject("param").getString("display_name"));
                if (toFile.exists()) toFile.delete();
                fileName = toFile.getAbsolutePath();
            } else {
                File toFile = resolveInDownloadDir(request.getJSONObject("param").getString("display_name"));
                fileName = toFile.getAbsolutePath();
            }


            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            // file을 사용하기 위해서 쓰기 위한 클래스
            output = new RandomAccessFile(file.getAbsolutePath(), "rw");

            // Resume할 개수
            long downloadedSize = output.length();
            // 다운받은 만큼
            output.seek(downloadedSize);

            // The existing file length became downloadedSize; the RandomAccessFile is closed in
            // finally, so only that number and the connection outlive this method.
            Logger.e("file size exception", "offset" + downloadedSize);
            Logger.i(logTag2, "uri::" + url.toString());
            request.put("requestURL", url.toString());
            Logger.i(logTag2, "request::" + requestJson);

            String reqURL = request.getString("requestURL");

            URL url2 = new URL(reqURL);
            // The cast needs the URL to yield an HttpURLConnection, so the prefix scheme must be
            // http or https; anything else throws ClassCastException.
            conn = (HttpURLConnection) url2.openConnection();
            conn.setDoInput(true);

            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;

                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String serverIP = LPCManager.getInstance().getSetting().getServerIP();
                        return !TextUtils.isEmpty(serverIP) && serverIP.contains(hostname)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

                    }
                };
                httpsConn.setHostnameVerifier(hv);

            }

            String lempAgent = LPCInit.USER_AGENT;

            // Sent only when USER_AGENT is non-empty; otherwise the platform default applies.
            if (!TextUtils.isEmpty(lempAgent)) {
                conn.setRequestProperty("User-Agent", lempAgent);
            }

            if (isResume) {
                // With 1,048,576 bytes on disk this sends "bytes=1048576-", asking for everything
                // from that offset to the end.
                conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            }
            // Connecting here makes connection failures surface from this method rather than from
            // the first read by the caller.
            conn.connect();
            // 1000 * 60 is 60,000 ms, a one-minute read timeout passed to HttpClientUtil.
            HttpClientUtil.setReadTimeOut(1000 * 60);


        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {

            // Releases the file handle even when connecting fails; the file stays, so a later
            // resume can measure it.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (response != null && response.getEntity().isStreaming()) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return conn;
    }

    /**
     * Rejects name unless its canonical path lies inside downloadDir, which must be non-null. The
     * prefix gets a trailing separator so a base of /data/dl does not accept /data/dl2/x; a name
     * of ../x canonicalizes above base and throws IOException.
     */
    private File resolveInDownloadDir(String name) throws IOException {
        File file = new File(downloadDir, name);
        String base = downloadDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
