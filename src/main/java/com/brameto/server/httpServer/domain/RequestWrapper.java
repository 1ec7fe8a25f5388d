package com.brameto.server.httpServer.domain;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/**
 * One routed HTTP request: the exchange, its body and the {param} values of its path.
 */
public class RequestWrapper {

	private final HttpExchange exchange;
	private final String body;
	private final Map<String, String> pathParams;

	/**
	 * Values are stored as given, with no null checks; only the body is exposed.
	 */
	public RequestWrapper(HttpExchange exchange, String body, Map<String, String> pathParams) {
		this.exchange = exchange;
		this.body = body;
		this.pathParams = pathParams;
	}

	public String getBody() {
		return body;
	}
}
