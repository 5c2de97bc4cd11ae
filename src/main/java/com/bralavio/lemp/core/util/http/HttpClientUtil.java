package com.bralavio.lemp.core.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * 공용 Apache HttpClient 를 제공하는 유틸리티 클래스.<br>
 * One client is shared until the read timeout changes; the next getHttpClient then builds a new
 * one with the new timeout. Clients already handed out keep their old timeout.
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
            RequestConfig config = RequestConfig.custom()
                    .setSocketTimeout(readTimeOut)
                    .build();
            httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .build();
        }

        return httpClient;
    }
}
