package com.brameto.common.common.jsonserver.netty;

import com.brameto.common.common.frameclient.connection.FrameReadBytesDecoder;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * JSON messages framed by a 4-byte big-endian length prefix in both directions, the framing of
 * LenthClientPipelineFactory; the handler gets each message as a byte[].
 */
public class JsonPipelineFactory implements ChannelPipelineFactory {
	protected static final int MAX_FRAME_LENGTH = 65535 * 100;

	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;

	public JsonPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4));
		pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());
		pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
		if (executor != null) {
			pipeline.addLast("executor", new ExecutionHandler(executor));
		}
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
