/*
 * Accepts requests under the name Error and does nothing with them, sending no reply.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;

import org.jboss.netty.channel.Channel;

public class ErrorJsonService implements JsonService {
	public static final String NAME = "Error";

	@Override
	public void handleRequest(Channel connection, Object jsonData) {
	}

}
