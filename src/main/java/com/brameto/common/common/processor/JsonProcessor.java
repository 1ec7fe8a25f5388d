/*
 * Registers each new channel with the ChannelManager and passes every received message to the
 * RequestHandler as a byte array. It removes the channel on disconnect, or when an idle event
 * finds it already closed. Exceptions and write completions are ignored, and no message logging
 * occurs because the inherited hook is empty.
 */
package com.brameto.common.common.processor;

import com.brameto.common.common.ChannelManager;
import com.brameto.common.common.RequestHandler;
import com.brameto.common.log.LogUtil;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class JsonProcessor extends BaseProcessor {
    private final ChannelManager channelManager;
    private final RequestHandler serviceHandler;

    public JsonProcessor(final RequestHandler requestHandler, final ChannelManager chManager) {
        this.serviceHandler = requestHandler;
        this.channelManager = chManager;
    }

    @Override
    public void onChannelConnected(final Channel channel) throws Exception {
        addChannel(channel);
    }

    @Override
    public void onChannelDisconnected(final Channel channel) throws Exception {
        removeChannel(channel);
        logOnChannelDisconnected(channel);
    }

    @Override
    public void onChannelIdle(final Channel channel, final IdleStateEvent cause) throws Exception {
        // Idle timeouts close nothing; a channel that is still connected stays registered.
        if (!channel.isConnected()) {
            removeChannel(channel);
        }
    }

    @Override
    public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception {
    }

    @Override
    public void onMessageReceived(final Channel channel, Object message) throws Exception {
        // Messages that are not byte[] fail this cast with ClassCastException before reaching the
        // handler.
        final byte[] contentMsg = (byte[]) message;
        logOnMessageReceived(channel, contentMsg);
        serviceHandler.handleRequest(channel, contentMsg);
    }

    @Override
    public void onWriteComplete(final Channel channel) throws Exception {
    }

    @Override
    protected void addChannel(Channel channel) {
        channelManager.addChannel(channel);
        // Logged after the add, so the reported count is read with this channel already handed to
        // the manager.
        logOnChannelConnected(channel);
    }

    @Override
    protected void logOnChannelConnected(Channel channel) {
        LogUtil.LogDebug(LOG, "[JsonProcessor.logOnChannelConnected] Connection opened [" + channel.getRemoteAddress() + "], Current json services connection count is : " + String.valueOf(channelManager.getChannelCount()));
    }

    @Override
    protected void removeChannel(final Channel channel) {
        try {
            // The key is the channel id as a decimal string, so channel 7 is removed under "7".
            // Failures are logged and swallowed, so onChannelDisconnected still logs the
            // disconnect.
            String key = String.valueOf(channel.getId());
            channelManager.removeChannel(key);
        }
        catch (Exception ex) {
            LogUtil.LogError(LOG, "[JsonProcessor.removeChannel] Remove Json Service Channel Error -- Exception : " + ex.getMessage());
        }
    }
}
