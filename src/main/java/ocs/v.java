package ocs;

/**
 * 숨겨진 문자열을 돌려주는 헬퍼 (app.glue.StringDecoder 와 같은 역할).
 * 인자를 그대로 돌려준다.
 */
public final class v {

    private v() {
    }

    public static String h(String value) {
        return value;
    }
}
