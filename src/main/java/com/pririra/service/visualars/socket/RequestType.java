package com.pririra.service.visualars.socket;

/**
 * 소켓 메시지 명령 (WebView / TextView)
 */
public enum RequestType {
	AUTH,
	UPDATE,
	KEEPALIVE,
	RECONNECT,
	RETRY,
	ACK,
	SEND_STATUS,
	ACTIVATE,
	AUTH_TEXT,
	UPDATE_TEXT,
	KEEPALIVE_TEXT,
	RECONNECT_TEXT,
	RETRY_TEXT,
	ACK_TEXT,
	STATUS_TEXT,
	STATUS,
	UNKNOWN
}
