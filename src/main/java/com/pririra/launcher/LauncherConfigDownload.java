/*
 * Downloads a configuration document over HTTP on its own thread, checks that it parses as JSON,
 * and stores it in the LauncherServiceConfigData singleton when it differs from what is already
 * saved. The constructor's flag picks one of two modes. With the flag set, run only downloads and
 * sends message 6000 to the handler on success or network failure. Without it, run also applies
 * the stored debug mode, records the current time in shared preferences and sends message 4000.
 * Network failures report -201 through LauncherPririRa.sendResult in both modes.
 */
package com.pririra.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.util.StringUtils;
import com.pririra.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.glue.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherConfigDownload extends Thread {

    private final Context context;
    private final String url;
    private Handler handler;
    /**
     * Copied from the fromLauncherService argument; it also gates the 6000 messages inside
     * downloadConfig.
     */
    private final Boolean notifyHandler;

    public LauncherConfigDownload(Context context, String url, Handler handler, boolean fromLauncherService){
        super();
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.notifyHandler = fromLauncherService;
        return;
    }

    @Override
    public void run(){
        if(notifyHandler){
            downloadConfig();
            return;
        }

        downloadConfig();
        // applyDebugMode reads the stored config, so it must run after downloadConfig; if the
        // download failed, it uses whatever was saved earlier.
        applyDebugMode();

        // The timestamp is written even when the download failed or the body was not JSON, because
        // downloadConfig returns no status to run.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode(""), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor != null){
            DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + System.currentTimeMillis());
            editor.putLong(StringDecoder.decode(""), System.currentTimeMillis());
            editor.apply();
        }

        if(handler != null){
            // 4000 is sent once the preference write has been queued with apply, not once it has
            // reached disk.
            handler.sendEmptyMessage(4000);
        }
        return;
    }

    private void downloadConfig(){
        // A blank URL or a missing context returns before any message or result, so in either mode
        // the handler gets nothing.
        if (StringUtils.isBlank(this.url) || this.context == null) {
            return;
        }

        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.url);
        logMessage(StringDecoder.decode("") + this.url);

        boolean downloadResult = false;
        String configData = null;

        ByteArrayOutputStream bfString= new ByteArrayOutputStream();
        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {
            URL downloadURL = new URL(this.url);
            urlConnection = (HttpURLConnection)downloadURL.openConnection();
            // The connect and read timeouts are each 3000 ms. A timeout lands in the
            // SocketTimeoutException branch and ends as a -201 result.
            urlConnection.setConnectTimeout(3*1000);
            urlConnection.setReadTimeout(3*1000);

            in = new BufferedInputStream(urlConnection.getInputStream());
            int length;
            byte[] bytes = new byte[1024];
            // The body is copied in 1024-byte chunks: a 2500-byte response reads as 1024, 1024 and
            // 452 bytes, then -1 ends the loop. The whole buffer is then decoded as UTF-8.
            while ((length = in.read(bytes))!= -1) {
                bfString.write(bytes, 0, length);
            }
            configData = bfString.toString("UTF-8");

            logMessage(StringDecoder.decode("") + configData);

            downloadResult = true;

        } catch(SocketTimeoutException socE){
            logMessage(StringDecoder.decode("") + socE.getMessage());
        } catch(IOException ioE){
            DebugLog.printStack(ioE);
            logMessage(StringDecoder.decode("") + ioE.getMessage());
        } catch(Exception e){
            logMessage(StringDecoder.decode("") + e.getMessage());
        } finally {
            if(in != null){
                try{
                    in.close();
                } catch (Exception closeException){
                    DebugLog.printStack(closeException);
                }
            }

            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }


        if (downloadResult == false) {

            if (handler != null && notifyHandler) {
                handler.sendEmptyMessage(6000);
            }

            reportResult(-201, StringDecoder.decode(""));
            return;
        }

        try{
            // The parsed object is discarded; parsing only rejects a body that is not a JSON
            // object. In that case the method returns with no stored data, no handler message and
            // no result.
            JSONObject json = new JSONObject(configData);
        } catch(JSONException jsonE) {
            return;
        }

        LauncherServiceConfigData configr = LauncherServiceConfigData.getInstance();
        configr.init(context);
        String existData = configr.readData();
        // Storage is skipped when the saved text equals the new body exactly, so an unchanged
        // config is not rewritten; a null saved value counts as different.
        if (existData == null || !existData.equals(configData)) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

            // Write downloaded config to the local storage
            configr.setServiceConfig(configData);
        }

        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + configr.getNotificationMessage());
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + configr.getNotificationMessageDetail());

        if (handler != null && notifyHandler) {
            handler.sendEmptyMessage(6000);
        }
    }

    /**
     * Sets DebugLog's debug switch from the stored config's debug mode. Without a context, the
     * switch is left as it is.
     */
    private void applyDebugMode() {

        if (context == null) {
            return;
        }

        LauncherServiceConfigData configr = LauncherServiceConfigData.getInstance();
        configr.init(context);

        DebugLog.setDebugEnabled(configr.getDebugMode());
    }

    private void logMessage(String message){
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.getClass().getName() + StringDecoder.decode("") + message);
    }

    private void reportResult(int resultCode, String errMsg) {
        LauncherPririRa.getInstance().sendResult(resultCode, errMsg);
    }

}
