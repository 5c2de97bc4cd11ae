/*
 * Runs one NetworkRequest off the main thread and hands the outcome back through the request
 * itself. onPreExecute records connectivity in networkAvailable, and doInBackground reads it to
 * choose between an offline report and a real connection. POST requests are configured by
 * applyPostSettings and everything else by applyGetSettings, then the status code decides whether
 * dispatchResult receives the response stream or null, together with a numeric result code and the
 * shared Handler. Every dispatch is guarded by isCancelled, so a task cancelled elsewhere reports
 * nothing from the background.
 */
package com.fenravan.sdk.network;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.fenravan.sdk.core.CommonUtils;
import com.fenravan.sdk.om.ErrorReporter;
import com.fenravan.sdk.request.NetworkRequest;
import com.mmc.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Background Networking
 *
 */

final public class NetworkTask extends AsyncTask {

	private final static String ACCEPT_ENCODING = "Accept-Encoding";
	private final static String ACCEPT_ENCODING_VALUE = "gzip";
	private final static String ACCEPT_CHARSET = "Accept-Charset";
	private final static String ACCEPT_CHARSET_VALUE = "UTF-8";
	private final static String Fenravan_VER = "Fenravan-ver";
	private final static String Fenravan_VER_VALUE = "3.0.0";
	private final static String CONTENT_TYPE = "Content-Type";
	private final static String CACHE_CONTROL = "Cache-Control";
	/**
	 * Tag attached to this thread's socket traffic so TrafficStats counts it under one value.
	 */
	private final static int TRAFFIC_STATS_THREAD = 10000;

	/**
	 * Defaults to true in the constructor and is overwritten in onPreExecute, which AsyncTask runs
	 * on the calling thread before doInBackground.
	 */
	public boolean networkAvailable;
	public final Handler handler;
	/**
	 * Set once to true and passed unchanged to every dispatchResult call.
	 */
	public final boolean reportProgress;
	public final Context context;

	static {
		String osVersion = Build.VERSION.RELEASE;
		String model = Build.MODEL;
	}

	public NetworkTask(Context context, Handler handler) {
		networkAvailable = true;
		this.context = context;
		this.handler = handler;
		reportProgress = true;
	}

	@Override
	public final void onPreExecute() {
		// check network
		networkAvailable = CommonUtils.isOnline(context);

		super.onPreExecute();
	}

	@Override
	public final void onCancelled() {
		super.onCancelled();
	}

	@Override
	public final void onPostExecute(Object result) {
		super.onPostExecute((NetworkRequest) result);
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		super.onProgressUpdate((Integer[]) values);
	}

	/**
	 * 1. SERVER 에 대한 URL 연결<br/>
	 * 2. 연결 관련 HttpHeader 설정<br/>
	 * 3. 서버로부터 받은 응답과 결과 코드를 Handler 와 함께 request 로 전달<br/>
	 */
	@Override
	public final Object doInBackground(Object[] params) {

		// The first parameter must be a NetworkRequest; any other type throws ClassCastException
		// before the try block.
		NetworkRequest request = (NetworkRequest) params[0];

		if (networkAvailable) {

			// A task cancelled before it starts returns the request without dispatching any
			// result.
			if (isCancelled()) {
				return request;
			}

			OutputStream outputStream = null;

			try {
                TrafficStats.setThreadStatsTag(TRAFFIC_STATS_THREAD);

				if(request != null && request.getUrl() != null) {

                    HttpURLConnection connection;
					// Comparing the literal first tolerates a null method, which, like any value
					// other than "POST", falls through to the GET path.
					if ("POST".equals(request.method)) {
						// The cast means a POST URL must open an HTTPS connection; otherwise the
						// generic catch dispatches code 2.
						connection = (HttpsURLConnection) request.getUrl().openConnection();
						applyPostSettings((HttpsURLConnection) connection, request);
                        // Settings are applied before the output stream is opened, because opening
                        // it connects and later property changes would throw.
                        outputStream = connection.getOutputStream();
                    } else {
                        connection = (HttpURLConnection) request.getUrl().openConnection();
                        applyGetSettings(connection, request);
                    }

					connection.connect();

					int statusCode = connection.getResponseCode();
					Logger.debug("URL : " + request.url);
					Logger.debug("HTTP statusCode : " + statusCode);
					// Codes 200 through 302 count as success; since redirects are not followed, a
					// 302 reaches dispatchResult with its own body, while 304 or 404 dispatch code
					// 3 with a null stream.
					if (statusCode < HttpURLConnection.HTTP_OK
							|| statusCode > HttpURLConnection.HTTP_MOVED_TEMP) {
						if (!isCancelled()) {
							Logger.debug("HTTP_FAIL");
							request.dispatchResult(context, null, handler, reportProgress, 3);
						}
					} else {
						// statusCode between HTTP_OK (200) and HTTP_MOVED_TEMP (302)
						if (!isCancelled()) {
							InputStream inputStream = connection.getInputStream();
							Logger.debug("HTTP_OK");
							request.dispatchResult(context, inputStream, handler,
                                    reportProgress, 1);
							// The stream is closed as soon as dispatchResult returns, so the
							// request must finish reading it inside that call.
							inputStream.close();
						}
					}
					connection.disconnect();
				}else{
					Logger.debug("URL is Null");
					if (!isCancelled()) {
						// Cancelling before dispatching makes AsyncTask call onCancelled instead
						// of onPostExecute when this method returns.
						cancel(true);
						request.dispatchResult(context, null, handler, reportProgress, 2);
					}
				}

            } catch (SocketTimeoutException e) {
				Logger.debug("SOCKETTIMEOUTEXCEPTION");
				if (!isCancelled()) {
					cancel(true);
					request.dispatchResult(context, null, handler, reportProgress, 6);
				}
			} catch (IOException e) {
				Logger.debug("IOException");
				e.printStackTrace();
				if (!isCancelled()) {
					cancel(true);
					request.dispatchResult(context, null, handler, reportProgress, 3);
				}
			} catch (Exception e) {
				Logger.debug("ETC Exception :");
				e.printStackTrace();
				if (!isCancelled()) {
					cancel(true);
					request.dispatchResult(context, null, handler, reportProgress, 2);
				}
			} finally {
				try {
					// The output stream opened for POST is closed on every path, including after
					// an exception.
					if (outputStream != null)
						outputStream.close();
				} catch (IOException ex) {
					Logger.debug("HTTP_FAIL");
				}
			}
		} else {
			// When offline no connection is attempted, and the result goes to the request's
			// listener instead of dispatchResult.
			if (!isCancelled()) {
				cancel(true);
				ErrorReporter reporter = request.listener;
				if (reporter != null) {
					// When offline, the listener gets the network failure code 2.
					reporter.handleResult(2, request);
				}
				Logger.debug("INTERNET NOT SUPPORT!");
			}
		}
		return request;
	}

