/*
 * Creates threads, returned unstarted, that take the factory's name, which defaults to "Named
 * Thread " including its trailing space.
 */
package com.brameto.common.common.thread;

import java.util.concurrent.ThreadFactory;

/**
 * Threads factory that names the threads.
 */
public class NamedThreadFactory implements ThreadFactory {
	private static final String DEFAULT_THREAD_NAME = "Named Thread ";
	private final String threadName;

	public NamedThreadFactory() {
		this(DEFAULT_THREAD_NAME);
	}

	public NamedThreadFactory(final String threadName) {
		this.threadName = threadName;
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		final Thread threadToStart = new Thread(runnable);
		// No counter is appended, so every thread from one factory gets an identical name.
		threadToStart.setName(this.threadName);
		return threadToStart;
	}
}
