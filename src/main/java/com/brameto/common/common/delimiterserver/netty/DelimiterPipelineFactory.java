/*
 * Builds a fresh pipeline for each accepted channel. The pipeline splits input on '#', turns each
 * frame into a byte array, supports chunked writes, optionally hands events to an executor, and
 * finally calls the shared handler.
 */
package com.brameto.common.common.delimiterserver.netty;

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

/**
 * 分隔符消息处理 pipline： 按分隔符进行消息的解读
 * 
 *
 */
public class DelimiterPipelineFactory implements ChannelPipelineFactory {
	/**
	 * The frame decoder discards frames longer than 1024 bytes and reports them with a
	 * TooLongFrameException.
	 */
	protected static final int MAX_FRAME_LENGTH = 1024;

	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;

	/**
	 * 消息分隔符 "#"
	 * 
	 * @return 分隔符数组
	 */
	public static ChannelBuffer[] lineDelimiter() {
		return new ChannelBuffer[] { ChannelBuffers.wrappedBuffer(new byte[] {
				'#'
		}) };
	}

	public DelimiterPipelineFactory(ExecutorService executor,
			ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();

		// The delimiter is stripped from each frame, so "ab#cd#" yields the frames "ab" and "cd".
		pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(
				MAX_FRAME_LENGTH, lineDelimiter()));
		pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

		if (this.executor != null) {
			// This sits after the decoders, so decoding stays on the I/O thread and only the final
			// handler runs on the executor.
			pipeline.addLast("executor", new ExecutionHandler(this.executor));
		}

		pipeline.addLast("handler", this.handler);

		return pipeline;
	}
}
