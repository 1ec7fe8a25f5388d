package com.brameto.common.frameserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

/**
 * Pipeline without a length prefix: each read is handed on as it arrives, and writes go out as
 * they are.
 */
public class ZeroBFramePipelineFactory implements ChannelPipelineFactory {
	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;

	public ZeroBFramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		// Order matters: upstream events pass bytesReadDecoder, then the executor, then the
		// handler; chunkedWriter handles outgoing writes.
		pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
		// With a null executor the handler runs on the I/O thread, so blocking there stalls other
		// connections.
		if (executor != null) {
			pipeline.addLast("executor", new ExecutionHandler(executor));
		}
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
