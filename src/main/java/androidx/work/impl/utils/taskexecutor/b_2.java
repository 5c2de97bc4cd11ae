package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.k;

import java.util.concurrent.Executor;

/**
 * A {@link a_2} implementation that posts to the main thread and runs background work through {@link k}.
 *
 */

public class b_2 implements a_2 {

    /**
     * Runnables given to the main-thread executor or to c() are posted to this Handler, so they
     * run on the main Looper in post order.
     */
    private final Handler b = new Handler(Looper.getMainLooper());
    private final Executor c = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            c(runnable);
        }
    };
    private final k a;

    public b_2(Executor executor) {
        // Background work is wrapped in k; b() and getBackgroundExecutor() both go through this
        // same instance.
        a = new k(executor);
    }

    @Override
    public Executor a() {
        return c;
    }

    @Override
    public void b(Runnable runnable) {
        a.execute(runnable);
    }

    /**
     * Schedule a {@link Runnable} to be run on the main {@link Looper}.
     *
     * @param runnable the runnable to execute
     */
    public void c(Runnable runnable) {
        b.post(runnable);
    }

    @Override
    public k getBackgroundExecutor() {
        return a;
    }
}
