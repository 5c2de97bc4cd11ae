/*
 * Keeps one TLS socket session for either a web-view or a text-view service type, chosen by the
 * type string given to connect. connect stores the payload's endpoint and ids, then runs
 * closeAndReset on a shared executor; that call loads settings, blocks in runReadLoop for the life
 * of the session, then closes the streams and notifies the listener. The read loop sends AUTH,
 * RETRY or a closing KEEPALIVE as ConnectionState requires. It rebuilds frames with a 9-byte
 * header from each read into per-type buffers and passes complete messages to handleWebMessage or
 * handleTextMessage, which move the state and answer server requests. Read timeouts drive
 * RECONNECT heartbeats, the close when no call is off-hook, and reconnects through tryConnect.
 * Outgoing requests carry a timestamp id held in pendingIds until the matching reply arrives, and
 * every listener callback is posted to the main looper.
 */
package com.pririra.service.visualars.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.service.visualars.textview.TVPacketBuffer;
import com.pririra.service.visualars.textview.TVDataBuilder;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.textview.TVMessage;
import com.pririra.service.visualars.textview.TVRequest;
import com.pririra.service.visualars.textview.TVSession;
import com.pririra.service.visualars.webview.WVDataBuilder;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.service.visualars.webview.WVRequest;
import com.pririra.service.visualars.webview.CallTransport;
import com.pririra.util.StringUtils;
import com.pririra.util.DebugLog;
import com.pririra.util.ServiceValidator;
import com.pririra.util.ExecutorManager;
import com.pririra.util.ResourceUtil;
import com.pririra.util.DeviceUtils;
import com.pririra.util.FeedbackSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.glue.StringDecoder;

/**
 * connect writes the fields on the caller's thread; closeAndReset then reads and changes them on
 * the executor thread, and posted callbacks read messageType only when they run.
 */
public class MultiSocketConnection {
	/**
	 * Callbacks to the owner; every call this class makes on it is posted to the main looper
	 * through a Handler, so implementations run on the UI thread.
	 */
	public interface SocketListener {
		/**
		 * msgtype is 1 for a text update request, 2 for a web update request, 4 for activate and 5
		 * for status, each with the request object in arg; every other call passes the current
		 * messageType with a null arg, and errorMsg is set only by notifyError.
		 */
		void socketSendMsg(int msgtype, String errorMsg, Object arg);

		/**
		 * Asks the owner to end the phone-side session: after an ACK message, when a read timeout
		 * finds no off-hook call, from closeForRetry, and once the read loop in closeAndReset has
		 * returned.
		 */
		void socketDisconnectTelephony();

		/**
		 * Reports that the connection is gone: when connect gets a null context, and as the last
		 * step of closeAndReset.
		 */
		void socketDisconnect();
	}

	private SocketListener listener;
	private Context context = null;
	private String host;
	private int port;
	
	// ====== Socket 기본정보 ======
	private Socket socket = null;
	/**
	 * Built once by createSslFactory and reused by later connects; set back to null when any step
	 * of building it throws, so the next attempt starts over.
	 */
	private SSLContext sslContext = null;
	/**
	 * tryConnect replaces both streams on every reconnect, so the read loop uses the fields each
	 * time instead of keeping local copies.
	 */
	private OutputStream outputStream;
	private InputStream inputStream;

	// ====== WebView 관련 ======
	private WVDataBuilder webDataBuilder = null;
	/**
	 * Set by connect for the web-view type; supplies host, port and ids and is attached to every
	 * web feedback report.
	 */
	private WVPayloadData webPayload = null;

	// ====== TextView 관련 ======
	private TVDataBuilder textDataBuilder = null;
	/**
	 * Filled from the accepted AUTH_TEXT reply and attached to every TVRequest passed to the
	 * listener.
	 */
	private TVSession textSession = null;
	private TVPayloadData textPayload = null;
	
	/**
	 * optionalIdValue and optionalCode are added only to AUTH or AUTH_TEXT requests, and only when
	 * non-empty.
	 */
	private String optionalIdValue = null;
	private String optionalCode = null;

	/**
	 * Selects the buffers, builder, payload and command set; connect sets it only when svcType
	 * matches one of its two accepted types.
	 */
	private String serviceType = null;

	/**
	 * Drives the read loop: CONNECTING sends AUTH, RECONNECTING sends RETRY, ACTIVE allows update,
	 * status and activate handling, CLOSING waits for the close, and DISCONNECTED or FAILED ends
	 * the loop.
	 */
	private ConnectionState state;
	/**
	 * Shared by the first connect loop, reconnectOnFailure, tryConnect and the timeout handler;
	 * the timeout handler compares it to connectRetryCount, the others to networkRetryCount, and a
	 * successful AUTH or RETRY reply sets it back to 0.
	 */
	private int retryCount = 0;

	/**
	 * Used on a read timeout to pick the TelephonyManager whose call state is checked.
	 */
	private String sessionId;

	/**
	 * Set by cancel; read only at the top of the read loop and in the first connect-retry loop.
	 */
	private boolean cancelled = false;
	/**
	 * keepaliveCount is the heartbeat limit from config; keepaliveCounter counts RECONNECT pings
	 * sent since the last matching reply or the last reconnect with resetBuffers.
	 */
	private int keepaliveCount;
	private int keepaliveCounter = 0;
	/**
	 * connectRetryCount bounds read timeouts while an AUTH or RETRY reply is awaited,
	 * networkRetryCount bounds socket connect attempts, and retryIntervalMs is the sleep between
	 * attempts; prepareConnection loads all three from the service config.
	 */
	private int connectRetryCount;
	private int networkRetryCount;
	private int retryIntervalMs;

	// ====== 기타 정보 ======
	private String mdn;
	/**
	 * Passed to TVDataBuilder and to every TVMessage parsed from the text stream.
	 */
	private String clientId = null;
	/**
	 * Both are loaded from app string resources in prepareConnection; errorText is the message
	 * handed to onConnectFailed.
	 */
	private String resourceText = null;
	private String errorText = null;

	/**
	 * Frames (TVPacketBuffer) being rebuilt from the web or text stream; only the list for
	 * serviceType is created, and at most its last element is incomplete.
	 */
	private Vector webBuffers = null;
	private Vector textBuffers = null;
	/**
	 * Timestamp ids of sent requests that expect a reply; the handlers accept an AUTH, RETRY,
	 * KEEPALIVE or RECONNECT reply only if its message id can be removed from here.
	 */
	private Vector pendingIds = null;
	/**
	 * Set by closeForRetry so that the next outer pass of the read loop sends the closing
	 * KEEPALIVE once.
	 */
	private boolean pendingActivate;
	/**
	 * Code passed to the listener by the notifications that take no argument; each posted runnable
	 * reads it when it runs, not when it is posted.
	 */
	private int messageType = -1;

	// 데이터 처리상태 관련
	private boolean processing;

	private static final String DATA_KEY_A = StringDecoder.decode("");
	private static final String DATA_KEY_B = StringDecoder.decode("");
	private static final String DATA_KEY_C = StringDecoder.decode("");
	private static final String DATA_KEY_D = StringDecoder.decode("");

	/**
	 * Read timeout applied to each new socket; each expiry runs the SocketTimeoutException branch
	 * of runReadLoop, where heartbeats, handshake limits and call-state checks happen.
	 */
	private int soTimeoutMs;