	/**
	 * 서버에 request 를 보낼 connection 에 대한 세팅 및 각종 parameter 들을 담는 함수<br/>
	 */
	public static void applyPostSettings(HttpsURLConnection con, NetworkRequest request) throws ProtocolException {
		// Both timeouts are in milliseconds: 3 seconds to connect and 1.5 seconds between reads.
		int connectionTimeout = 3000;
		int readTimeout = 1500;

		// Connection setting
		con.setConnectTimeout(connectionTimeout);
		con.setReadTimeout(readTimeout);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setDoInput(true);
		// Redirects are left to the status check in doInBackground instead of being followed.
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty(ACCEPT_CHARSET, ACCEPT_CHARSET_VALUE);
		con.setRequestProperty(ACCEPT_ENCODING, ACCEPT_ENCODING_VALUE);
		con.setRequestProperty(CONTENT_TYPE, "application/json");
		con.setRequestProperty(CACHE_CONTROL, "no-cache");
		con.setRequestProperty(Fenravan_VER, Fenravan_VER_VALUE);
		Logger.debug("##########################################################");
		Logger.debug("# ConnectTimeout : " + connectionTimeout);
		Logger.debug("# ReadTimeout : " + readTimeout);
		Logger.debug("# RequestMethod : " + "POST");
		Logger.debug("# Accept-Charset : " + ACCEPT_CHARSET_VALUE);
		Logger.debug("# Content-Type : " + "application/json");
		Logger.debug("# Cache-Control : " + "no-cache");
		Logger.debug("##########################################################");

	}

	public static void applyGetSettings(HttpURLConnection con, NetworkRequest request) throws ProtocolException {
		int connectionTimeout = 3000;
		int readTimeout = 1500;

		// Connection setting
		con.setConnectTimeout(connectionTimeout);
		con.setReadTimeout(readTimeout);
		// The GET path does not enable output, so no body can be written.
		con.setRequestMethod("GET");
		con.setDoInput(true);

		con.setInstanceFollowRedirects(false);
		con.setRequestProperty(ACCEPT_ENCODING, ACCEPT_ENCODING_VALUE);
		con.setRequestProperty(ACCEPT_CHARSET, ACCEPT_CHARSET_VALUE);
		con.setRequestProperty(CONTENT_TYPE, "application/json");
		con.setRequestProperty(CACHE_CONTROL, "no-cache");
		con.setRequestProperty(Fenravan_VER, Fenravan_VER_VALUE);
		Logger.debug("##########################################################");
		Logger.debug("# ConnectTimeout : " + connectionTimeout);
		Logger.debug("# ReadTimeout : " + readTimeout);
		Logger.debug("# RequestMethod : " + "GET");
		Logger.debug("# Accept-Charset : " + ACCEPT_CHARSET_VALUE);
		Logger.debug("# Content-Type : " + "application/json");
		Logger.debug("# Cache-Control : " + "no-cache");
		Logger.debug("##########################################################");
	}
}
