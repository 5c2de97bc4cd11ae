/*
 * Restores text with XOR, walking each string from its last character to its first and carrying a
 * 6-bit key between positions. decode uses only its input; decodeWithStack also folds in its
 * caller's class and method name, so the same input gives different output in different methods.
 * The output length always equals the input length.
 */
package app.glue;

public class StringDecoder {

    /**
     * 비트 처리 함수
     *
     * @param dest 해독할 문자열
     */
    public static String decodeWithStack(String dest) {
        CloneNotSupportedException cnse = new CloneNotSupportedException();
        // Element 1 of a fresh exception's stack trace is the method that called decodeWithStack.
        // Its class name followed by its method name forms the key, which is read cyclically from
        // its last character.
        String className = cnse.getStackTrace()[1].getClassName();
        String methodName = cnse.getStackTrace()[1].getMethodName();

        StringBuffer buffer = new StringBuffer();

        buffer.append(className).append(methodName);
        String injectString = buffer.toString();

        char result;

        int injectIdx = injectString.length() - 1;

        char[] temp = dest.toCharArray();
        char[] chars = new char[temp.length];

        char prevChar = 'X';
        char char0;

        for (int i = temp.length - 1; i >= 0; i--) {

            // 호출한 클래스명 + 메서드명을 키로 사용
            result = (char) (injectString.charAt(injectIdx));
            char0 = (char) (temp[i] ^ prevChar ^ result);
            chars[i] = char0;

            // 비트 처리 연산자
            prevChar = (char) ((prevChar ^ (result ^ i)) & (0x3f));
            injectIdx--;
            injectIdx = injectIdx < 0 ? injectString.length() - 1 : injectIdx;
        }
        return new String(chars);
    }

    /**
     * 비트 처리 함수
     */
    public static String decode(String dest) {
        char prevChar = 'X';
        char char1;
        char c1;

        char[] temp = dest.toCharArray();
        char[] chars = new char[temp.length];

        // Works in pairs from the end: the key derived at i is applied at j = i - 1. With an odd
        // length, index 0 is handled alone and the j < 0 check ends the loop.
        for (int i = temp.length - 1; i >= 0; i -= 2) {
            char1 = (char) (temp[i] ^ prevChar);
            c1 = (char) (i ^ prevChar);
            c1 = (char) (c1 & 0x3f);
            chars[i] = char1;
            int j = i - 1;
            if (j < 0) break;
            char1 = (char) (temp[j] ^ c1);
            char temp2 = (char) (j ^ c1);
            temp2 = (char) (temp2 & 0x3f);
            prevChar = temp2;
            chars[j] = char1;
        }
        return new String(chars);
    }

}
