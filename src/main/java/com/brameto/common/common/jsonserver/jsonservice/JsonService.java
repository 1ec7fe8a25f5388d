package com.brameto.common.common.jsonserver.jsonservice;

import org.jboss.netty.channel.Channel;

/**
 * Handles one JSON request; content is the parsed request object.
 */
public interface JsonService {
	void handleRequest(Channel channel, Object content);
}
