package com.brameto.common.log;

/**
 * One log line written off the caller's thread. Level 1 is a debug trace, 2 an error and 3 a notice.
 */
public class LogTask implements Runnable {
	private final Log4jLogger logger;
	private final String message;
	private final int level;

	public LogTask(Log4jLogger logger, String message, int level) {
		this.logger = logger;
		this.message = message;
		this.level = level;
	}

	@Override
	public void run() {
		// Any level other than 2 or 3, such as 0 or 1, is written at debug level.
		if (level == 2) {
			LogUtil.LogError(logger.getLogger(), message);
		} else if (level == 3) {
			LogUtil.LogInfo(logger.getLogger(), message);
		} else {
			LogUtil.LogDebug(logger.getLogger(), message);
		}
	}
}
