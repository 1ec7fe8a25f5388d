/*
 * For each new client channel, builds a Netty pipeline that splits incoming bytes on '#', decodes
 * each frame with DelimiterReadBytesDecoder, and allows chunked writes. When an executor is given,
 * events are moved onto it before they reach the handler. The same handler instance ends every
 * pipeline this factory creates.
 */
package com.brameto.common.frameclient.connection;

import com.brameto.common.delimiterserver.netty.DelimiterReadBytesDecoder;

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

public class EnderPipelineFactory implements ChannelPipelineFactory {
	/**
	 * Equals 102400 bytes, a larger limit than the 65535 used by DelimiterPipelineFactory.
	 */
	protected static final int MAX_FRAME_LENGTH = 100*1024;

	public static ChannelBuffer[] channelDelimiter() {
		return new ChannelBuffer[] { ChannelBuffers.wrappedBuffer(new byte[] {'#'}) };
	}

	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;

	public EnderPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();

        // The true argument strips the '#' delimiter, so DelimiterReadBytesDecoder receives only
        // the payload. A frame that exceeds the limit without a delimiter raises
        // TooLongFrameException.
        pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, true, channelDelimiter()));
		pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
		// A null executor leaves the handler running on the I/O thread.
		if (executor != null) {
			pipeline.addLast("executor", new ExecutionHandler(executor));
		}
		pipeline.addLast("handler", handler);

		return pipeline;
	}
}
