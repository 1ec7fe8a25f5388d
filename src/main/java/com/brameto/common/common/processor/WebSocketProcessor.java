package com.brameto.common.common.processor;

import com.brameto.common.common.ChannelManager;
import com.brameto.common.common.RequestHandler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

/**
 * Processor of the WebSocket server: registers each channel and hands every frame to the service
 * handler.
 */
public class WebSocketProcessor extends BaseProcessor {
	private final ChannelManager channelManager;
	private final RequestHandler serviceHandler;

	public WebSocketProcessor(final RequestHandler requestHandler, final ChannelManager chManager) {
		this.serviceHandler = requestHandler;
		this.channelManager = chManager;
	}

	@Override
	public void onChannelConnected(final Channel channel) throws Exception {
		addChannel(channel);
	}

	@Override
	public void onChannelDisconnected(final Channel channel) throws Exception {
		removeChannel(channel);
		logOnChannelDisconnected(channel);
	}

	@Override
	public void onChannelIdle(final Channel channel, final IdleStateEvent e) throws Exception {
		if (!channel.isConnected()) {
			removeChannel(channel);
		}
	}

	@Override
	public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception {
		logOnExceptionCaught(channel, cause);
	}

	@Override
	public void onMessageReceived(final Channel channel, final Object message) throws Exception {
		serviceHandler.handleRequest(channel, message);
	}

	@Override
	public void onWriteComplete(final Channel channel) throws Exception {
	}

	@Override
	protected void addChannel(final Channel channel) {
		channelManager.addChannel(channel);
	}

	@Override
	protected void removeChannel(final Channel channel) {
		channelManager.removeChannel(String.valueOf(channel.getId()));
	}
}
