package logging;

/**
 * Logger 가 로그를 넘기는 출력 대상.
 */
public interface CallTransport {

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void warn(String tag, String msg);

    /**
     * level is one of Logger's levels (VERBOSE 2, DEBUG 4, INFO 5, WARN 6, ERROR 7).
     */
    void write(int level, String tag, String msg);
}
