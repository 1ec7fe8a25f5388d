/*
 * Forwards Netty channel events (connect, disconnect, idle, exception, message and write
 * completion) to a MessageProcessor, together with the channel taken from the handler context. For
 * disconnect, idle and exception events, a missing channel makes the handler close the event's own
 * channel instead. For the other events a missing channel is ignored. The same processor instance
 * receives events from every pipeline this handler is added to.
 */
package com.brameto.common.common.jsonserver;

import com.brameto.common.common.processor.MessageProcessor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class JsonChannelHandler extends IdleStateAwareChannelHandler {

	protected MessageProcessor messageProcessor;
	
	public JsonChannelHandler(
			MessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;
	}
	
	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		Channel connection = getChannel(ctx);
        if (connection != null) {
        	this.messageProcessor.onChannelConnected(connection);
		}
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    	Channel connection = getChannel(ctx);
		if (connection != null) {
			this.messageProcessor.onChannelDisconnected(connection);
		}
		else {
			e.getChannel().close();
		}
    }

    /**
     * Called only when an IdleStateHandler earlier in the pipeline emits idle events.
     */
    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
    	Channel connection = getChannel(ctx);
		if (connection != null) {
			this.messageProcessor.onChannelIdle(connection, e);
		}
		else {
			e.getChannel().close();
		}
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
    	Channel connection = getChannel(ctx);
		if (connection != null) {
			this.messageProcessor.onExceptionCaught(connection, e.getCause());
		}
		else {
			e.getChannel().close();
		}
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
    	Channel connection = getChannel(ctx);
        if (connection != null) {
        	// The message is passed on in whatever form earlier pipeline handlers decoded it, with
        	// no type check.
        	this.messageProcessor.onMessageReceived(connection, e.getMessage());
		}
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
    	Channel connection = getChannel(ctx);
        if (connection != null) {
        	this.messageProcessor.onWriteComplete(connection);
		}
    }

	protected Channel getChannel(ChannelHandlerContext ctx)
	{
		// This method is protected so subclasses can map a context to a channel differently; a
		// null return triggers the fallback branches above.
		Channel channel = ctx.getChannel();
		return channel;
	}

}
