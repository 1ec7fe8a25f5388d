/*
 * Callbacks NettyConnection uses to report received messages, opened or closed connections, failed
 * connects and newly connected channels.
 */
package com.brameto.common.common.frameclient.connection;

import org.jboss.netty.channel.Channel;

public interface NettyEventHandler {

    public void messageReceived(Channel channel, Object message);

    public void onChannelClosed(Channel channel);

    public void onChannelConnected(Channel channel);

    public void onConnectFailed();

    public void onConnectionClosed();

    public void onConnectionOpen();

}
