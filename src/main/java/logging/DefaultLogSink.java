package logging;

import android.util.Log;

/**
 * android.util.Log 로 출력하는 기본 로그 출력 대상.<br>
 * A null message is written as "null", since Log refuses null messages.
 */
public class DefaultLogSink implements CallTransport {

    public DefaultLogSink() {
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Maps Logger's levels to Log priorities: 2 VERBOSE, 3 and 4 DEBUG, 5 INFO, 6 WARN, 7 ERROR.
     * Higher levels (Logger.DONTLOGGING) write nothing.
     */
    @Override
    public void write(int level, String tag, String msg) {
        int priority;
        if (level <= 2) {
            priority = Log.VERBOSE;
        } else if (level <= 4) {
            priority = Log.DEBUG;
        } else if (level == 5) {
            priority = Log.INFO;
        } else if (level == 6) {
            priority = Log.WARN;
        } else if (level == 7) {
            priority = Log.ERROR;
        } else {
            return;
        }

        Log.println(priority, tag, String.valueOf(msg));
    }
}
