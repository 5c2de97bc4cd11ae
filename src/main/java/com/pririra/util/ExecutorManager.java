/*
 * Holds one lazily built thread pool reached through the Singletons accessor.
 * createExecutorIfNeeded must run before getExecutor or shutdown, because the field starts null.
 * It also rebuilds the pool after a shutdown, so the manager can be reused.
 */
package com.pririra.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.glue.Singletons;

public class ExecutorManager {
	/** 작업 처리용 ExecutorService */
	private ExecutorService executor;

	public static ExecutorManager getInstance() {
		return Singletons.getExecutorManager();
	}

	public void shutdown() {
		if (executor.isShutdown())
			return;
		executor.shutdown();
		DebugLog.error(ocs.v.h(""),
				ocs.v.h(""));
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * Executor가 없거나 종료된 경우 새로 생성
	 */
	public void createExecutorIfNeeded() {
		if(executor == null) {
			// With four core threads and an unbounded queue, tasks wait in the queue once four
			// threads are busy instead of starting threads up to the maximum of eight.
			executor = new ThreadPoolExecutor(
					4, 8,
					1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>());
		} else if(executor.isShutdown()) {
			executor = new ThreadPoolExecutor(
					4, 8,
					1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<>());
		}
	}
}
