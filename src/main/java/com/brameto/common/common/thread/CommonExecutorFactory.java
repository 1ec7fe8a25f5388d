package com.brameto.common.common.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Factory class to create thread pools.
 */
public class CommonExecutorFactory {
	/**
	 * Create a fixed sized thread pool that uses the given queue.
	 * @param nThreads No. of threads
	 * @param threadFactory Factory instance that creates threads as needed
	 * @param queue Task queue
	 * @return The newly created thread pool
	 */
	public static ExecutorService newFixedThreadPool(final int nThreads, final ThreadFactory threadFactory, final BlockingQueue<Runnable> queue) {
		// Core and maximum sizes are equal, so the pool never grows past nThreads and the zero
		// keep-alive has no effect; with a bounded queue, tasks beyond capacity are rejected.
		return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);
	}
}
