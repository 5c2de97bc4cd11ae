/*
 * Downloads a remote file named by a JSON command and opens it in another app. executeWithParam
 * joins three string fields of "param" into a URL, downloadAndOpen picks a file name and has
 * PdfFileDownloader save the file in the external cache directory, and the shared
 * downloadListener's onSuccess builds an ACTION_VIEW intent for the saved file. Download progress
 * and failures are only logged, and nothing is reported back to the caller of the command.
 */
package com.fenvano.lemp.plugin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvano.lemp.view.pdf.DownloadCallbacks;
import com.fenvano.lemp.view.pdf.PdfFileDownloader;
import com.bralavio.lemp.core.plugin.LPCPlugin;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPdfPlugin extends LPCPlugin {
    private static String TAG = ShowPdfPlugin.class.getSimpleName();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "got a result req = " + requestCode + ", res = " + resultCode);
    }

    /**
     * Reads "id" and the "param" object with keys "sev_url", "pdf_file_path" and "pdf_file". If
     * any key is missing, getString throws JSONException, which is logged, and no download starts.
     * The request id is only logged.
     */
    @Override
    protected void executeWithParam(JSONObject jsonObject) {
        try {
            String requestId = jsonObject.getString("id");
            JSONObject paramJSON = jsonObject.getJSONObject("param");

            String service_url = paramJSON.getString("sev_url");
            String pdf_file_path = paramJSON.getString("pdf_file_path");
            String pdf_file_name = paramJSON.getString("pdf_file");

            // The URL is built as service URL, then path, then file name, in that order and with
            // no separator added, so each part must carry its own slashes.
            String file_uri_str = service_url + pdf_file_path + pdf_file_name;
            showPdf(file_uri_str);
            Logger.d(TAG, "got a command = " + requestId);
        } catch (JSONException e) {
            Logger.d(TAG, "this unknown type " + e.toString());
        }
    }

    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    private void showPdf(String remoteFileUri) {
        try {
            Uri file_uri = Uri.parse(remoteFileUri);
            Logger.d(TAG, "SHOW_PDF open file " + file_uri.toString());

            downloadAndOpen(Uri.parse(remoteFileUri));
        } catch (ActivityNotFoundException e) {
            // The toast is posted with runOnUiThread so it can be shown whatever thread the
            // command runs on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A single listener instance is shared by every download this plugin starts, and the
     * downloader is built with a Handler on the main looper.
     */
    private DownloadCallbacks.DownloadListener downloadListener = new DownloadCallbacks.DownloadListener() {
        @Override
        public void onProgressUpdate(int downloaded, int total) {
            Logger.d(getTag(), "onProgressUpdate , total = " + total + ", progress = " + downloaded);
        }

        @Override
        public void onSuccess(String url, String destinationPath) {
            Logger.d(getTag(), "onSuccess , url = " + url + ", destinationPath = " + destinationPath + " extension = " + MimeTypeMap.getFileExtensionFromUrl(destinationPath));

            // The extension is taken from the local save path, e.g. "/cache/report.pdf" gives
            // "pdf".
            String extension = MimeTypeMap.getFileExtensionFromUrl(destinationPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(destinationPath);
            // 다른 앱에는 file:// 대신 FileProvider의 content:// 주소로 읽기 권한을 준다
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Logger.d(TAG, "SHOW_PDF open file " + uri.toString() + ", is File : " + file.getTotalSpace());
            // The PowerPoint test runs first and also matches "ppt" anywhere in the path, so
            // "/cache/ppt_notes.pdf" gets the PowerPoint type. If neither branch matches, the
            // intent is started with no data or type.
            if ("ppt".equals(extension) || "pptx".equals(extension) || destinationPath.contains("ppt")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if ("pdf".equals(extension) || destinationPath.contains("pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            }

            try {
                // onActivityResult only logs the result of this request code.
                startActivityForResultFromPlugin(intent, 1218);
            } catch (ActivityNotFoundException e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onFailure(Exception e) {
            Logger.d(getTag(), "onFailure , e = " + e);
        }
    };

    private void downloadAndOpen(Uri uri) {
        // getName keeps only the last path component, so a name such as "../x.pdf" becomes "x.pdf"
        // and the file stays inside the cache directory. The names "", "." and ".." are then
        // rejected, because they would not name a file in that directory.
        String filename = new File(getFileName(uri)).getName();
        if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
            Logger.d(TAG, "invalid file name for " + uri.toString());
            return;
        }

        PdfFileDownloader downloader = new PdfFileDownloader(getActivity(), new Handler(Looper.getMainLooper()), downloadListener);
        File saveFile = new File(getActivity().getExternalCacheDir(), filename);

        downloader.download(uri.toString(), saveFile.getAbsolutePath());
    }

    /**
     * Static accessor so the anonymous listener can log with the class tag.
     */
    static String getTag() {
        return TAG;
    }
}
