/*
 * Registers each new channel with the shared ChannelManager and hands every received message to
 * the RequestHandler as a byte array. It drops the channel from the manager on disconnect, or when
 * an idle event finds it already closed. Exceptions and write completions are ignored, and message
 * logging falls through to the empty base hook.
 */
package com.brameto.common.common.processor;

import com.brameto.common.common.ChannelManager;
import com.brameto.common.common.RequestHandler;
import com.brameto.common.log.LogUtil;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class DelimiterProcessor extends BaseProcessor {
    private final ChannelManager channelManager;
    private final RequestHandler serviceHandler;

    public DelimiterProcessor(final RequestHandler requestHandler, final ChannelManager chManager) {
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
        // An idle channel that is still connected stays registered; only a closed one is removed
        // here.
        if (!channel.isConnected()) {
            removeChannel(channel);
        }
    }

    @Override
    public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception {
    }

    @Override
    public void onMessageReceived(final Channel channel, Object message) throws Exception {
        // The cast throws ClassCastException for anything but byte[], so frames must already be
        // decoded to byte arrays before they reach this processor.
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
        // Logging runs after the add, so the count it reports is read with this channel already
        // handed to the manager.
        logOnChannelConnected(channel);
    }

    @Override
    protected void logOnChannelConnected(Channel channel) {
        LogUtil.LogDebug(LOG, "[DelimiterProcessor.logOnChannelConnected] Connection opened [" + channel.getRemoteAddress() + "], Current delimiter connection count is : " + String.valueOf(channelManager.getChannelCount()));
    }

    @Override
    protected void removeChannel(final Channel channel) {
        try {
            // Channels are keyed by their id as a decimal string, so id 42 is removed under "42".
            // Errors are logged, not rethrown, so onChannelDisconnected still reaches its log
            // call.
            String key = String.valueOf(channel.getId());
            channelManager.removeChannel(key);
        }
        catch (Exception ex) {
            LogUtil.LogError(LOG, "[JsonProcessor.removeChannel] Remove Json Service Channel Error -- Exception : " + ex.getMessage());
        }
    }
}
