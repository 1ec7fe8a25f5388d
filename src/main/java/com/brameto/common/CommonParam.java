package com.brameto.common;

import java.io.File;

/**
 * Settings shared by the framework: the log mode (0 debug, 1 verbose, 3 quiet) and the path separator.
 */
public class CommonParam {
	public static int LOG_MODE = 1;
	/**
	 * The separator of the running platform, e.g. "/" on Unix.
	 */
	public static String PATH_SEP = File.separator;
}
