/*
 * Netty 3 handler for a WebSocket server endpoint. An HTTP request triggers a handshake, and the
 * handshaker is stored as the context attachment. A later close frame is answered through that
 * stored handshaker, and other frames go to the MessageProcessor. Channel open, close and
 * exception events are also reported to the processor. A close frame that arrives before a
 * successful handshake finds no attachment and is ignored.
 */
package com.brameto.common.websocket;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.common.processor.MessageProcessor;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;

public class WebSocketChannelHandler extends IdleStateAwareChannelHandler {

	protected static final Logger logger = Logger.getLogger(WebSocketChannelHandler.class);
	private static final String WEBSOCKET_PATH = "/websocket";

	private static String getWebSocketLocation(HttpRequest req) {
		return "ws://" + req.headers().get("HOST") + WEBSOCKET_PATH;
	}

	/**
	 * Receives connect, disconnect and exception callbacks and every non-close frame.
	 */
	private final MessageProcessor messageProcessor;

	public WebSocketChannelHandler(MessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;

	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// When no channel comes from the context, the event's own channel is closed instead of
		// notifying the processor.
		Channel connection = getChannel(ctx);
		if (connection != null) {
			messageProcessor.onChannelDisconnected(connection);
		} else {
			e.getChannel().close();
		}
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		Channel connection = getChannel(ctx);
		if (connection != null) {
			messageProcessor.onChannelConnected(connection);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		// The channel is closed on both branches, after the processor is notified. Any failure
		// here, including one from the processor, is only handed to LoggerExecutor.
		try {
			Channel channel = getChannel(ctx);
			if (channel != null) {
				messageProcessor.onExceptionCaught(channel, e.getCause());
			} else {
				channel = e.getChannel();
			}
			channel.close();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "WebSocket exception : -- " + ex.getMessage(), 2));
		}
	}

	/**
	 * Only dispatches messages whose description carries a non-empty value after the colon inside the parentheses.
	 */
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		try {

			Object msg = e.getMessage();
			String receivedMsg = msg.toString();

			// Close frames skip the text check below, so a close request is handled whatever its
			// string form.
			if (msg instanceof CloseWebSocketFrame) {
				handleWebSocketFrame(ctx, (CloseWebSocketFrame) msg);
				return;
			}

			// Apart from close frames, the message's string form must hold parentheses around a
			// colon-separated pair; if either parenthesis or the colon is missing, substring or
			// the index throws and the message is only logged.
			receivedMsg = receivedMsg.substring(receivedMsg.indexOf('(') + 1, receivedMsg.indexOf(')'));
			// Example: a string form containing "(text: hi)" splits into "text" and " hi"; the
			// second part trims to "hi", so the message is dispatched. "(text:)" splits into one
			// element, because split drops trailing empties, so RealMsg[1] throws and the message
			// is only logged.
			String[] RealMsg = receivedMsg.split(":");

			if (!RealMsg[1].trim().equals("")) {
				if (msg instanceof HttpRequest) {
					handleHttpRequest(ctx, (HttpRequest) msg);
				} else if (msg instanceof WebSocketFrame) {
					handleWebSocketFrame(ctx, (WebSocketFrame) msg);
				}
			}

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "WebSocket Message received exception : -- " + ex.getMessage(), 2));
		}
	}

	/**
	 * Protected hook; every lifecycle method asks this for its channel, so a subclass can change
	 * where the channel comes from.
	 */
	protected Channel getChannel(ChannelHandlerContext ctx) {
		Channel channel = ctx.getChannel();
		return channel;
	}

	private void handleHttpRequest(ChannelHandlerContext ctx, HttpRequest request) throws Exception {
		try {

			String webSocketLocation = getWebSocketLocation(request);
			// No subprotocols are offered (null), and the false disallows extensions.
			WebSocketServerHandshakerFactory wsHandshakerFactory = new WebSocketServerHandshakerFactory(webSocketLocation, null, false);

			WebSocketServerHandshaker handShaker = wsHandshakerFactory.newHandshaker(request);
			// A null handshaker means the client's WebSocket version is not supported; the factory
			// writes the matching HTTP response.
			if (handShaker == null) {
				wsHandshakerFactory.sendUnsupportedWebSocketVersionResponse(ctx.getChannel());
			} else {
				// 用CLIENT自带的属性进行handshaker
				handShaker.handshake(ctx.getChannel(), request).addListener(WebSocketServerHandshaker.HANDSHAKE_LISTENER);
				// Stored so that handleWebSocketFrame can find this handshaker when a close frame
				// arrives later on the same context.
				ctx.setAttachment(handShaker);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "WebSocket Handle Http Request received exception : -- " + ex.getMessage(), 3));
		}
	}

	private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
		if (frame instanceof CloseWebSocketFrame) {
			// 取CLIENT自带的属性进行handshaker
			WebSocketServerHandshaker handShaker = (WebSocketServerHandshaker) ctx.getAttachment();
			// No handshake was stored for this context, so there is nothing to close with and the
			// frame is dropped.
			if (handShaker == null) {
				return;
			}
			handShaker.close(ctx.getChannel(), (CloseWebSocketFrame) frame);
			return;
		}
		Channel channel = ctx.getChannel();
		try {
			// Processor failures are logged here and never reach Netty's exceptionCaught.
			messageProcessor.onMessageReceived(channel, frame);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "WebSocket Handle Web Socket Frame exception : -- " + e.getMessage(), 3));
		}
	}

}
