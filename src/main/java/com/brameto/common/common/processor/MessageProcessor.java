package com.brameto.common.common.processor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

/**
 * Netty specific listener responsible for managing the channel groups and routing the inbound messages to the proper
 * request handlers.
 */
public interface MessageProcessor {
	/**
	 * Implementations are expected to register the channel here; each processor decides whether it
	 * tracks channels.
	 */
	public void onChannelConnected(final Channel channel) throws Exception;

	public void onChannelDisconnected(final Channel channel) throws Exception;

	public void onChannelIdle(final Channel channel, final IdleStateEvent e) throws Exception;

	public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception;

	/**
	 * The message type depends on the pipeline decoder: byte[] for the framed processors,
	 * HttpRequest for HTTP.
	 */
	public void onMessageReceived(final Channel paramChannel, final Object paramObject) throws Exception;

	public void onWriteComplete(final Channel paramChannel) throws Exception;
}
