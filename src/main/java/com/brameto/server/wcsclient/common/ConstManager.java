package com.brameto.server.wcsclient.common;

/**
 * Values of the const table columns.
 */
public class ConstManager {
	/**
	 * is_valid of a const row that is in use.
	 */
	public static final String CONST_VALUE_STATUS_VALID = "1";
}
