package com.brameto.common.log;

import org.apache.log4j.Logger;

/**
 * The log4j logger a LogTask writes to.
 */
public class Log4jLogger {
	/**
	 * Final, so a LogTask always writes to the logger it was given at construction.
	 */
	private final Logger logger;

	public Log4jLogger(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}
}
