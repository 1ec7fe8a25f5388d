/*
 * The success method always gives code 200, and error without a code gives 500. Because the class
 * is a HashMap, code and msg are plain map keys, so callers can put more keys beside them.
 */
package com.brameto.server.httpServer.domain;

import java.util.HashMap;

/**
 * Reply body of the HTTP routes: {"code":..,"msg":..}, code 200 on success.
 */
public class AjaxResult extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public static final String CODE_TAG = "code";
	public static final String MSG_TAG = "msg";

	public AjaxResult(int code, String msg) {
		put(CODE_TAG, code);
		put(MSG_TAG, msg);
	}

	public static AjaxResult success(String msg) {
		return new AjaxResult(200, msg);
	}

	public static AjaxResult error(String msg) {
		return error(500, msg);
	}

	public static AjaxResult error(int code, String msg) {
		return new AjaxResult(code, msg);
	}
}
