/*
 * Netty 3 upstream handler that forwards each channel event to a MessageProcessor. getChannel
 * resolves the channel for every event and is the override point: when it yields null, disconnect,
 * idle and exception events close the event's channel, while connect, message and write-complete
 * events are ignored. IdleStateAwareChannelHandler routes IdleStateEvents to channelIdle, which
 * needs an IdleStateHandler earlier in the pipeline to produce them.
 */
package com.brameto.common.common.frameserver;

import com.brameto.common.common.processor.MessageProcessor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class FrameChannelHandler extends IdleStateAwareChannelHandler {
    protected MessageProcessor messageProcessor;

    public FrameChannelHandler(MessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            messageProcessor.onChannelConnected(connection);
        }
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            messageProcessor.onChannelDisconnected(connection);
        } else {
            // Closes the raw channel so one that getChannel does not resolve is not left open.
            e.getChannel().close();
        }
    }

    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            messageProcessor.onChannelIdle(connection, e);
        } else {
            e.getChannel().close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            // Only the cause is passed on; without a call to super the event does not travel on to
            // later handlers.
            messageProcessor.onExceptionCaught(connection, e.getCause());
        } else {
            e.getChannel().close();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            // The message goes to the processor only; later handlers in the pipeline do not see
            // it.
            messageProcessor.onMessageReceived(connection, e.getMessage());
        }
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        Channel connection = getChannel(ctx);

        if (connection != null) {
            messageProcessor.onWriteComplete(connection);
        }
    }

    /**
     * Returns the context's channel; subclasses override it to map or filter, and a null result
     * takes the close-or-ignore branches above.
     */
    protected Channel getChannel(ChannelHandlerContext ctx) {
        Channel channel = ctx.getChannel();

        return channel;
    }
}
