package com.brameto.common.log;

import org.apache.log4j.Logger;

/**
 * Writes a message to a log4j logger at the named level.
 */
public class LogUtil {
	/**
	 * Each call is still filtered by the level configured for that logger in log4j.
	 */
	public static void LogDebug(Logger logger, String message) {
		logger.debug(message);
	}

	public static void LogError(Logger logger, String message) {
		logger.error(message);
	}

	public static void LogInfo(Logger logger, String message) {
		logger.info(message);
	}
}
