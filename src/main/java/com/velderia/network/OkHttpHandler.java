package com.velderia.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class OkHttpHandler {
	public int timeout = 30;
	public final HostnameVerifier hostnameVerifier = (hostname, session) -> hostname.equals(session.getPeerHost())
			&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	
	public OkHttpHandler() {
	}

	public OkHttpHandler(int timeout) {
		this.timeout = timeout;
	}
		
	public OkHttpClient okHttpMakeClient() {
		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
			.tlsVersions(TlsVersion.TLS_1_2)
			.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
					CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384)
			.build();

		X509TrustManager trustManager;
		SSLSocketFactory sslSocketFactory;

		try {
			TrustManagerFactory trustManagerFactory = 
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers:"
								+ Arrays.toString(trustManagers));
			}
			trustManager = (X509TrustManager) trustManagers[0];

			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, new TrustManager[] { trustManager }, null);
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}

        return new OkHttpClient.Builder()
		.addInterceptor(new LoggingInterceptor()) // application Interceptor
		.addNetworkInterceptor(new LoggingInterceptor()) // network Interceptor
		.connectionSpecs(Collections.singletonList(spec))
		.connectTimeout(timeout, TimeUnit.SECONDS)
		.readTimeout(timeout, TimeUnit.SECONDS)
		.writeTimeout(15, TimeUnit.SECONDS)
		.sslSocketFactory(sslSocketFactory, trustManager)
		.hostnameVerifier(hostnameVerifier)
		.build();
	}
}
