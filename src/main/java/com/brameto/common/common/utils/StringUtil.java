package com.brameto.common.common.utils;

/**
 * String helpers of the framework.
 */
public class StringUtil {
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	/**
	 * Upper-case hex pairs separated by spaces, e.g. "01 02 0A".
	 */
	public static String byteToHexString(byte[] content) {
		StringBuilder builder = new StringBuilder();
		for (byte b : content) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(String.format("%02X", b & 0xFF));
		}
		return builder.toString();
	}

	/**
	 * Left-pads the value with zeros to the given length.
	 */
	public static String formatZero(String value, int length) {
		StringBuilder builder = new StringBuilder(value == null ? "" : value);
		while (builder.length() < length) {
			builder.insert(0, '0');
		}
		return builder.toString();
	}
}
