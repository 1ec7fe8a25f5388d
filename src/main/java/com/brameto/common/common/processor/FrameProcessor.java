/*
 * Handles byte-frame connections. On connect it registers the channel, logs the connection count
 * and sends a fixed greeting. Each received frame is optionally logged as hex, then passed to the
 * RequestHandler. Disconnects remove the channel and idle events are only logged. Exceptions are
 * logged, and a non-IO exception also removes the channel once it is no longer connected.
 */
package com.brameto.common.common.processor;

import com.brameto.common.CommonParam;
import com.brameto.common.common.ChannelManager;
import com.brameto.common.common.RequestHandler;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class FrameProcessor extends BaseProcessor {
    private final ChannelManager channelManager;
    private final RequestHandler frameContentDecoder;
    /**
     * Starts empty, which logs every received frame until setLogHeaders supplies prefixes.
     */
    private List<String> logHeaders = new LinkedList<String>();

    public FrameProcessor(RequestHandler requestHandler, ChannelManager chManager) {
        this.frameContentDecoder = requestHandler;
        this.channelManager = chManager;
    }

    /**
     * Only received frames whose hex text starts with one of these headers are logged; an empty
     * list logs every frame.
     */
    public void setLogHeaders(List<String> logHeaders) {
        this.logHeaders = logHeaders;
    }

    @Override
    public void onChannelConnected(final Channel channel) throws Exception {
        // Registering first means the count logged next is read after this channel was handed to
        // the manager; the greeting is committed only after both steps.
        addChannel(channel);
        logOnChannelConnected(channel);
        String content = "Welcome to connect to the common";
        channelManager.commitResponse(channel,content.getBytes(),false);
    }

    @Override
    public void onChannelDisconnected(final Channel channel) throws Exception {
        removeChannel(channel);
        logOnChannelDisconnected(channel);
    }

    @Override
    public void onChannelIdle(final Channel channel, final IdleStateEvent e) throws Exception {
        logOnChannelIdel(channel, e);
    }

    @Override
    public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception {
        // IO exceptions are only logged, and not at all when LOG_MODE is 3; this branch leaves the
        // channel registered.
        if (cause instanceof IOException) {
            logOnIOExceptionCaught(channel, cause);
        }
        else {
            logOnExceptionCaught(channel, cause);
            // A channel that is still connected is kept registered after a non-IO exception.
            if (!channel.isConnected()) {
                removeChannel(channel);
            }
        }
    }

    @Override
    public void onMessageReceived(final Channel channel, final Object message) throws Exception {
        // Non-byte[] messages fail this cast before logging or dispatch. The handler receives the
        // original object, and nothing is dispatched when no handler was supplied.
        final byte[] contentMsg = (byte[]) message;
        logOnMessageReceived(channel, contentMsg);

        if (frameContentDecoder != null) {
            frameContentDecoder.handleRequest(channel, message);
        }
    }

    @Override
    public void onWriteComplete(final Channel channel) throws Exception {
    }

    @Override
    protected void addChannel(Channel channel) {
        channelManager.addChannel(channel);
    }

    @Override
    protected void logOnChannelConnected(Channel channel) {
        LogUtil.LogDebug(LOG, "[FrameProcessor.logOnChannelConnected] Connection opened [" + channel.getRemoteAddress() + "], Current frame content connection count is : " + String.valueOf(channelManager.getChannelCount()));
    }

    @Override
    protected void logOnMessageReceived(final Channel channel, final Object message) {
        try {
            if (CommonParam.LOG_MODE != 3) {
                final byte[] content = (byte[]) message;
                final String contentStr = StringUtil.byteToHexString(content);
                // Headers are matched against the hex text, so they must be written in the same
                // form that StringUtil.byteToHexString produces, and null entries never match. For
                // example, with headers ["7E01"], a frame whose hex text is "7E01A0" is logged and
                // "7E02A0" is not.
                if (logHeaders.isEmpty() || logHeaders.stream().anyMatch(h -> h != null && contentStr.startsWith(h)))
                LogUtil.LogDebug(LOG, "[FrameProcessor.logOnMessageReceived] Received from [ip:" + channel.getRemoteAddress() + "] -- " + contentStr);
            }
        }
        catch (Exception e) {
            // A failure while converting or filtering is logged here instead of propagating, so
            // the frame is still dispatched.
            LogUtil.LogError(LOG, "[FrameProcessor.logOnMessageReceived] Message received from [ip:" + channel.getRemoteAddress() + "] -- " + e.toString());
        }
        super.logOnMessageReceived(channel, message);
    }

    @Override
    protected void removeChannel(final Channel channel) {
        // The key is the channel id as a decimal string, the same key form DelimiterProcessor and
        // JsonProcessor use.
        final String id = String.valueOf(channel.getId());
        channelManager.removeChannel(id);
    }
}
