package com.brameto.common.httpserver;

import com.brameto.common.common.httpserver.netty.HttpPipelineFactory;
import com.brameto.common.common.jsonserver.JsonServer;

import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;

/**
 * HTTP server: the handler gets each decoded HttpRequest.
 */
public class HttpServer extends JsonServer {
	public HttpServer(String address, int port, int ioThreads, int eventThreads, ChannelUpstreamHandler ioHandler) {
		super(address, port, ioThreads, eventThreads, ioHandler);
	}

	@Override
	protected ChannelPipelineFactory createPipelineFactory() {
		// Only the pipeline differs from JsonServer; ports, threads and executors are set up by
		// the superclass.
		return new HttpPipelineFactory(eventExecutor, ioHandler);
	}
}
