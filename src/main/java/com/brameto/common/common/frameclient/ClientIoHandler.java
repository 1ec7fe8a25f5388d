/*
 * Netty upstream handler that routes each channel event to the NettyConnection stored as that
 * channel's attachment. Connect, disconnect, idle, exception and message events each look up the
 * attachment and return quietly if none is set. Otherwise they forward the event to the matching
 * connection method. Exceptions thrown while forwarding are caught and never reach the Netty
 * pipeline; only the message path logs them. Write completions are ignored.
 */
package com.brameto.common.common.frameclient;

import com.brameto.common.common.frameclient.connection.NettyConnection;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class ClientIoHandler extends IdleStateAwareChannelHandler {

    protected static final Logger logger = Logger.getLogger(ClientIoHandler.class);

    /**
     * State codes passed to NettyConnection.channelStateChanged: "0" on connect, "1" on
     * disconnect.
     */
    public static final String CHANNEL_CONNECT = "0";

    public static final String CHANNEL_DISCONNECT = "1";

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {

        Channel channel = ctx.getChannel();
        try {
            // The cast expects the attachment to be a NettyConnection; any other type raises
            // ClassCastException, which the empty catch absorbs.
            NettyConnection connection = (NettyConnection) (channel
                    .getAttachment());

            if (connection == null) {
                return;
            }

            // The connection receives the channel through onChannelConnected before
            // channelStateChanged reports CHANNEL_CONNECT.
            connection.onChannelConnected(channel);

            connection.channelStateChanged(CHANNEL_CONNECT, channel);

        } catch (Exception ex) {

        }
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {

        Channel channel = ctx.getChannel();

        try {
            NettyConnection connection = (NettyConnection) (channel
                    .getAttachment());
            if (connection == null) {
                return;
            }

            // Disconnect only reports the state change; unlike connect, there is no separate
            // channel callback.
            connection.channelStateChanged(CHANNEL_DISCONNECT, channel);
        } catch (Exception ex) {

        }
    }

    /**
     * Fires only if an IdleStateHandler earlier in the pipeline emits idle events; the pipeline
     * factories here add none.
     */
    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
            throws Exception {

        IdleState state = e.getState();
        Channel channel = ctx.getChannel();
        try {
            NettyConnection connection = (NettyConnection) (channel
                    .getAttachment());

            if (connection == null) {
                return;
            }

            connection.channelIdleState(channel, state);

        } catch (Exception ex) {

        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
            throws Exception {

        Throwable cause = e.getCause();
        Channel channel = ctx.getChannel();
        try {
            NettyConnection connection = (NettyConnection) (channel
                    .getAttachment());

            if (connection == null) {
                return;
            }

            connection.channelExceptionCaught(channel, cause);

        } catch (Exception ex) {

        }

    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

        try {
            Object message = e.getMessage();
            Channel ch = ctx.getChannel();
            NettyConnection connection = (NettyConnection) (ch
                    .getAttachment());

            if (connection == null) {
                return;
            }

            // With the frame pipelines, the message is the byte array built by
            // FrameReadBytesDecoder.
            connection.messageRecived(ch, message);

        } catch (Exception ex) {
            // This is the only handler method that logs a caught exception; the others drop
            // failures silently.
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx,
                              WriteCompletionEvent e) throws Exception {
    }

}
