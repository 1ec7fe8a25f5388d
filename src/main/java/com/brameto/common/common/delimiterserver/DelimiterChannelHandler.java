/*
 * Passes Netty upstream events on to a MessageProcessor. Each callback takes the channel from the
 * handler context and, when that channel is non-null, forwards the event together with it. When
 * the context has no channel, disconnect, idle and exception events close the event's own channel
 * instead, while connect, message and write-complete events are ignored. The processor is fixed at
 * construction.
 */
package com.brameto.common.common.delimiterserver;

import com.brameto.common.common.processor.MessageProcessor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

/**
 * channel 消息处理handler
 *
 */
public class DelimiterChannelHandler extends IdleStateAwareChannelHandler {
    protected MessageProcessor messageProcessor;

    public DelimiterChannelHandler(MessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onChannelConnected(connection);
        }
    }

    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onChannelDisconnected(connection);
        } else {
            e.getChannel().close();
        }
    }

    /**
     * IdleStateAwareChannelHandler calls this when an IdleStateEvent arrives, and the event
     * reaches the processor unchanged, idle state included.
     */
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onChannelIdle(connection, e);
        } else {
            e.getChannel().close();
        }
    }

    /**
     * The processor receives only the exception's cause, not the event that carried it.
     */
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onExceptionCaught(connection, e.getCause());
        } else {
            e.getChannel().close();
        }
    }

    /**
     * In the delimiter pipeline the message is the byte array built by DelimiterReadBytesDecoder
     * from one '#'-terminated frame.
     */
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onMessageReceived(connection, e.getMessage());
        }
    }

    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        Channel connection = getChannel(ctx);
        if (connection != null) {
            messageProcessor.onWriteComplete(connection);
        }
    }

    /**
     * Every callback above resolves its channel here, so changing how a channel is found changes
     * all six event paths at once.
     */
    protected Channel getChannel(ChannelHandlerContext ctx) {
        Channel channel = ctx.getChannel();

        return channel;
    }
}
