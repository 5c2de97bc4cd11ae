/*
 * Contract for download services: asyncDownload starts a download from a request JSON with a
 * handler and resume flag, while syncDownload returns a URLConnection for the caller.
 */
package com.bralavio.lemp.core.download;

import java.net.URLConnection;

import org.apache.http.client.ResponseHandler;
import org.json.JSONObject;

public interface IDownload {
    public void asyncDownload(final JSONObject request, final ResponseHandler handler, boolean isResume)
            throws Exception;

    public URLConnection syncDownload(final JSONObject request, boolean isResume)
            throws Exception;

}
