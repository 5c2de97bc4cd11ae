package com.pririra.launcher;

/**
 * 런처가 서버에 요청하는 종류
 */
public enum LauncherServiceType {
    REGISTRATION,
    ACK,
    ACK_ONLY,
    SERVICE,
    DELETE,
    DELETE_ONLY,
    SVCAGREE,
    FEEDBACK
}
