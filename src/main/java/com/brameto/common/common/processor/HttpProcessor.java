/*
 * Forwards decoded HTTP requests to the RequestHandler and does nothing else. Every lifecycle hook
 * is empty, so channels are never added to or removed from the held ChannelManager. That manager
 * is only exposed through getChannelManager.
 */
package com.brameto.common.common.processor;

import com.brameto.common.common.ChannelManager;
import com.brameto.common.common.RequestHandler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class HttpProcessor extends BaseProcessor {
    private final ChannelManager channelManager;
    private final RequestHandler serviceHandler;

    public HttpProcessor(final RequestHandler requestHandler, final ChannelManager chManager) {
        this.serviceHandler = requestHandler;
        this.channelManager = chManager;
    }

    @Override
    public void onChannelConnected(final Channel channel) throws Exception {
    }

    @Override
    public void onChannelDisconnected(final Channel channel) throws Exception {
    }

    @Override
    public void onChannelIdle(final Channel channel, final IdleStateEvent e) throws Exception {
    }

    @Override
    public void onExceptionCaught(final Channel channel, final Throwable cause) throws Exception {
    }

    @Override
    public void onMessageReceived(final Channel channel, final Object message) throws Exception {
        // Any message that is not an HttpRequest, including null, is dropped without logging. HTTP
        // must therefore be decoded ahead of this processor for requests to reach the handler.
        if (message != null && message instanceof HttpRequest) {
            final HttpRequest request = (HttpRequest) message;
            serviceHandler.handleRequest(channel, request);
        }
    }

    @Override
    public void onWriteComplete(final Channel channel) throws Exception {
    }

    @Override
    protected void addChannel(final Channel channel) {
    }

    @Override
    protected void removeChannel(final Channel channel) {
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }
}
