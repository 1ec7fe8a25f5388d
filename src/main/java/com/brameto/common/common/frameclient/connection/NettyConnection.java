/*
 * Client side of one Netty 3 TCP connection to a fixed host and port, holding at most one live
 * channel in singleChannel. send connects lazily: when no channel is up it starts an asynchronous
 * connect and returns, and the connect listener stores the channel and reports the outcome to the
 * NettyEventHandler. Inbound callbacks arrive through the NettyEndPoint methods and go on to the
 * same handler, each call wrapped so a handler exception is logged instead of propagating.
 * doConnect and disconnect share the object lock, and doConnecting covers the gap until the
 * connect future completes.
 */
package com.brameto.common.common.frameclient.connection;

import com.brameto.common.log.LogUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.timeout.IdleState;

public class NettyConnection implements NettyEndPoint {
    /**
     * State codes that channelStateChanged compares, ignoring case, against its first argument.
     */
    public static final String CHANNEL_CONNECT = "0";
    public static final String CHANNEL_DISCONNECT = "1";

    protected static final Logger logger = Logger.getLogger(NettyConnection.class);

    private final ClientBootstrap bootstrap;
    /**
     * True from the moment a connect is issued until its future completes, so calls made in that
     * window do not start a second connect.
     */
    private final AtomicBoolean doConnecting = new AtomicBoolean(false);
    private final NettyEventHandler eventHandler;
    private final String serverHost;
    private final int serverPort;
    /**
     * Set by the connect listener once connected and cleared by disconnect; while it is null, send
     * reconnects instead of writing.
     */
    private Channel singleChannel;

    public NettyConnection(String host, int port,
            NettyEventHandler eventHandler, ClientBootstrap bootstrap) {
        this.serverHost = host;
        this.serverPort = port;
        this.eventHandler = eventHandler;
        this.bootstrap = bootstrap;
    }

    /**
     * Logs an exception caught on the channel.
     * 
     * @param channel
     * @param cause
     */
    @Override
    public void channelExceptionCaught(Channel channel, Throwable cause) {
        LogUtil.LogError(logger, "Catch an exception when receive message from netty client : exception--"
                + cause.toString());
    }

    @Override
    public void channelIdleState(Channel channel, IdleState idleState) {
    }

    /**
     * Notify channel state changed to end points.
     * 
     * @param channelConnect
     * @param channel
     */
    @Override
    public void channelStateChanged(String channelConnect, Channel channel) {
        // Events from any channel other than the current one, such as one left from an earlier
        // connection, are ignored.
        if (channel != singleChannel)
            return;

        if (CHANNEL_DISCONNECT.equalsIgnoreCase(channelConnect)) {
            fireClose();

        }

        if (CHANNEL_CONNECT.equalsIgnoreCase(channelConnect)) {
        }

    }

    /**
     * Clearing the field makes isChannelConnected false, so the next send opens a fresh
     * connection.
     */
    public synchronized void disconnect() {
        if (singleChannel != null) {
            singleChannel.disconnect();
            singleChannel = null;
        }
    }

    /**
     * Needs a channel: before the first connect or after disconnect, singleChannel is null and
     * this throws NullPointerException.
     */
    public SocketAddress getRemoteAddress() {
        return singleChannel.getRemoteAddress();
    }

    public boolean isChannelConnected() {
        return (singleChannel != null && singleChannel.isConnected());
    }

    @Override
    public void messageRecived(Channel channel, Object message) {
        // Only byte arrays and strings reach the handler; any other message type is dropped
        // without a log entry.
        if (message instanceof byte[]) {
            byte[] content = (byte[]) message;
            fireMessageReceived(channel, content);

        } else if (message instanceof String) {
            String content = (String) message;
            fireMessageReceived(channel, content);
        }
    }

    @Override
    public void onChannelClosed(Channel channel) {
    }

    @Override
    public void onChannelConnected(Channel channel) {
        try {
            eventHandler.onChannelConnected(channel);
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }

    }

    /**
     * With no channel, a null message just starts a connect, and a non-null one also starts a
     * connect but is neither written nor queued, so it must be sent again after onConnectionOpen.
     * With a live channel, null does nothing and anything else goes to doWrite.
     */
    public void send(Object messageObj, Boolean close) {
        if (messageObj == null && !isChannelConnected()) {
            doConnect();
            return;
        }

        if (isChannelConnected()) {
            if (messageObj == null) {
                return;
            }
            this.doWrite(messageObj, close);
        } else {
            doConnect();
        }
    }

    /**
     * Hook that decides whether the channel closes after this write; the base returns the caller's
     * flag unchanged.
     */
    protected boolean isNeedClose(Object response, boolean close) {
        // Override if there's custom isNeedClose function to define it.
        return close;
    }

    private synchronized void doConnect() {
        try {
            // Skip if already connected or a connect attempt is in progress
            if (isChannelConnected() || doConnecting.get()) {
                return;
            }

            // Raised before connect is called, so the flag is already up while the returned future
            // is still pending.
            doConnecting.set(true);
            ChannelFuture chFuture = bootstrap.connect(new InetSocketAddress(serverHost, serverPort));
            /**
             * Add connection listener.
             */
            chFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    // Cleared first, so a handler reacting to onConnectFailed or onConnectionOpen
                    // can call send and start another attempt.
                    doConnecting.set(false);
                    Channel ch = future.getChannel();
                    if (ch != null && ch.isConnected()) {
                        // Attaches this connection to the channel so code holding only the channel
                        // can reach it through getAttachment.
                        ch.setAttachment(NettyConnection.this);
                        singleChannel = ch;
                        fireConnected();
                    } else {
                        fireConnectFailed();
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception when receive connect to channel : exception--"
                    + ex.getMessage());
        }
    }

    private ChannelFuture doWrite(Object contentObj, Boolean close) {
        ChannelFuture writeFuture = null;
        try {
            // Only byte arrays are written; any other object returns null with nothing sent.
            if (contentObj instanceof byte[]) {
                byte[] content = (byte[]) contentObj;
                int limit = content.length;
                // Copies into a heap buffer and rewinds to position 0 so the wrapped ChannelBuffer
                // exposes all limit bytes, e.g. a 12-byte array gives a 12-byte write.
                ByteBuffer returnBuffer = ByteBuffer.allocate(limit);
                returnBuffer.put(content, 0, limit);
                returnBuffer.rewind();

                ChannelBuffer duplicateBuffer = ChannelBuffers.wrappedBuffer(returnBuffer);

                writeFuture = singleChannel.write(duplicateBuffer);
                if (isNeedClose(contentObj, close)) {
                    // The CLOSE listener closes the channel only after this write's future
                    // completes, so the data goes out first.
                    writeFuture.addListener(ChannelFutureListener.CLOSE);
                }
            }
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
            writeFuture = null;
        }
        return writeFuture;
    }

    private void fireClose() {
        try {
            eventHandler.onConnectionClosed();
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }

    }

    private void fireConnected() {
        try {
            eventHandler.onConnectionOpen();
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }
    }

    private void fireConnectFailed() {
        try {
            eventHandler.onConnectFailed();
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }
    }

    private void fireMessageReceived(Channel channel, Object message) {
        try {
            eventHandler.messageReceived(channel, message);
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Catch an exception [" + ex.getMessage() + "]");
        }
    }
}
