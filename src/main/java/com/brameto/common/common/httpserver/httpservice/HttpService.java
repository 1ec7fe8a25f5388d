/*
 * Callback that a service implements to answer one decoded HTTP request on a channel.
 */
package com.brameto.common.common.httpserver.httpservice;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;

public interface HttpService {
	void handleRequest(Channel channel, Object uri, HttpRequest httpRequest);
}
