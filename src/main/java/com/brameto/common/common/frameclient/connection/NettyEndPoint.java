package com.brameto.common.common.frameclient.connection;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleState;

/**
 * Receives channel events from the Netty pipeline on behalf of one client connection.
 */
public interface NettyEndPoint {

    public void channelExceptionCaught(Channel channel, Throwable cause);

    /**
     * Fire idle state event for the given channel.
     * 
     * @param channel
     * @param idleState
     */
    public void channelIdleState(Channel channel, IdleState idleState);

    /**
     * Fire channel state changed event.
     * 
     * @param channelConnect
     * @param channel
     */
    public void channelStateChanged(String channelConnect, Channel channel);

    public void messageRecived(Channel channel, Object message);

    public void onChannelClosed(Channel channel);

    public void onChannelConnected(Channel channel);
}
