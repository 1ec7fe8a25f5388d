package com.brameto.common.common.frameserver.netty;

import com.brameto.common.frameserver.netty.TwoBFramePipelineFactory;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelUpstreamHandler;

/**
 * The frame server's framing: a 2-byte length prefix in both directions.
 */
public class FramePipelineFactory extends TwoBFramePipelineFactory {
	/**
	 * Adds no behaviour of its own. The executor and handler are passed through unchanged.
	 */
	public FramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		super(executor, handler);
	}
}
