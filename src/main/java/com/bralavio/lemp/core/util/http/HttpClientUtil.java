package com.bralavio.lemp.core.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 공용 Apache HttpClient 를 제공하는 유틸리티 클래스.<br>
 * One client is shared until the read timeout changes; the next getHttpClient then builds a new
 * one with the new timeout. Clients already handed out keep their old timeout.
 * Only the legacy HttpClient API is used (DefaultHttpClient, HttpParams): on a device the
 * platform's org.apache.http classes come first on the class path, and they have no builders.
 */
public class HttpClientUtil {

    /**
     * Read (socket) timeout in milliseconds; 0 means no timeout.
     */
    private static int readTimeOut = 30 * 1000;

    private static HttpClient httpClient = null;

    public static synchronized void setReadTimeOut(int timeOut) {
        if (timeOut != readTimeOut) {
            readTimeOut = timeOut;
            httpClient = null;
        }
    }

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(params, readTimeOut);
            httpClient = new DefaultHttpClient(params);
        }

        return httpClient;
    }
}
