/*
 * For each new channel, builds a Netty pipeline that cuts incoming bytes into frames ending in '#'
 * and passes each frame to DelimiterReadBytesDecoder. It also supports chunked writes, optionally
 * moves events onto the given executor, and ends in the shared handler. The same handler object is
 * added to every pipeline this factory creates, so it must cope with several channels at once.
 */
package com.brameto.common.delimiterserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class DelimiterPipelineFactory implements ChannelPipelineFactory {
	protected static final int MAX_FRAME_LENGTH = 65535;

	/**
	 * Returns a fresh buffer array on each call, so each decoder gets its own delimiter buffer.
	 */
	public static ChannelBuffer[] lineDelimiter() {
		return new ChannelBuffer[] { ChannelBuffers.wrappedBuffer(new byte[] {'#'}) };
	}

	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;

	public DelimiterPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();

        // This two-argument constructor strips the '#' from each frame. Input that grows past
        // 65535 bytes without a '#' makes the decoder raise TooLongFrameException.
        pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, lineDelimiter()));
		pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
		// With a null executor the handler runs on the I/O thread; otherwise ExecutionHandler
		// passes upstream events to the pool.
		if (executor != null) {
			pipeline.addLast("executor", new ExecutionHandler(executor));
		}
		pipeline.addLast("handler", handler);

		return pipeline;
	}
}
