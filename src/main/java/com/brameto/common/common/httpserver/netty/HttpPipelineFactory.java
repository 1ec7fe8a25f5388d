/*
 * Builds a new Netty pipeline for each accepted HTTP connection: request decoding, response
 * encoding, an optional hop onto a thread pool, then the application handler.
 */
package com.brameto.common.common.httpserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;

public class HttpPipelineFactory implements ChannelPipelineFactory {

	protected final ExecutorService executor;

	protected final ChannelUpstreamHandler handler;

	public HttpPipelineFactory(final ExecutorService executor, final ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		final ChannelPipeline pipeline = Channels.pipeline();
		// Size limits are 4096 bytes for the request line, 8192 bytes for the headers, and
		// 100000000 bytes per chunk.
		pipeline.addLast("decoders", new HttpRequestDecoder(4096, 8192, 100000000));
		pipeline.addLast("encoder", new HttpResponseEncoder());

		// Putting the ExecutionHandler ahead of the handler moves handler work off the I/O
		// threads; with a null executor the handler runs on those threads.
		if (this.executor != null) {
			pipeline.addLast("executor", new ExecutionHandler(this.executor));
		}
		
		if (handler != null) {
			pipeline.addLast("handler", handler);
		}
		
		return pipeline;
	}
}
