/*
 * Sends a list of files or content URIs to the configured upload endpoint as a single
 * multipart/form-data POST and returns the server's JSON answer through a named callback.
 * executeWithParam sends FILE_UPLOAD requests to upload. upload reads the "param" object, shows a
 * progress dialog through the handler, and adds the sizes of the files it can find into totalSize.
 * It then writes each file through addFile and readToByteBuffer, which streams the bytes in chunks
 * and adds them to totalBytesRead to work out a percentage for the progress bar. The finally block
 * in upload always dismisses the dialog and calls the listener, on success and on failure.
 */
package com.bralavio.lemp.core.plugin;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.manager.LPCManager;
import com.bralavio.lemp.core.util.LPCUtil;
import com.bralavio.lemp.core.util.file.FileUtil;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlugin extends LPCPlugin {
	private final String TAG = UploadPlugin.class.getSimpleName();

    /**
     * Upper bound for one read/write chunk: 1024 * 128 = 131072 bytes. Smaller chunks are used
     * when available() reports less.
     */
    private static int maxBufferSize = 1024 * 128;
    /**
     * Multipart delimiters. The same boundary text is used in the Content-Type request header and
     * in every part's opening and closing line, so changing it in one place only would break the
     * body.
     */
    String crlf = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";

    /**
     * totalSize is the denominator and totalBytesRead the numerator of the upload percentage.
     * upload sums file sizes before any bytes are written, and readToByteBuffer adds bytes across
     * all files.
     */
    long totalSize;
    long totalBytesRead;

    String callback = null;
    JSONObject param;

    private int progress;

    /**
     * Writes one form part: the boundary line, a Content-Disposition that uses tag as both name
     * and filename, a content type guessed from the path's extension, a blank line, the raw file
     * bytes and a closing CRLF.
     */
    private void addFile(DataOutputStream dos, String tag, String fullPath) throws IOException {
        dos.writeBytes(twoHyphens + boundary + crlf);
        // This header goes out as UTF-8 bytes because DataOutputStream.writeBytes keeps only the
        // low byte of each char, which would mangle non-ASCII file names.
        dos.write(("Content-Disposition: form-data; name=\"" + tag + "\";" + "filename=\"" + tag + "\"" + crlf).getBytes("UTF-8"));
        dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(fullPath) + crlf);
        dos.writeBytes("Content-Transfer-Encoding: binary" + crlf);
        dos.writeBytes(crlf);

        readToByteBuffer(fullPath, dos);
        dos.writeBytes(crlf);
    }

    /**
     * Dialog calls are posted to the handler so they run on its thread rather than the upload
     * thread. Type strings other than the two below do nothing.
     */
    private void progress(final String type) throws JSONException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (type.equals("SHOW_PROGRESS")) {
                    if (getProgressBar() != null) {
                        getProgressBar().setTitle("");
                        getProgressBar().setMessage("잠시만 기다려주세요");
                        getProgressBar().show();
                    }
                } else if (type.equals("DISMISS_PROGRESS")) {
                    if (getProgressBar() != null) {
                        getProgressBar().setProgress(0);
                        getProgressBar().dismiss();
                    }
                }
            }
        });
    }

    /**
     * Joins the lines with no separators and closes the stream. Used only to log a server error
     * body.
     */
    private String readStream(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
        for (String line = r.readLine(); line != null; line =r.readLine()){
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    @SuppressLint({"BadHostnameVerifier", "NewApi"})
    private void upload(JSONObject param) throws JSONException, UnsupportedEncodingException {

	    JSONObject jObject = null;
	    try{
            jObject = param.getJSONObject("param");
        }catch (JSONException e){
            e.printStackTrace();
        }

        String callback = jObject.getString("callback");
        String uploadURL = Def.getUploadRootURL() + Def.ROOT_UPLOAD_DIR;
        Logger.i(TAG, "uploadURL: " + uploadURL);

        JSONArray files = jObject.getJSONArray("list");

        // Shown before any network work and dismissed in the finally block, so every exit path
        // closes the dialog.
        progress("SHOW_PROGRESS");

        Logger.d(TAG,  "The targetUrl is: " + uploadURL);

        HttpURLConnection server = null;
        JSONObject r = new JSONObject();

        try {
            URL url = new URL(uploadURL);

            server = (HttpURLConnection) url.openConnection();
            server.setUseCaches(false); // No Cache
            server.setDoInput(true);
            server.setDoOutput(true);
            server.setRequestMethod("POST");

            server.setRequestProperty("Connection", "Keep-Alive");
            server.setRequestProperty("Cache-Control", "no-cache");
            if (server instanceof HttpsURLConnection) {
                // Accept only the hosts configured in the settings
                HostnameVerifier v = new HostnameVerifier() {
                    @Override
                    public boolean verify(String h, SSLSession sslSession) {
                        if (h.equalsIgnoreCase(LPCManager.getInstance().getSetting().getServerIP()) ||
                                h.equalsIgnoreCase(LPCManager.getInstance().getSetting().getContentsIP()) ||
                                h.equalsIgnoreCase(LPCManager.getInstance().getSetting().getUpdateIP()) ||
                                h.equalsIgnoreCase(LPCManager.getInstance().getSetting().getMdmIP())) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(h, sslSession);
                        }
                        else {
                            return false;
                        }
                    }
                };
                ((HttpsURLConnection) server).setHostnameVerifier(v);
            }

            if(!TextUtils.isEmpty(LPCInit.USER_AGENT)){
                server.setRequestProperty("User-Agent", LPCInit.USER_AGENT);
            }

            server.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);

            DataOutputStream outputStream = new DataOutputStream(server.getOutputStream());

            ArrayList<FileInfo> fileMatch = new ArrayList<>();

            for(int i = 0 ; i < files.length() ; i++) {
                JSONObject file = files.getJSONObject(i);

                if(file.getString("source_path").contains("content://")) {
                    String strFileName = file.getString("source_path").trim();
                    Uri media = null;

                    int tail_cursor = strFileName.lastIndexOf("/");
                    String strTailUri = strFileName.substring(tail_cursor,strFileName.length()).replace(":", "%3A");
                    String strHeadUri = strFileName.substring(0,tail_cursor);

                    media = Uri.parse(strHeadUri + strTailUri);

                    file.put("source_path", media.toString());

                    Cursor c = getActivity().getContentResolver().query(media, null, null, null);

                    // The size comes from the MediaStore SIZE column. A URI with no row is skipped
                    // without error and is not uploaded.
                    if(c.getColumnCount() > 0) {
                        Log.d(TAG, "over cursor my uri  : " + media);
                        if(c.moveToFirst()) {
                            int column_index = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            totalSize += c.getInt(column_index);
                            fileMatch.add(new FileInfo(file));
                        }
                    }
                    c.close();
                }else{
                    // Plain paths are resolved to an absolute path by FileInfo and uploaded only
                    // if that file exists, so missing files are dropped silently.
                    FileInfo info = new FileInfo(file);

                    File tmp = new File(info.file_id);

                    if(tmp.exists()){
                        totalSize += tmp.length();
                        fileMatch.add(info);
                    }
                }
            }

            // Only files that passed the checks above are written. Flushing after each part pushes
            // that file's bytes before the next part starts.
            for(FileInfo info : fileMatch){
                addFile(outputStream, new String(info.file_name.getBytes("UTF-8"),"UTF-8"), info.file_id);
                outputStream.flush();
            }

            // The final delimiter is the boundary with trailing hyphens ("--*****--"), which marks
            // the end of the multipart body.
            outputStream.writeBytes(this.crlf);
            outputStream.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.crlf);
            outputStream.close();

            // getInputStream completes the request. For error statuses of 400 and above,
            // HttpURLConnection throws here (FileNotFoundException for 404 and 410), so those
            // cases go to the catch block rather than the else branch.
            BufferedInputStream is = new BufferedInputStream(server.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            int serverResponseCode = server.getResponseCode();
            String serverContentType = server.getContentType();
            int serverContentLength = server.getContentLength();

            Logger.d(TAG, "Content-Type = " + serverContentType + ", contentLength = " + serverContentLength);

            if (serverResponseCode == 200) {
                // The body lines are joined with "\n" and must parse as a JSON object. That object
                // is then passed through resultMessageParser as a success.
                InputStreamReader isr = new InputStreamReader(server.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                String result = builder.toString();

                Logger.i(TAG, "response data : " + result);

                r = new JSONObject(result);

                r = LPCUtil.resultMessageParser(true, r, "");
            } else {
                String error = server.getResponseMessage();

                Logger.i(TAG, "response data : " + error);

                r = LPCUtil.resultMessageParser(false, r, "Http Error " + serverResponseCode);
            }

            br.close();
            is.close();
        } catch (IOException exception) {
            Logger.d(TAG, "error : " + exception);
            exception.printStackTrace();

            // After an error status, the server's error body is logged if one exists.
            // getErrorStream can return null, which readStream turns into the NullPointerException
            // caught below.
            if(exception instanceof FileNotFoundException){
                InputStream inputStream = server.getErrorStream();
                try
                {
                    Logger.d(TAG, "errorSteam : " + readStream(inputStream));
                }
                catch(IOException exception2)
                {
                    Logger.d(TAG, "error in error : " + exception2);
                }
                catch(NullPointerException npe)
                {
                    Logger.d(TAG, "NullPointException = " + npe);
                }
            }
            r = LPCUtil.resultMessageParser(false, r, "IOException ");
        } finally {
            if (server != null) {
                server.disconnect();
            }

            // Runs after success or any IOException. It disconnects, hides the dialog and delivers
            // r to the callback named in the request, which is the local callback rather than the
            // field.
            progress("DISMISS_PROGRESS");
            listener.resultCallback("callback", callback, r);
        }
    }

    @Override
    public void executeWithParam(JSONObject param) {
        try {
            String id = param.getString("id");

            if (id.equals("FILE_UPLOAD")) {
                upload(param);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                JSONObject jParam = this.param = param.getJSONObject("param");

                if (jParam.has("error_callback")) {
                    String error = jParam.getString("error_callback");
                    listener.resultCallback("callback", error, new JSONObject());
                } else {
                    JSONObject r = LPCUtil.exceptionMessageParser(jParam, e.getMessage());

                    listener.resultCallback("error", "", r);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            try {
                progress("DISMISS_PROGRESS");
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Opens the source and copies it into the request body. On Android 10 (Q) and later, paths
     * outside the app's own package go through the content resolver, with plain paths first mapped
     * to a content URI on the "external" volume. Otherwise the file is opened directly. If no
     * stream can be opened, the IOException is caught by upload.
     */
    int readToByteBuffer(String fullPath, DataOutputStream addFileDos) throws IOException {
        Logger.d(TAG, "readToByteBuffer filename = " + fullPath);
        int bufferSize = 0;
        int bytesRead = 0;
        int bytesAvailable = 0;
        byte[] buffer;
        int num = 0;

        FileInputStream fileInputStream = null;
        ParcelFileDescriptor pfd = null;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q && !fullPath.contains(getActivity().getPackageName()))
        {
            if(!fullPath.startsWith("content://")){
                fullPath = FileUtil.getContentUri(getActivity(), "external", fullPath);
            }
            if(!TextUtils.isEmpty(fullPath))
            {
                Uri uri = Uri.parse(fullPath);
                pfd = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                fileInputStream = new FileInputStream(fd);
            }
        }
        else
        {
            File file = new File(fullPath);
            if(file.exists())
            {
                fileInputStream = new FileInputStream(new File(fullPath));
            }
        }
        if(fileInputStream == null)
        {
            if(pfd!=null)
            {
                pfd.close();
            }
            throw new IOException("Failed to get FileInputStream");
        }
        // The chunk size follows available(), capped at maxBufferSize. With 300000 bytes
        // available, the chunks are 131072, 131072, then 37856. The loop ends when read returns 0
        // or -1.
        bytesAvailable = fileInputStream.available();
        bufferSize = Math.min(bytesAvailable, maxBufferSize);
        buffer = new byte[bufferSize];
        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            addFileDos.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);

            // The total keeps growing across every file in the request, so the percentage covers
            // the whole upload, not just this file.
            totalBytesRead += bytesRead;
            if (totalBytesRead == 0) {
                num = 0;
            }

            float progress =  totalBytesRead;

            try {
                // Worked example: 131072 bytes read out of a totalSize of 524288 gives 25. A value
                // is posted only when it is higher than the last one posted, which limits
                // progress-bar updates to one per new percent.
                final int temp = (int) ((progress / totalSize) * 100);

                Logger.d(TAG, "readToByteBuffer temp = " + temp + ", bytesRead  = " + bytesRead + " num = 0");

                if (temp > num) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressBar() != null) {
                                getProgressBar().setProgress(temp);
                            }
                        }
                    });
                    num = temp;
                }
            } catch (Exception e) {
                if(pfd!=null)
                {
                    pfd.close();
                }
                e.printStackTrace();
            }
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        // Returns the chunk size computed last, not a byte count. addFile ignores the return
        // value.
        return bufferSize;
    }

    /**
     * Holds one upload entry. file_name becomes the part's name and filename, and file_id is the
     * absolute path that FileUtil.getAbsolutePath derives from source_path and source_path_type.
     */
    class FileInfo{
        String file_name;
        String file_id;
        String file_id_type;

        FileInfo(JSONObject object) throws JSONException{
            file_name = object.getString("file_name");
            file_id = object.getString("source_path");
            file_id_type = object.getString("source_path_type");
            file_id = FileUtil.getAbsolutePath(file_id_type,file_id);
        }
    }
}
