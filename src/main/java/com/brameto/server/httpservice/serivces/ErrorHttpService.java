package com.brameto.server.httpservice.serivces;

import com.brameto.common.common.httpserver.httpservice.HttpService;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Fallback service for requests that failed to be parsed.
 * 
 * 
 */
public class ErrorHttpService implements HttpService {

	// service name
	public final static String NAME = "ErrorHttpService";

	@Override
	public void handleRequest(final Channel channel, final Object content, final HttpRequest request) {
		// failed requests are ignored
	}
}