	/**
	 * Applies one text-view message. It drops the message unless the length field is 0 to 5, the
	 * type is one of two accepted values and the request is non-empty. Replies to our requests
	 * must carry an id found in pendingIds. UPDATE_TEXT and ACK_TEXT from the server are passed to
	 * the listener on the main thread and answered at once with send(cmd, false), which echoes the
	 * server's message id and optional id.
	 */
	private void handleTextMessage(TVMessage message)
	{
		RequestType cmdMsg = toRequestType(message.getCommand());

		String type = message.getType();

		int length = StringUtils.safeParseInt(message.getLength());
		if (length <= -1)
			return;

		String request = message.getRequest();

		if (StringUtils.isEmpty(type) || StringUtils.isEmpty(request) || !(type.equalsIgnoreCase(StringDecoder.decode("")) || type.equalsIgnoreCase(StringDecoder.decode(""))) || length > 5)
			return;

		String resultCode = message.getResultCode();

		// Commands with no case here, including UNKNOWN, STATUS_TEXT and every web-view command,
		// fall through and are ignored.
		switch (cmdMsg) {
			case AUTH_TEXT:
			case RETRY_TEXT:
				// The result code is checked before the pending id, so an AUTH_TEXT or RETRY_TEXT
				// with a non-success code ends the session even when it answers none of our
				// requests.
				if (!(StringDecoder.decode("").equalsIgnoreCase(resultCode))) {
					DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
					this.state = ConnectionState.DISCONNECTED;
					return;
				}

				// A success reply whose request field or id does not match is ignored and the
				// state stays as it is.
				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(message.getMessageId()))
					break;

				// With a null context the auth key check is skipped and the reply is accepted.
				if (context != null && !ServiceValidator.getInstance().isValid(context, message.getAuthKey())) {
					DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

					FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), null, textPayload);

