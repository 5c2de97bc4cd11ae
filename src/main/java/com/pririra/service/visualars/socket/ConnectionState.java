package com.pririra.service.visualars.socket;

/**
 * 소켓 세션 상태
 */
public enum ConnectionState {
	CONNECTING,
	ACTIVE,
	RECONNECTING,
	CLOSING,
	DISCONNECTED,
	FAILED
}
