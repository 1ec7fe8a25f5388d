package com.brameto.common.httpserver;

import com.brameto.common.common.jsonserver.JsonChannelHandler;
import com.brameto.common.common.processor.MessageProcessor;

/**
 * Forwards the HTTP server's channel events to its processor.
 */
public class HttpChannelHandler extends JsonChannelHandler {
	/**
	 * All behaviour comes from JsonChannelHandler; this type only names the HTTP variant.
	 */
	public HttpChannelHandler(MessageProcessor messageProcessor) {
		super(messageProcessor);
	}
}