					this.state = ConnectionState.DISCONNECTED;
					return;
				}

				// ACTIVE enables the UPDATE_TEXT case below; retryCount is cleared so later
				// timeouts count from zero.
				this.state = ConnectionState.ACTIVE;
				this.retryCount = 0;

				// Only a first AUTH_TEXT notifies the launcher and stores session fields; a
				// RETRY_TEXT after a reconnect keeps the session from the first auth.
				if (cmdMsg != RequestType.RETRY_TEXT) {
					LauncherServiceListener l = LauncherPririRa.getInstance().getServiceListener();

					if (l != null) {
						DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

						l.onService();
					}

					FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), null, textPayload);
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + message);

					// textSession is attached to every later TVRequest, so these values go with
					// each update passed to the listener.
					textSession.setRequestId(message.getRequestId());
					textSession.setSessionId(message.getSessionId());
					textSession.setToken(message.getToken());
					textSession.setMdn(message.getMdn());
					textSession.setClientId(message.getClientId());
					textSession.setLauncherVer(message.getLauncherVer());
				}
				
				return;
			case KEEPALIVE_TEXT:
				// A matching KEEPALIVE_TEXT reply completes the close started by the timeout
				// handler or closeForRetry, and the read loop exits.
				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(message.getMessageId()) || !StringDecoder.decode("").equalsIgnoreCase(resultCode))
					break;

				this.state = ConnectionState.DISCONNECTED;
				return;
			case RECONNECT_TEXT:
				// A matching RECONNECT_TEXT reply answers a heartbeat; clearing the counter keeps
				// onKeepaliveTimeout from reconnecting.
				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(message.getMessageId()) || !StringDecoder.decode("").equalsIgnoreCase(resultCode))
					break;

				this.keepaliveCounter = 0;
				return;
			case UPDATE_TEXT:
				// Updates are honoured only after authentication has set ACTIVE.
				if (this.state != ConnectionState.ACTIVE || !request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				messageType = 1;

				final TVRequest textRequest = new TVRequest();
				textRequest.setSession(textSession);
				textRequest.setMessage(message);

				// The listener gets the request on the main thread while the reply below is
				// written from this reader thread; the two are not ordered with respect to each
				// other.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.sendTextRequest(textRequest);
					}
				});

				// The token and optional id are the server's, so the reply echoes them; send(cmd,
				// false) records no pending id because no answer is expected.
				textDataBuilder.setToken(message.getMessageId());
				textDataBuilder.setOptionalId(message.getOptionalId());

				send(cmdMsg, false);
				return;
			case ACK_TEXT:
				if (!request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				// notifyReady, posted next, reports this value when it runs.
				messageType = 2;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyReady();
					}
				});

				textDataBuilder.setToken(message.getMessageId());
				textDataBuilder.setOptionalId(message.getOptionalId());

				send(cmdMsg, false);
				// CLOSING turns into DISCONNECTED once the inner read loop ends, and stops later
				// timeouts from sending a second closing KEEPALIVE.
				this.state = ConnectionState.CLOSING;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyCallEnded();
					}
				});

				return;
		}

		return;
	}
	/**
	 * Passes a text update request to the listener with code 1; runs on the main thread.
	 */
	private void sendTextRequest(TVRequest textRequest) {
		listener.socketSendMsg(1, null, textRequest);
	}
	/**
	 * Web-view counterpart of handleTextMessage. It accepts one type value and a length field of 0
	 * to 5, applies the same reply checks, and also handles SEND_STATUS and ACTIVATE, which like
	 * UPDATE are taken only while ACTIVE. It stores no session object. Listener codes are 2 for
	 * UPDATE, 3 for ACK, 5 for status and 4 for activate.
	 */
	private void handleWebMessage(CallTransport info) {

		RequestType cmdMsg = toRequestType(info.getCommand());

		String type = info.getType();

		int length = StringUtils.safeParseInt(info.getLength());
		if (length <= -1)
			return;

		String request = info.getRequest();

		if (!type.equalsIgnoreCase(StringDecoder.decode("")) || length > 5)
			return;

		String resultCode = info.getResultCode();

		switch (cmdMsg) {
			case AUTH:
			case RETRY:
				// As in the text path, a bad or empty result code ends the session before the
				// pending id is checked.
				if (StringUtils.isEmpty(resultCode) || !StringDecoder.decode("").equalsIgnoreCase(resultCode))
				{
					DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
					this.state = ConnectionState.DISCONNECTED;
					return;
				}

				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(info.getMessageId()))
					break;

				if (context != null && !ServiceValidator.getInstance().isValid(context, info.getAuthKey())) {
					DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

					FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), null, webPayload);

					this.state = ConnectionState.DISCONNECTED;
					return;
				}

				this.state = ConnectionState.ACTIVE;
				this.retryCount = 0;

				// A RETRY reply after a reconnect skips the launcher notification and the success
				// feedback.
				if (cmdMsg != RequestType.RETRY) {
					LauncherServiceListener l = LauncherPririRa.getInstance().getServiceListener();

					if (l != null)
						l.onService();

					FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), null, webPayload);
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + info);
				}
				return;
			case KEEPALIVE:
				// A matching reply to the closing KEEPALIVE ends the session.
				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(info.getMessageId()) || !StringDecoder.decode("").equalsIgnoreCase(resultCode))
					break;

				this.state = ConnectionState.DISCONNECTED;
				return;
			case RECONNECT:
				// Heartbeat reply; resets the count of unanswered pings.
				if (!request.equalsIgnoreCase(StringDecoder.decode("")) || !removePendingId(info.getMessageId()) || !StringDecoder.decode("").equalsIgnoreCase(resultCode))
					break;

				this.keepaliveCounter = 0;
				return;
			case UPDATE:
				if (this.state != ConnectionState.ACTIVE || !request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				messageType = 2;

				final WVRequest wvReq = new WVRequest();
				wvReq.setMessage(info);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.sendWebRequest(wvReq);
					}
				});

				// Same echo-reply pattern as the text path; no pending id is recorded.
				webDataBuilder.setToken(info.getMessageId());
				webDataBuilder.setOptionalId(info.getOptionalId());

				send(cmdMsg, false);
				return;
			case ACK:
				if (!request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				messageType = 3;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyStop();
					}
				});

				webDataBuilder.setToken(info.getMessageId());
				webDataBuilder.setOptionalId(info.getOptionalId());

				send(cmdMsg, false);
				// As with ACK_TEXT, the read loop completes the close once the state is CLOSING.
				this.state = ConnectionState.CLOSING;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyCallEnded2();
					}
				});

				return;
			case SEND_STATUS:
				// SEND_STATUS and ACTIVATE are honoured only while ACTIVE and otherwise ignored.
				if (this.state != ConnectionState.ACTIVE || !request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				messageType = 5;

				final WVRequest wvReq2 = new WVRequest();
				wvReq2.setMessage(info);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.sendWebRequestForStatus(wvReq2);
					}
				});

				webDataBuilder.setToken(info.getMessageId());
				webDataBuilder.setOptionalId(info.getOptionalId());

				send(cmdMsg, false);
				return;
			case ACTIVATE:
				if (this.state != ConnectionState.ACTIVE || !request.equalsIgnoreCase(StringDecoder.decode("")))
					break;

				messageType = 4;

				final WVRequest wvReq3 = new WVRequest();
				wvReq3.setMessage(info);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.sendWebRequestForActivate(wvReq3);
					}
				});

				webDataBuilder.setToken(info.getMessageId());
				webDataBuilder.setOptionalId(info.getOptionalId());

				send(cmdMsg, false);
				return;
		}

		return;
	}
	/**
	 * Code 2 carries a web update request.
	 */
	private void sendWebRequest(WVRequest wvReq) {
		listener.socketSendMsg(2, null, wvReq);
	}

	/**
	 * Runs a whole session on the executor thread: prepareConnection, then the blocking
	 * runReadLoop, then teardown. The call-end notice is posted before the streams close. Teardown
	 * closes input, output and socket in that order, forces DISCONNECTED and chooses messageType
	 * before the final notices. An exception while closing skips the rest of the try block,
	 * including the telephony notice, but notifyClosed is still posted.
	 */
	private void closeAndReset(final String type)
	{
		prepareConnection();

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.state.name());

		// Returns only when the loop sees DISCONNECTED, FAILED, cancel, a shut-down executor or an
		// unconnected socket.
		runReadLoop();

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MultiSocketConnection.this.notifyCallEnded3();
			}
		});
		try {
			if (inputStream != null)
				inputStream.close();
			if( outputStream != null)
				outputStream.close();
			if( socket != null)
				socket.close();

			inputStream = null;
			outputStream = null;
			socket = null;

			this.state = ConnectionState.DISCONNECTED;

			// A type matching neither constant leaves messageType at whatever the session last
			// set.
			if (StringDecoder.decode("").equalsIgnoreCase(type))
				messageType = 3;
			else if (StringDecoder.decode("").equalsIgnoreCase(type))
				messageType = 2;

			if (serviceType != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyDisconnectTelephony();
					}
				});
			}
		} catch (IOException ex) {
			DebugLog.printStack(ex);
		} catch (Exception ex) {
			DebugLog.printStack(ex);
		}
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MultiSocketConnection.this.notifyClosed();
			}
		});
	}


	/**
	 * Parses one read into webBuffers, then takes complete frames from the head in order, decodes
	 * each into a CallTransport, and handles the batch after all are taken. Taking stops at the
	 * first incomplete frame, which waits for the next read; a frame that fails to decode is
	 * logged and dropped.
	 */
	private void onWebBytes(byte[] received) {
		int index, length;
		TVPacketBuffer chunk;

		// True while this batch runs; the read loop skips its next blocking read while it is set.
		processing = true;

		parseWebStream(received);

		if (webBuffers.isEmpty()) {
			processing = false;

			return;
		}

		length = webBuffers.size();

		Vector queue = new Vector();
		// Only the newest UPDATE in a batch survives, in the slot of the first one: [AUTH, UPDATE
		// a, UPDATE b, ACK] gives [AUTH, UPDATE b, ACK], since a lands at index 1 and b overwrites
		// it.
		int prevIdx = -1;

		// Each pass looks at index 0 because the previous head has been removed.
		for (index = 0; index < length; index++) {
			chunk = (TVPacketBuffer) webBuffers.get(0);

			if (chunk.getHeaderLength() < 9 || chunk.getRemaining() > 0) {
				break;
			}

			webBuffers.remove(0);

			try {
				CallTransport incomingInfo = new CallTransport(context, new String(chunk.getPayloadBytes(), StringDecoder.decode("")), false);

				if (this.toRequestType(incomingInfo.getCommand()) == RequestType.UPDATE) {
					if (prevIdx < 0) {
						queue.add(incomingInfo);
						prevIdx = index;
					} else {
						queue.set(prevIdx, incomingInfo);
					}

					continue;
				}

				queue.add(incomingInfo);
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				DebugLog.printStack(e);
			}
		}

		// Handlers run only after all complete frames are taken, so state changes made by one
		// message do not affect how the rest of this read is split.
		Iterator iterator = queue.iterator();

		while (iterator.hasNext()) {
			handleWebMessage((CallTransport) iterator.next());
		}

		queue.clear();

		processing = false;
	}

	/**
	 * Removes the first entry equal to id and reports whether one was there; an empty id or an
	 * empty list gives false. Ids are timestamps, so two requests given the same timestamp share
	 * an id and each reply removes one entry.
	 */
	private boolean removePendingId(String id) {
		int end, index;

		if (StringUtils.isEmpty(id))
			return false;

		end = pendingIds.size();

		if (end == 0)
			return false;

		for (index = 0; index < end; index++) {
			if (id.equals((String) pendingIds.get(index))) {
				pendingIds.remove(index);

				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

				return true;
			}
		}

		return false;
	}
	/**
	 * Opens one TLS connection to host:port and reports whether both streams are ready; success
	 * leaves the state for the caller to set. With resetBuffers it first clears the heartbeat
	 * counter and this type's frame buffer, closes the old streams and socket, and sleeps
	 * retryIntervalMs. Failure sets FAILED; an unconnected socket or an IOException also adds 1 to
	 * retryCount, on top of any count the caller keeps.
	 */
	private boolean tryConnect(boolean resetBuffers)
	{
		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + resetBuffers + StringDecoder.decode("") + this.retryCount);

		// With a limit of 3 and retryCount already 3, it returns false without opening a socket.
		if (this.retryCount >= networkRetryCount) {
			this.state = ConnectionState.FAILED;
		} else {
			boolean ok = false;

			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + host + StringDecoder.decode("") + port);

			try {

				// Buffers are cleared before reconnecting so leftover bytes of a half-read frame
				// are not joined to data from the new stream.
				if (resetBuffers) {
					this.keepaliveCounter = 0;

					final String type = serviceType;

					if (type.equals(StringDecoder.decode(""))) {
						if (webBuffers != null)
							webBuffers.clear();
					} else {
						if (textBuffers != null)
							textBuffers.clear();
					}

					if (this.inputStream != null) {
						this.inputStream.close();
						this.inputStream = null;
					}

					if (this.outputStream != null) {
						this.outputStream.close();
						this.outputStream = null;
					}

					if (this.socket != null) {
						this.socket.close();
						this.socket = null;
					}

					// An interrupted sleep sends feedback and abandons this attempt without
					// touching the state or retryCount.
					try {
						Thread.sleep(this.retryIntervalMs);
					} catch (Exception e) {
						DebugLog.printStack(e);

						if (StringDecoder.decode("").equalsIgnoreCase(this.serviceType)) {
							FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), webPayload);
						} else {
							FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), textPayload);
						}

						return false;
					}
				}

				// Always asks for a secure socket; openSocket returns null on any failure,
				// including an unknown host or a failed handshake.
				this.socket = openSocket(true, host, port);

				if (this.socket == null) {
					this.state = ConnectionState.FAILED;
				} else {
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.socket.isConnected());

					if (!this.socket.isConnected()) {
						this.inputStream = null;
						this.outputStream = null;

						this.retryCount += 1;

						this.state = ConnectionState.FAILED;
					} else {
						// Replaces the 5000 ms read timeout openSocket used for the handshake with
						// the configured one.
						this.socket.setSoTimeout(this.soTimeoutMs);
						this.socket.setTcpNoDelay(true); // Nagle 알고리즘 비활성화
						this.inputStream = this.socket.getInputStream();
						this.outputStream = this.socket.getOutputStream();

						if (this.inputStream != null && this.outputStream != null) {
							ok = true;
						} else if (this.socket != null) {
							this.socket.close();
							this.socket = null;
						}
					}
				}
			} catch (final java.io.IOException e) {
				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
				DebugLog.printStack(e);

				this.retryCount += 1;

				this.state = ConnectionState.FAILED;
			} catch (Exception e) {
				DebugLog.printStack(e);
			}

			return ok;
		}

		return false;
	}
	/**
	 * Posted to the main looper from the timeout handler and from closeForRetry.
	 */
	private void notifyDisconnectCall() {
		listener.socketDisconnectTelephony();
	}
	/**
	 * Sends the current messageType; teardown posts it only when serviceType is set.
	 */
	private void notifyDisconnectTelephony() {
		listener.socketSendMsg(messageType, null, null);
	}

	/**
	 * Called on a read timeout while the session is neither connecting nor closing. Below the
	 * limit, each call sends a RECONNECT ping and counts it, and a matching reply resets the
	 * count. With keepaliveCount 3, timeouts send pings at counts 0, 1 and 2, and a fourth timeout
	 * with no reply in between calls reconnectOnFailure.
	 */
	private void onKeepaliveTimeout() {
		DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + this.keepaliveCounter);

		if (this.keepaliveCounter >= keepaliveCount) {
			reconnectOnFailure();

			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {

			final String type = this.serviceType;

			if (type.equals(StringDecoder.decode(""))) {
				this.send(RequestType.RECONNECT);
			} else {
				this.send(RequestType.RECONNECT_TEXT);
			}

			this.keepaliveCounter += 1;
		}
	}
	/**
	 * Posted when connect gets a null context.
	 */
	private void notifyDisconnect() {
		listener.socketDisconnect();
	}

	/**
	 * Posted after ACK_TEXT, when messageType is 2.
	 */
	private void notifyReady() {
		listener.socketSendMsg(messageType, null, null);
	}

	/**
	 * Code 5 carries a web status request.
	 */
	private void sendWebRequestForStatus(WVRequest wvReq) {
		listener.socketSendMsg(5, null, wvReq);
	}

	/**
	 * Posted by onConnectFailed with the error text and the messageType chosen for the service
	 * type.
	 */
	private void notifyError(String error) {
		listener.socketSendMsg(messageType, error, null);
	}
	/**
	 * Splits one read into frames, each a 9-byte header followed by the payload length the header
	 * declares through parseTotalLength, and appends them to textBuffers. First it completes the
	 * last stored frame if it still lacks header bytes or payload, then it cuts new frames from
	 * the remaining bytes. A frame cut short by the end of the read stays last and is finished by
	 * the next call.
	 */
	private void parseTextStream(byte[] stream) {
		if (stream == null) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

			return;
		}

		int payloadLength, length, streamLen = stream.length;

		// Index of the last frame, the only one that can be incomplete; it is -1 and unused when
		// the list is empty.
		int bufPos = textBuffers.size() - 1;

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + new String(stream));

		if (!textBuffers.isEmpty()) {
			TVPacketBuffer last = (TVPacketBuffer) textBuffers.get(bufPos);

			// Header still short: with 4 header bytes stored, 5 more are needed; a 20-byte read
			// completes the header, a declared length of 30 is cut to 15 (20 - 5), and all 20
			// bytes are used.
			if (last.getHeaderLength() < 9) {
				byte[] header = last.getHeaderBytes();

				int headerNeed = 9 - header.length;

				if (streamLen >= headerNeed) {
					payloadLength = headerNeed;

					byte[] fullHeader = new byte[9];

					System.arraycopy(header, 0, fullHeader, 0, header.length);
					System.arraycopy(stream, 0, fullHeader, header.length, headerNeed);

					TVPacketBuffer chunk = new TVPacketBuffer();
					chunk.setHeader(fullHeader);

					length = chunk.parseTotalLength();

					// A negative declared length is treated as an empty payload.
					if (length < 0) {
						length = 0;
					}

					if (length > 1024 - headerNeed) {
						length = 1024 - headerNeed;
					}

					if (length > streamLen - headerNeed) {
						length = streamLen - headerNeed;
					}

					byte[] body = new byte[length];

					System.arraycopy(stream, headerNeed, body, 0, length);

					chunk.setPayload(body);
					payloadLength += length;

					// The partial frame is replaced rather than kept, so the list holds one frame
					// per message.
					textBuffers.remove(bufPos);
					textBuffers.addElement(chunk);
				} else {

					// A read too short to finish the header is appended to it whole and nothing
					// else is parsed.
					payloadLength = streamLen;

					byte[] half = new byte[header.length + streamLen];

					System.arraycopy(header, 0, half, 0, header.length);
					System.arraycopy(stream, 0, half, header.length, streamLen);

					TVPacketBuffer chunk = new TVPacketBuffer();
					chunk.setHeader(half);

					textBuffers.remove(bufPos);
					textBuffers.addElement(chunk);
				}
			} else if (last.getRemaining() > 0) {
				byte[] old = last.getPayloadBytes();

				length = last.getRemaining();

				if (length > 1024)
					length = 1024;

				if (length > streamLen)
					length = streamLen;

				byte[] body = new byte[old.length + length];

				System.arraycopy(old, 0, body, 0, old.length);
				System.arraycopy(stream, 0, body, old.length, length);

				payloadLength = length;

				TVPacketBuffer chunk = new TVPacketBuffer();
				chunk.setHeader(last.getHeaderBytes());
				chunk.setPayload(body);

				textBuffers.remove(bufPos);
				textBuffers.addElement(chunk);
			} else {
				// The last frame is complete, so the whole read starts new frames.
				payloadLength = 0;
			}
		} else {
			payloadLength = 0;
		}

		// Cuts frames from offset payloadLength; in the example above, the 7 leftover bytes are
		// fewer than 9 and are stored as a partial header.
		while (payloadLength < streamLen) {
			length = streamLen - payloadLength;

			TVPacketBuffer chunk = new TVPacketBuffer();

			if (length < 9) {
				byte[] partial = new byte[length];

				System.arraycopy(stream, payloadLength, partial, 0, length);

				chunk.setHeader(partial);
				textBuffers.addElement(chunk);

				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

				return;
			}

			byte[] header = new byte[9];

			System.arraycopy(stream, payloadLength, header, 0, 9);

			payloadLength += 9;

			chunk.setHeader(header);
			length = chunk.parseTotalLength();

			if (length < 0) {
				length = 0;
			}

			// A body cut short by the end of the read ends the loop and is completed later through
			// getRemaining. For a 30-byte read with a declared length of 12, one frame takes bytes
			// 9 to 20, then the last 9 bytes form a header whose declared 40 bytes get an empty
			// body for now.
			if (length > streamLen - payloadLength) {
				length = streamLen - payloadLength;
			}

			byte[] body = new byte[length];

			System.arraycopy(stream, payloadLength, body, 0, length);

			chunk.setPayload(body);

			payloadLength += length;

			textBuffers.addElement(chunk);
		}
	}
	/**
	 * Posted after an ACK_TEXT has been answered.
	 */
	private void notifyCallEnded() {
		listener.socketDisconnectTelephony();
	}
	/**
	 * Posted after a web ACK has been answered.
	 */
	private void notifyCallEnded2() {
		listener.socketDisconnectTelephony();
	}
	/**
	 * Code 4 carries a web activate request.
	 */
	private void sendWebRequestForActivate(WVRequest wvReq) {
		listener.socketSendMsg(4, null, wvReq);
	}
	/**
	 * Reports a connection failure to the listener with the given text, choosing messageType 3 or
	 * 2 by service type; empty text is only logged. Called when the first connect loop or
	 * reconnectOnFailure gives up.
	 */
	private void onConnectFailed(String error) {
		if (StringUtils.isEmpty(error)) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

			return;
		}

		final String type = serviceType;

		if (type.equals(StringDecoder.decode(""))) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

			messageType = 3;
		} else {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

			messageType = 2;
		}

		if (serviceType != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MultiSocketConnection.this.notifyError(error);
				}
			});
		}
	}


	/**
	 * Uses the same steps and caps as parseTextStream, applied to webBuffers.
	 */
	private void parseWebStream(byte[] stream) {
		int payloadLength, length, streamLen;

		if (stream == null) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

			return;
		}

		streamLen = stream.length;

		int bufPos = webBuffers.size() - 1;

		DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + new String(stream));

		if (!webBuffers.isEmpty()) {
			TVPacketBuffer last = (TVPacketBuffer) webBuffers.get(bufPos);

			if (last.getHeaderLength() < 9) {
				byte[] header = last.getHeaderBytes();

				int headerNeed = 9 - header.length;

				if (streamLen >= headerNeed) {
					payloadLength = headerNeed;

					byte[] fullHeader = new byte[9];

					System.arraycopy(header, 0, fullHeader, 0, header.length);
					System.arraycopy(stream, 0, fullHeader, header.length, headerNeed);

					TVPacketBuffer chunk = new TVPacketBuffer();
					chunk.setHeader(fullHeader);

					length = chunk.parseTotalLength();

					if (length < 0) {
						length = 0;
					}

					if (length > 1024 - headerNeed) {
						length = 1024 - headerNeed;
					}

					if (length > streamLen - headerNeed) {
						length = streamLen - headerNeed;
					}

					byte[] body = new byte[length];

					System.arraycopy(stream, headerNeed, body, 0, length);

					chunk.setPayload(body);
					payloadLength += length;

					webBuffers.remove(bufPos);
					webBuffers.addElement(chunk);
				} else {

					payloadLength = streamLen;

					byte[] half = new byte[header.length + streamLen];

					System.arraycopy(header, 0, half, 0, header.length);
					System.arraycopy(stream, 0, half, header.length, streamLen);

					TVPacketBuffer chunk = new TVPacketBuffer();
					chunk.setHeader(half);

					webBuffers.remove(bufPos);
					webBuffers.addElement(chunk);
				}
			} else if (last.getRemaining() > 0) {
				byte[] old = last.getPayloadBytes();

				length = last.getRemaining();

				if (length > 1024)
					length = 1024;

				if (length > streamLen)
					length = streamLen;

				byte[] body = new byte[old.length + length];

				System.arraycopy(old, 0, body, 0, old.length);
				System.arraycopy(stream, 0, body, old.length, length);

				payloadLength = length;

				TVPacketBuffer chunk = new TVPacketBuffer();
				chunk.setHeader(last.getHeaderBytes());
				chunk.setPayload(body);

				webBuffers.remove(bufPos);
				webBuffers.addElement(chunk);
			} else {
				payloadLength = 0;
			}
		} else {
			payloadLength = 0;
		}

		while (payloadLength < streamLen) {
			length = streamLen - payloadLength;

			TVPacketBuffer chunk = new TVPacketBuffer();

			if (length < 9) {
				byte[] partial = new byte[length];

				System.arraycopy(stream, payloadLength, partial, 0, length);

				chunk.setHeader(partial);
				webBuffers.addElement(chunk);

				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

				return;
			}

			byte[] header = new byte[9];

			System.arraycopy(stream, payloadLength, header, 0, 9);

			payloadLength += 9;

			chunk.setHeader(header);
			length = chunk.parseTotalLength();

			if (length < 0) {
				length = 0;
			}

			if (length > streamLen - payloadLength) {
				length = streamLen - payloadLength;
			}

			byte[] body = new byte[length];

			System.arraycopy(stream, payloadLength, body, 0, length);

			chunk.setPayload(body);

			payloadLength += length;

			webBuffers.addElement(chunk);
		}
	}
	/**
	 * Resets per-session state and loads settings before runReadLoop: a fresh session object,
	 * cleared buffers and pending ids, config values, resource strings and a new data builder for
	 * the service type. Without local launcher data it sets DISCONNECTED and returns before
	 * loading config or builders, so runReadLoop ends at once. Otherwise it leaves the state
	 * CONNECTING, which makes runReadLoop open the socket.
	 */
	private void prepareConnection() {
		// ===== 공통 초기화 =====
		textSession = new TVSession();
		processing = false;

		final String type = serviceType;

		// ===== 서비스별 버퍼 초기화 =====
		if (type.equals(StringDecoder.decode(""))) {
			if (webBuffers == null) {
				webBuffers = new Vector();
			} else {
				webBuffers.clear();
			}
		} else {
			if (textBuffers == null) {
				textBuffers = new Vector();
			} else {
				textBuffers.clear();
			}
		}

		// ===== 공통 리스트 초기화 =====
		if (pendingIds == null) {
			pendingIds = new Vector();
		} else {
			pendingIds.clear();
		}

		// 1. 로컬 데이터 로드
		LauncherLocalData local = LauncherLocalData.getInstance();
		local.init(context);

		if (!local.exists()) {
			state = ConnectionState.DISCONNECTED;
			DebugLog.debug(
					StringDecoder.decode(""),
					StringDecoder.decode("") + state.name()
			);
			return;
		}

		// 2. 서비스 설정 로드
		LauncherServiceConfigData config = LauncherServiceConfigData.getInstance();
		config.init(context);

		keepaliveCount = config.getVVKeepaliveCount();

		// The read timeout comes from the config's wakeup delay and paces heartbeats and
		// call-state checks.
		soTimeoutMs = config.getVVWakeupDelay();
		connectRetryCount = config.getVVConnectRetryCount();
		networkRetryCount = config.getVVNetworkConnectRetryCount();
		retryIntervalMs = config.getVVNetworkConnectInterval();

		// 3. Resource ID 기반 메시지 로드 (Context 필수)
		if (context != null) {
			int resId = ResourceUtil.getIdentifier(
					context,
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);

			int errId = ResourceUtil.getIdentifier(
					context,
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);

			resourceText = context.getResources().getString(resId);
			errorText = context.getResources().getString(errId);
		}

		// 4. 상태 초기화
		state = ConnectionState.CONNECTING;

		// 5. 데이터 빌더 초기화
		if (type.equals(StringDecoder.decode(""))) {
			webDataBuilder = new WVDataBuilder(context, local, mdn);
		} else {
			textDataBuilder = new TVDataBuilder(context, local, mdn, clientId);
		}

		// 6. 로그
		DebugLog.debug(
				StringDecoder.decode(""),
				StringDecoder.decode("") + state.name()
		);
	}
	/**
	 * Last notification of closeAndReset.
	 */
	private void notifyClosed() {
		listener.socketDisconnect();
	}
	/**
	 * Posted by closeForRetry with the messageType chosen for the service type.
	 */
	private void notifyPending() {
		listener.socketSendMsg(messageType, null, null);
	}
	/**
	 * Posted right after the read loop returns, before the socket is closed.
	 */
	private void notifyCallEnded3() {
		listener.socketDisconnectTelephony();
	}

	/**
	 * Text counterpart of onWebBytes: parses the read into textBuffers, turns complete frames from
	 * the head into TVMessage objects built with clientId, collapses UPDATE_TEXT messages, and
	 * then handles the batch in order.
	 */
	private void onTextBytes(byte[] received) {
		int index, length;
		TVPacketBuffer chunk;

		processing = true;

		// 1. 수신 스트림을 버퍼로 파싱
		parseTextStream(received);

		// 2. 버퍼가 비어있으면 종료
		if (textBuffers.isEmpty()) {
			processing = false;
			DebugLog.debug(
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);
			return;
		}

		// 3. 버퍼에서 완성된 메시지 추출
		length = textBuffers.size();

		Vector messageQueue = new Vector();
		// The slot of the first UPDATE_TEXT takes the newest one, which can change order: [UPDATE
		// a, ACK, UPDATE b] becomes [UPDATE b, ACK].
		int lastUpdateIdx = -1;

		for (index = 0; index < length; index++) {
			chunk = (TVPacketBuffer) textBuffers.get(0);

			// 완성되지 않은 청크는 처리 중단
			if (chunk.getHeaderLength() < 9 || chunk.getRemaining() > 0) {
				break;
			}

			// 처리할 메시지를 큐에서 제거
			textBuffers.remove(0);

			try {
				// 4. 메시지 생성
				TVMessage incomingMsg = new TVMessage(
						context,
						new String(
								chunk.getPayloadBytes(),
								StringDecoder.decode("")
						),
						clientId
				);

				RequestType requestType = this.toRequestType(incomingMsg.getCommand());

				// 5. UPDATE 메시지는 최신 1개만 유지 (중복 방지)
				if (requestType == RequestType.UPDATE_TEXT) {
					if (lastUpdateIdx < 0) {
						messageQueue.add(incomingMsg);
						lastUpdateIdx = index;
					} else {
						messageQueue.set(lastUpdateIdx, incomingMsg);
					}
				} else {
					messageQueue.add(incomingMsg);
				}

			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				DebugLog.printStack(e);
			}
		}

		// 6. 메시지 큐 순차 처리
		Iterator iterator = messageQueue.iterator();

		while (iterator.hasNext()) {
			handleTextMessage((TVMessage) iterator.next());
		}

		messageQueue.clear();

		// 7. 처리완료 상태 해제
		processing = false;
	}

	/**
	 * Replaces a broken socket unless the session is already closing or disconnected. It starts
	 * retryCount at 0 and calls tryConnect(true) until one succeeds, then sets RECONNECTING so the
	 * read loop sends RETRY. Each pass adds 1 and a failed tryConnect may add 1 more, so with a
	 * limit of 4 as few as 2 attempts can run. If none succeeds it sets DISCONNECTED and reports
	 * errorText.
	 */
	private void reconnectOnFailure() {
		DebugLog.info(
				StringDecoder.decode(""),
				StringDecoder.decode("") + this.state.name()
		);

		// 1. 이미 종료 중이거나 끊어진 상태면 재시도 안 함
		if (this.state == ConnectionState.CLOSING
				|| this.state == ConnectionState.DISCONNECTED) {
			return;
		}

		this.retryCount = 0;

		// 2. 제한된 횟수만큼 재접속 시도
		while (this.retryCount < this.networkRetryCount) {

			if (this.tryConnect(true)) {

				this.state = ConnectionState.RECONNECTING;

				DebugLog.debug(
						StringDecoder.decode(""),
						StringDecoder.decode("")
				);

				return;
			}

			this.retryCount += 1;
		}

		// 3. 재시도 모두 실패
		this.state = ConnectionState.DISCONNECTED;

		DebugLog.info(
				StringDecoder.decode(""),
				StringDecoder.decode("")
		);

		// 4. 실패 처리
		this.onConnectFailed(errorText);
	}
	/**
	 * Maps a command string, ignoring case, to a RequestType by testing web-view commands, then
	 * text-view ones, then STATUS; the first match wins and anything else is UNKNOWN. The handlers
	 * have no case for UNKNOWN, STATUS or STATUS_TEXT.
	 */
	private RequestType toRequestType(String serviceString) {

		// ===== WebView 타입 =====
		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.AUTH;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.UPDATE;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.KEEPALIVE;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.RECONNECT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.RETRY;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.ACK;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.SEND_STATUS;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.ACTIVATE;
		}

		// ===== TextView 타입 =====

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.AUTH_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.UPDATE_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.KEEPALIVE_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.RECONNECT_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.RETRY_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.ACK_TEXT;
		}

		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.STATUS_TEXT;
		}

		// ===== 기타 =====
		if (serviceString.equalsIgnoreCase(StringDecoder.decode(""))) {
			return RequestType.STATUS;
		}

		return RequestType.UNKNOWN;
	}

	/**
	 * Formats the current time with a StringDecoder pattern under Locale.KOREA; the result is both
	 * the request token and its pending id, so a reply matches only if it echoes it. Returns null
	 * if formatting throws.
	 */
	private String currentTimestamp() {
		try {
			final SimpleDateFormat formatter = new SimpleDateFormat(
					StringDecoder.decode(""),
					Locale.KOREA
			);
			return formatter.format(new Date());
		} catch (final Exception e) {
			return null;
		}
	}
	/**
	 * Returns a connected socket or null, catching and logging every exception. The secure path
	 * creates an unconnected SSLSocket so the connect can take a 5000 ms timeout, sets a 5000 ms
	 * read timeout and finishes the handshake before returning, so handshake failures appear here
	 * rather than on the first write.
	 */
	private Socket openSocket(boolean secure, String host, int port) {
		Socket socket = null;
		try {
			if (!secure) {
				socket = new Socket(host, port);
			} else {
				DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

				SSLSocketFactory factory = createSslFactory();

				if (factory == null) {
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

					return null;
				}

				SSLSocket sslSocket = (SSLSocket) factory.createSocket();

				sslSocket.connect(new InetSocketAddress(host, port), 5000);
				sslSocket.setSoTimeout(5000);
				sslSocket.startHandshake();

				socket = sslSocket;
			}
		} catch (UnknownHostException e) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			DebugLog.printStack(e);

			socket = null;
		} catch (IOException e) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			DebugLog.printStack(e);

			socket = null;
		} catch (Exception e) {
			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
			DebugLog.printStack(e);

			socket = null;
		}

		return socket;
	}
	/**
	 * Builds the TLS context once and caches it in sslContext. The keystore password is recovered
	 * by Base64-decoding bytes from one raw resource and decrypting them with a cipher keyed from
	 * a StringDecoder constant. The keystore in a second raw resource is loaded with that password
	 * and feeds both the client key managers and the trust managers. Any failure returns null,
	 * which openSocket treats as a failed connection.
	 */
	private SSLSocketFactory createSslFactory() {
		try {
			if (this.sslContext != null) {
				return this.sslContext.getSocketFactory();
			} else {
				String password;

				try {
					int resId = ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));

					InputStream in = context.getResources().openRawResource(resId);
					byte[] buffer = new byte[32];

					// A single read of at most 32 bytes; if it returns nothing, no factory is
					// built.
					if (in.read(buffer) <= 0)
						return null;

					Cipher dec = Cipher.getInstance(StringDecoder.decode(""));
					byte[] encrypted = Base64.decode(buffer, 0);

					byte[] keyBytes = new byte[16];
					byte[] secretBytes = StringDecoder.decode("").getBytes(StandardCharsets.UTF_8);

					int len = secretBytes.length;

					// The key material is cut to 16 bytes if longer, or left zero-padded if
					// shorter, to fill the 16-byte array.
					if (len > keyBytes.length) {
						len = keyBytes.length;
					}

					System.arraycopy(secretBytes, 0, keyBytes, 0, len);

					SecretKeySpec keySpec = new SecretKeySpec(keyBytes, StringDecoder.decode(""));
					IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

					dec.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

					password = new String(dec.doFinal(encrypted), StandardCharsets.UTF_8);
				} catch (final Exception e) {
					DebugLog.printStack(e);

					return null;
				}

				if (StringUtils.isEmpty(password))
					return null;

				KeyStore ks = KeyStore.getInstance(StringDecoder.decode(""));
				int trustId = ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));

				InputStream trustIn = context.getResources().openRawResource(trustId);
				// The same keystore is the client identity and the trust store, so the server
				// certificate must chain to an entry in it.
				ks.load(trustIn, password.toCharArray());

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password.toCharArray());

				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);

				this.sslContext = SSLContext.getInstance(StringDecoder.decode(""));

				TrustManager[] trustManagers = tmf.getTrustManagers();

				this.sslContext.init(kmf.getKeyManagers(), trustManagers, null);

				return this.sslContext.getSocketFactory();
			}
		} catch (Exception e) {
			this.sslContext = null;
			DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
			DebugLog.printStack(e);

			return null;
		}
	}
	/**
	 * Posted after a web ACK, when messageType is 3.
	 */
	private void notifyStop() {
		listener.socketSendMsg(messageType, null, null);
	}
	/**
	 * Requests sent this way get a timestamp token and are tracked in pendingIds.
	 */
	private void send(RequestType cmdMsg) {
		send(cmdMsg, true);
	}

	/**
	 * sendId false is used for replies to server messages, which reuse the server's token and are
	 * not tracked.
	 */
	private void send(RequestType cmdMsg, boolean sendId) {
		final String body = StringDecoder.decode("");
		sendRequest(cmdMsg, sendId, body);
	}

	/**
	 * Builds the payload with the data builder for the type and writes it with one flush. A closed
	 * or output-shutdown socket leads to reconnectOnFailure instead of a write; an IOException
	 * while writing also reconnects, while other exceptions go to closeForRetry. The timestamp is
	 * added to pendingIds before writing, and a failed write leaves it there.
	 */
	private void sendRequest(RequestType cmdMsg, boolean sendId, String body) {

		// ===== 소켓 상태 체크 =====
		if (socket.isClosed() || socket.isOutputShutdown()) {
			reconnectOnFailure();
			return;
		}

		String data;
		final String ts = currentTimestamp();
		final String type = serviceType;

		// ===== WebView 처리 =====
		if (type.equals(StringDecoder.decode(""))) {

			if (sendId) {
				// This token is the same ts added to pendingIds below, so the reply's message id
				// can be matched.
				webDataBuilder.setToken(ts);

				// AUTH 인 경우 추가 정보
				if (cmdMsg == RequestType.AUTH) {

					if (!StringUtils.isEmpty(optionalIdValue)) {
						webDataBuilder.setOptionalId(optionalIdValue);
					}

					if (!StringUtils.isEmpty(optionalCode)) {
						webDataBuilder.setOptionalCode(optionalCode);
					}
				}
			}

			data = webDataBuilder.createPayload(cmdMsg, sendId, body);

			// An empty payload sends nothing and records no pending id.
			if (data == null || data.length() == 0) {
				return;
			}

		} else {

			// ===== TextView 처리 =====
			if (sendId) {
				textDataBuilder.setToken(ts);

				if (cmdMsg == RequestType.AUTH_TEXT) {

					if (!StringUtils.isEmpty(optionalIdValue)) {
						textDataBuilder.setOptionalId(optionalIdValue);
					}

					if (!StringUtils.isEmpty(optionalCode)) {
						textDataBuilder.setOptionalCode(optionalCode);
					}
				}
			}

			data = textDataBuilder.createPayload(cmdMsg, sendId, body);

			if (data == null || data.length() == 0) {
				DebugLog.debug(
						StringDecoder.decode(""),
						StringDecoder.decode("")
				);
				return;
			}
		}

		// ===== 전송 처리 =====
		try {
			if (sendId) {
				pendingIds.addElement(ts);
			}

			byte[] bytes = data.getBytes(StringDecoder.decode(""));

			outputStream.write(bytes);
			outputStream.flush();

		} catch (final UnsupportedEncodingException e) {
			DebugLog.debug(
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);
			DebugLog.printStack(e);

		} catch (IOException ex) {
			DebugLog.debug(
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);

			DebugLog.printStack(ex);
			reconnectOnFailure();

		} catch (Exception e) {
			DebugLog.debug(
					StringDecoder.decode(""),
					StringDecoder.decode("")
			);
			DebugLog.printStack(e);

			closeForRetry();
		}
	}
	/**
	 * Only sets the flag; the socket stays open, so the read loop notices it only when it returns
	 * to its outer check, for example after a read timeout.
	 */
	public void cancel() {
		this.cancelled = true;
	}
	/**
	 * Blocking session loop, run by closeAndReset on the executor thread. From CONNECTING it first
	 * retries tryConnect up to networkRetryCount times, with retryIntervalMs between tries. Each
	 * outer pass then sends AUTH, RETRY or the closing KEEPALIVE as the state requires and reads
	 * until end of stream or an exception. The catch blocks handle timeouts and I/O errors, adjust
	 * the state and continue.
	 */
	public void runReadLoop() {
		if (this.state == ConnectionState.CONNECTING) {
			this.retryCount = 0;

			// tryConnect(false) skips the buffer reset and the extra sleep because nothing has
			// been read yet.
			while (this.retryCount < networkRetryCount && !this.tryConnect(false)) {

				if (this.cancelled || ExecutorManager.getInstance().getExecutor().isShutdown()) {
					break;
				}

				try {
					Thread.sleep((long) this.retryIntervalMs);
				} catch (Exception e) {
					DebugLog.printStack(e);

					final String type = this.serviceType;

					if (StringDecoder.decode("").equalsIgnoreCase(type)) {
						FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), webPayload);
					} else {
						FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), textPayload);
					}
				}

				this.retryCount += 1;

				// the failed try left the state FAILED: the next try connects as the first one, so
				// its success sends AUTH
				if (this.retryCount < networkRetryCount) {
					this.state = ConnectionState.CONNECTING;
				}
			}

			DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.retryCount);

			// Reaching the limit reports failure; leaving the loop through cancel or an executor
			// shutdown reports nothing.
			if (this.retryCount == networkRetryCount) {
				final String type2 = this.serviceType;

				if (StringDecoder.decode("").equalsIgnoreCase(type2)) {
					FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), null, webPayload);

					onConnectFailed(errorText);
				} else {
					FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), null, textPayload);

					onConnectFailed(errorText);
				}
			}
		}

		while (true) {
			if (this.state == ConnectionState.DISCONNECTED || this.state == ConnectionState.FAILED || this.cancelled
					|| ExecutorManager.getInstance().getExecutor().isShutdown()) {
				return;
			}

			try {
				// An unconnected socket skips to the break after the try and ends the loop.
				if (this.socket.isConnected()) {

					// While CONNECTING, every outer pass, including the one after each read
					// timeout, sends a new AUTH with a new pending id; the timeout handler bounds
					// this with connectRetryCount.
					if (this.state == ConnectionState.CONNECTING) {
						final String type3 = this.serviceType;

						if (type3.equals(StringDecoder.decode(""))) {
							this.send(RequestType.AUTH);
						} else {
							this.send(RequestType.AUTH_TEXT);
						}
					}

					if (this.state == ConnectionState.RECONNECTING) {
						final String type4 = this.serviceType;

						if (type4.equals(StringDecoder.decode(""))) {
							this.send(RequestType.RETRY);
						} else {
							this.send(RequestType.RETRY_TEXT);
						}
					}

					// Sends, once, the closing KEEPALIVE that closeForRetry requested.
					if (this.state == ConnectionState.CLOSING && this.pendingActivate) {
						final String type5 = this.serviceType;

						if (type5.equals(StringDecoder.decode(""))) {
							this.send(RequestType.KEEPALIVE);
						} else {
							this.send(RequestType.KEEPALIVE_TEXT);
						}

						this.pendingActivate = false;
					}

					// Reads take at most 1024 bytes, which is why the frame parsers cap a single
					// append at 1024.
					final byte[] receiveBuffer = new byte[1024];

					int bytesRead = inputStream.read(receiveBuffer, 0, 1024);

					// Inner loop: -1 ends it, and 0 skips dispatch and reads again.
					while (bytesRead != -1) {
						if (bytesRead > 0) {
							DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + bytesRead);

							final byte[] readBuffer = new byte[bytesRead];

							System.arraycopy(receiveBuffer, 0, readBuffer, 0, bytesRead);

							if (serviceType.equals(StringDecoder.decode(""))) {
								this.onWebBytes(readBuffer);
							} else if (serviceType.equals(StringDecoder.decode(""))) {
								this.onTextBytes(readBuffer);
							}
						}

						// Further reads happen only while the socket is open and the state is not
						// DISCONNECTED, so a matching KEEPALIVE reply ends this loop after its
						// batch.
						if (!this.socket.isInputShutdown() && !this.socket.isClosed()) {
							if (this.state != ConnectionState.DISCONNECTED) {
								// While a batch is still marked as processing, this pass skips the
								// read.
								if (!this.processing) {
									DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

									bytesRead = this.inputStream.read(receiveBuffer, 0, 1024);

									final ConnectionState currentState = this.state;
									// End of stream on a live session leads to a reconnect;
									// bytesRead stays -1, so the outer pass then runs on the new
									// socket and sends RETRY.
									if (bytesRead == -1 && currentState != ConnectionState.DISCONNECTED) {
										DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

										this.reconnectOnFailure();
									}
								} else {
									bytesRead = 0;
								}
							} else {
								DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

								bytesRead = -1;
							}
						} else {
							DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.state.name());

							final ConnectionState currentState = this.state;

							// bytesRead 0 keeps the inner loop reading from the new socket; RETRY
							// is sent only when the inner loop ends and the outer pass runs.
							if (currentState != ConnectionState.DISCONNECTED) {
								DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

								this.reconnectOnFailure();

								bytesRead = 0;
							} else {
								DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

								bytesRead = -1;
							}
						}

						DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + bytesRead + StringDecoder.decode("") + this.state.name());
					}

					// A close started by an ACK or by closeForRetry becomes final once the stream
					// ends.
					if (this.state == ConnectionState.CLOSING) {
						this.state = ConnectionState.DISCONNECTED;
					}

					continue;
				}
			} catch (SocketTimeoutException e2) {
				DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + this.state.name());
				DebugLog.printStack(e2);

				// The call state is read for the session's number, falling back to the default
				// TelephonyManager.
				TelephonyManager telephonyManager = DeviceUtils.getTelephonyManagerForNumber(context, this.sessionId);

				if (telephonyManager == null) {
					telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
				}

				// 2 is TelephonyManager.CALL_STATE_OFFHOOK; when the phone is idle or ringing
				// there is no active call, so the session is closed.
				if (telephonyManager.getCallState() != 2) {
					DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

					final ConnectionState currentState2 = this.state;
					// Only the first such timeout starts the close; while CLOSING, later timeouts
					// just wait for the KEEPALIVE reply.
					if (currentState2 != ConnectionState.CLOSING) {

						// UI 스레드에서 통화를 종료한다.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								MultiSocketConnection.this.notifyDisconnectCall();
							}
						});

						// 현재 Socket Connection 상태를 지정한다.
						this.state = ConnectionState.CLOSING;

						// 종료용 Keepalive 메시지를 보낸다.
						final String type10 = this.serviceType;

						if (type10.equals(StringDecoder.decode(""))) {
							this.send(RequestType.KEEPALIVE);
						} else {
							this.send(RequestType.KEEPALIVE_TEXT);
						}
					}

					continue;
				}
				final ConnectionState currentState3 = this.state;
				// Still waiting for an AUTH or RETRY reply: each timeout uses up one of
				// connectRetryCount, and the request is resent at the top of the loop. With
				// connectRetryCount 2 and retryCount at 0, the third timeout gives up.
				if (currentState3 == ConnectionState.CONNECTING || currentState3 == ConnectionState.RECONNECTING) {
					if (this.retryCount < this.connectRetryCount) {
						this.retryCount += 1;
					} else {
						final String type6 = this.serviceType;

						if (type6.equals(StringDecoder.decode(""))) {
							FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), null, webPayload);
						} else {
							FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), null, textPayload);
						}

						this.state = ConnectionState.DISCONNECTED;
					}
				} else {
					final ConnectionState currentState4 = this.state;
					// Any other state counts as a missed heartbeat.
					if (currentState4 == ConnectionState.CLOSING || currentState4 == ConnectionState.DISCONNECTED) {
						this.state = ConnectionState.DISCONNECTED;
					} else {
						this.onKeepaliveTimeout();
					}
				}

				continue;
			} catch (IOException e3) {
				DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
				DebugLog.printStack(e3);

				// I/O errors on a live session lead to a reconnect; on a closing one they complete
				// the close.
				final ConnectionState currentState5 = this.state;

				if (currentState5 != ConnectionState.CLOSING && currentState5 != ConnectionState.DISCONNECTED) {
					this.reconnectOnFailure();
				} else {
					this.state = ConnectionState.DISCONNECTED;
				}

				continue;
			} catch (Exception e4) {
				DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
				DebugLog.printStack(e4);

				// Other errors only complete a pending close; otherwise the loop runs the same
				// pass again.
				if (this.state == ConnectionState.CLOSING)
					this.state = ConnectionState.DISCONNECTED;

				continue;
			}
			// Reached only when the socket is not connected.
			break;
		}

		return;
	}

	/**
	 * Records the listener, the context and the endpoint from the payload whose type matches
	 * svcType, then starts closeAndReset on the shared executor and returns without waiting. A
	 * null context only posts notifyDisconnect. The port falls back to 33100 when the payload's
	 * port string does not parse. If starting the task throws, failure feedback is sent and the
	 * shared executor is shut down.
	 */
	public void connect(SocketListener listener, Context context, Object payload, String svcType) {

		// 1. Context 없으면 연결 해제를 알리고 종료
		if (context == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MultiSocketConnection.this.notifyDisconnect();
				}
			});
			return;
		}

		this.context = context;
		this.listener = listener;

		// 2. 서비스 타입에 따라 payload 데이터 분기 처리
		final String type = svcType;

		// ===== WebView 타입 처리 =====
		if (StringDecoder.decode("").equalsIgnoreCase(type)) {

			// For this type, payload must be a WVPayloadData; the cast sits outside any try, so
			// another class throws ClassCastException to the caller.
			webPayload = (WVPayloadData)payload;

			// 포트 파싱 (문자열 → 정수 변환 실패 시 기본 포트)
			try {
				this.port = Integer.parseInt(webPayload.getPort());
			} catch (Exception e) {
				this.port = 33100;
			}

			// 호스트 / 기본 정보 세팅
			this.host = webPayload.getHost();
			this.mdn = webPayload.getMdn();
			this.sessionId = webPayload.getSessionId();
			this.clientId = webPayload.getClientId();
			this.serviceType = svcType;

			// 옵션 정보 설정
			if (!StringUtils.isEmpty(webPayload.getOptionalId())) {
				this.optionalIdValue = webPayload.getOptionalId();
			}

			if (!StringUtils.isEmpty(webPayload.getOptionalCode())) {
				this.optionalCode = webPayload.getOptionalCode();
			}

			// ===== TextView 타입 처리 =====
		} else if (StringDecoder.decode("").equalsIgnoreCase(type)) {

			textPayload = (TVPayloadData)payload;

			// 포트 파싱
			try {
				this.port = Integer.parseInt(textPayload.getPort());
			} catch (Exception e) {
				this.port = 33100;
			}

			// 호스트 / 기본 정보 세팅
			this.host = textPayload.getHost();
			this.mdn = textPayload.getMdn();
			this.sessionId = textPayload.getSessionId();
			this.clientId = textPayload.getClientId();
			this.serviceType = svcType;

			// 옵션 정보 설정
			if (!StringUtils.isEmpty(textPayload.getOptionalId())) {
				this.optionalIdValue = textPayload.getOptionalId();
			}

			if (!StringUtils.isEmpty(textPayload.getOptionalCode())) {
				this.optionalCode = textPayload.getOptionalCode();
			}
		}

		// 3. Executor를 이용해 실제 Connection 시작
		try {
			ExecutorManager manager = ExecutorManager.getInstance();

			// Executor가 종료 상태면 새로 생성
			if (manager != null) {
				manager.createExecutorIfNeeded();
			}

			if (manager != null) {
				// The task passes svcType, not serviceType, to closeAndReset for its final choice
				// of messageType.
				manager.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.closeAndReset(svcType);
					}
				});
			}

		} catch (Exception e) {

			// 4. 에러 발생 시 타입별 Feedback 전송
			final String type2 = this.serviceType;

			if (StringDecoder.decode("").equalsIgnoreCase(type2)) {
				FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), webPayload);
			} else {
				FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), textPayload);
			}

			// 로그 기록
			DebugLog.error(StringDecoder.decode(""), e.getMessage());

			// Executor 종료
			ExecutorManager.getInstance().shutdown();
		}
	}

	/**
	 * Starts an orderly close of a live session, and does nothing unless the socket is open and
	 * the state is ACTIVE. It posts a pending notice with messageType 3 or 2, sets CLOSING and
	 * pendingActivate so the read loop sends KEEPALIVE on its next outer pass, and asks the
	 * listener to end the call. The matching KEEPALIVE reply then sets DISCONNECTED.
	 */
	public void closeForRetry() {
		DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

		final Socket s = this.socket;

		if (s != null && !s.isInputShutdown() && !this.socket.isClosed() && this.state == ConnectionState.ACTIVE) {

			final String type2 = this.serviceType;

			if (type2.equals(StringDecoder.decode(""))) {
				messageType = 3;
			} else {
				messageType = 2;
			}

			if (this.serviceType != null) {

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MultiSocketConnection.this.notifyPending();
					}
				});
			}

			this.state = ConnectionState.CLOSING;
			this.pendingActivate = true;

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MultiSocketConnection.this.notifyDisconnectCall();
				}
			});
		}
	}
}
