package com.brameto.common.frameserver;

import com.brameto.common.common.frameserver.FrameServer;

import org.jboss.netty.channel.ChannelUpstreamHandler;

/**
 * Frame server whose frames carry a 2-byte length prefix.
 */
public class TwoBFrameServer extends FrameServer {
	/**
	 * With no overrides, FrameServer's own pipeline factory is used unchanged.
	 */
	public TwoBFrameServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler) {
		super(address, port, ioThreads, eventThreads, ioHandler);
	}
}
