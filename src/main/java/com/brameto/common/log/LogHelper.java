package com.brameto.common.log;

import com.brameto.common.CommonParam;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configures log4j from etc/&lt;configFile&gt;; the file refers to the three log files as
 * ${simba.verbose.log}, ${simba.access.log} and ${simba.error.log}.
 */
public class LogHelper {
	private static final Logger logger = Logger.getLogger(LogHelper.class);

	public static void configure(String configFile, String verboseLogPath, String accessLogPath,
			String errorLogPath) throws Exception {
		// The properties must be set before DOMConfigurator runs, because the XML configuration
		// reads them while it is parsed.
		System.setProperty("simba.verbose.log", verboseLogPath);
		System.setProperty("simba.access.log", accessLogPath);
		System.setProperty("simba.error.log", errorLogPath);
		DOMConfigurator.configure("etc" + CommonParam.PATH_SEP + configFile);
	}

	public static void error(String message) {
		logger.error(message);
	}
}
