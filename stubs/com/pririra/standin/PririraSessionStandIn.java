package com.pririra.standin;

import com.pririra.service.visualars.socket.RequestType;
import com.pririra.service.visualars.textview.TVMessage;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the call-time session server (text and web overlays), which can't be had.
 * Listens on 127.0.0.1 (port 18085) with plain TCP: the code's TLS keystore and cipher names are
 * hidden. Frames both ways are a 9-byte decimal length (header included) and a JSON body with the
 * keys of TVMessage. AUTH/RETRY/RECONNECT/KEEPALIVE (and their text forms) are answered with the
 * client's message id; after AUTH the queued contents go out as UPDATE, then ACK ends the session.
 */
public class PririraSessionStandIn implements Runnable {

    private final ServerSocket server;
    private final List<String> received = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();
    private int pushed = 0;

    public PririraSessionStandIn(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(this, "PririraSessionStandIn").start();
    }

    /** Queues a content push (UPDATE) for the authenticated session. */
    public synchronized void push(String content) {
        contents.add(content);
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public void stop() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException | org.json.JSONException e) {
                // closed or not a session frame
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException, org.json.JSONException {
        boolean authed = false;
        while (true) {
            byte[] header = in.readNBytes(9);
            if (header.length < 9) {
                return;
            }
            int total = Integer.parseInt(new String(header, StandardCharsets.US_ASCII).trim());
            String body = new String(in.readNBytes(total - 9), StandardCharsets.UTF_8);
            synchronized (this) {
                received.add(body);
            }
            JSONObject request = new JSONObject(body);
            String command = request.optString(TVMessage.KEY_COMMAND);
            String id = request.optString(TVMessage.KEY_MESSAGE_ID);
            write(out, command, id, null);
            if (command.startsWith(RequestType.AUTH.name()) || command.startsWith(RequestType.RETRY.name())) {
                authed = true;
            }
            boolean text = command.endsWith("_TEXT");
            while (authed) {
                String content;
                synchronized (this) {
                    content = pushed < contents.size() ? contents.get(pushed++) : null;
                }
                if (content == null) {
                    break;
                }
                write(out, text ? RequestType.UPDATE_TEXT.name() : RequestType.UPDATE.name(), "u" + pushed, content);
            }
            if (command.startsWith(RequestType.KEEPALIVE.name())) {
                write(out, text ? RequestType.ACK_TEXT.name() : RequestType.ACK.name(), "end", null);
                return;
            }
        }
    }

    private static void write(OutputStream out, String command, String id, String content) throws IOException, org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put(TVMessage.KEY_COMMAND, command);
        json.put(TVMessage.KEY_MESSAGE_ID, id);
        json.put(TVMessage.KEY_BODY, content);
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        out.write(String.format(Locale.US, "%09d", 9 + body.length).getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
