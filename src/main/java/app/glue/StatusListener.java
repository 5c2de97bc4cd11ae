package app.glue;

/**
 * NFC 결제 상태 변경 리스너
 */
public interface StatusListener {
    void onStatusChange(int statusCode);
}
