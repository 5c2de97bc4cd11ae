package com.fenvano.lemp.view.pdf;

/**
 * Callbacks of PdfFileDownloader, delivered on the handler given to the downloader.
 */
public class DownloadCallbacks {

    public interface DownloadListener {
        /** bytes downloaded so far, and the total (-1 when the server sends no length) */
        void onProgressUpdate(int downloaded, int total);

        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);
    }
}
