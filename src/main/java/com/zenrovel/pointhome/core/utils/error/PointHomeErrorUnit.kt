package com.zenrovel.pointhome.core.utils.error

/**
 * Error catalogue behind PointHomeError.of(failure): 503, other 4xx/5xx, no HTTP status, else.
 */
enum class PointHomeErrorUnit(val code: Int, val message: String) {
    IN_MAINTENANCE(503, "서비스 점검 중입니다."),
    SERVER_ERROR(500, "서버에 연결할 수 없습니다."),
    NETWORK_ERROR(0, "네트워크 연결을 확인해 주세요."),
    EXCEPTION(-1, "알 수 없는 오류가 발생했습니다.")
}
