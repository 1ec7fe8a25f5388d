package com.brameto.common.websocket;

import com.brameto.common.common.jsonserver.JsonServer;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * WebSocket server: the handler gets the handshake HttpRequest, then the WebSocket frames.
 */
public class WebSocketServer extends JsonServer {
	public WebSocketServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler) {
		super(address, port, ioThreads, eventThreads, ioHandler);
	}

	@Override
	protected ChannelPipelineFactory createPipelineFactory() {
		// Runs once per connection; the decoder and aggregator keep per-connection state, so new
		// instances are made each time.
		return () -> {
			ChannelPipeline pipeline = Channels.pipeline();
			pipeline.addLast("decoder", new HttpRequestDecoder());
			// Joins chunked content into one message of at most 65536 bytes; larger content raises
			// TooLongFrameException.
			pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
			pipeline.addLast("encoder", new HttpResponseEncoder());
			// Placed after the codecs, so decoding stays on the I/O threads and only the handler
			// runs on the event pool.
			if (eventExecutor != null) {
				pipeline.addLast("executor", new ExecutionHandler(eventExecutor));
			}
			pipeline.addLast("handler", ioHandler);
			return pipeline;
		};
	}
}
