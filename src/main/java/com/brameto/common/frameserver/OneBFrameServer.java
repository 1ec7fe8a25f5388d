package com.brameto.common.frameserver;

import com.brameto.common.common.frameserver.FrameServer;
import com.brameto.common.frameserver.netty.OneBFramePipelineFactory;

import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;

/**
 * Frame server whose frames carry a 1-byte length prefix.
 */
public class OneBFrameServer extends FrameServer {
	/**
	 * Every setting goes to FrameServer; only the pipeline factory differs.
	 */
	public OneBFrameServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler) {
		super(address, port, ioThreads, eventThreads, ioHandler);
	}

	@Override
	protected ChannelPipelineFactory createPipelineFactory() {
		// Passes the executor and handler prepared by FrameServer into the pipeline.
		return new OneBFramePipelineFactory(eventExecutor, ioHandler);
	}
}
