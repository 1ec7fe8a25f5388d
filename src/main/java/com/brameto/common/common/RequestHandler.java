/*
 * Declares one callback that takes a Netty channel and a message object.
 */
package com.brameto.common.common;

import org.jboss.netty.channel.Channel;

public interface RequestHandler
{
	public abstract void handleRequest(Channel channel,
			Object message);
}
