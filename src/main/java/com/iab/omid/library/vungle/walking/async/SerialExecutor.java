/*
 * Runs BaseAsyncTask objects one at a time, in the order they are given, on a one-thread pool.
 * execute queues a task and starts it if none is active. The finish callback of each task then
 * starts the next one.
 */
package com.iab.omid.library.vungle.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks one after another on a single-thread executor.
 */
public class SerialExecutor implements BaseAsyncTask.TaskListener {
    private final ArrayDeque<BaseAsyncTask> pending = new ArrayDeque();
    private BaseAsyncTask active = null;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue();
    private final ThreadPoolExecutor executor;

    public SerialExecutor() {
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.queue);
    }

    private void runNext() {
        this.active = (BaseAsyncTask)this.pending.poll();
        if (this.active != null) {
            this.active.start(this.executor);
        }

    }

    /**
     * The listener is set before queuing so that a finishing task calls onTaskFinished here. With
     * A running, B and C wait, and B starts when A finishes.
     */
    public void execute(BaseAsyncTask task) {
        task.setListener(this);
        this.pending.add(task);
        if (this.active == null) {
            this.runNext();
        }

    }

    @Override
    public void onTaskFinished(BaseAsyncTask task) {
        this.active = null;
        this.runNext();
    }
}
