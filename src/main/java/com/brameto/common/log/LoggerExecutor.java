package com.brameto.common.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes LogTasks in order on one daemon thread.
 */
public class LoggerExecutor {
	private static final LoggerExecutor instance = new LoggerExecutor();

	public static LoggerExecutor getInstance() {
		return instance;
	}

	/**
	 * A daemon thread, so log tasks still queued when the JVM exits are never written.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Logger-Executor");
		thread.setDaemon(true);
		return thread;
	});

	public void execute(LogTask task) {
		executor.execute(task);
	}
}
