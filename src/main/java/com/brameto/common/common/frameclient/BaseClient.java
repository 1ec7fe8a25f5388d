/*
 * Abstract base for a TCP client. It stores its target host, port and name, builds one
 * NettyConnection, and passes each incoming message to every registered listener. start records
 * the parameters, then init asks the bootstrap manager for a ClientBootstrap by client name and
 * wraps it in a connection that reports back to this object as its NettyEventHandler. The isInited
 * flag lets only the first start create a connection. Subclasses must supply send; the connection
 * callbacks here either log or do nothing.
 */
package com.brameto.common.common.frameclient;

import com.brameto.common.common.frameclient.connection.NettyConnection;
import com.brameto.common.common.frameclient.connection.NettyEventHandler;
import com.brameto.common.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;

public abstract class BaseClient implements IClient, NettyEventHandler {
    protected static final Logger logger = Logger.getLogger(BaseClient.class);

    protected String id;

    protected String name;

    protected String serverHost;

    protected int serverPort;

    /**
     * Set before the bootstrap lookup in init, so a null bootstrap still marks the client as
     * initialized and leaves connection null; isConnected then reports false and disconnect does
     * nothing.
     */
    protected AtomicBoolean isInited = new AtomicBoolean(false);

    protected IBootstrapManager bootstrapManager;

    protected NettyConnection connection;

    /**
     * Kept in registration order with duplicates, so a listener added twice is called twice per
     * message.
     */
    private List<OnReceivedEvent> events = new ArrayList<OnReceivedEvent>();

    @Override
    public void disconnect() {
        if (isConnected()) {
            this.connection.disconnect();
        }
    }

    @Override
    public void doReconnected() {
        // connection has no null check here, so start must have found a bootstrap before this is
        // called; the meaning of a null payload with false is up to NettyConnection.send.
        this.connection.send(null, false);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * False both when init never produced a connection and when its channel is down.
     */
    public Boolean isConnected() {
        return this.connection != null && this.connection.isChannelConnected();
    }

    @Override
    public void onChannelClosed(Channel channel) {

    }

    @Override
    public void onChannelConnected(Channel channel) {

    }

    @Override
    public void onConnectFailed() {
        LogUtil.LogError(logger, "[BaseClient.onConnectFailed] Connected to server--[HOST:" + this.serverHost +
                "][PORT:" + this.serverPort + "] Failed");
    }

    @Override
    public void onConnectionClosed() {
        LogUtil.LogError(logger, "[BaseClient.onConnectionClosed] Close from server--[HOST:" + this.serverHost + "][PORT:" + this.serverPort +
                "]");
    }

    @Override
    public void onConnectionOpen() {
        LogUtil.LogDebug(logger, "[BaseClient.onConnectionOpen] Connected to server--[HOST:" + this.serverHost + "][PORT:" + this.serverPort +
                "]");
    }

    public void start(String clientId, String serverHost, int serverPort,
            String clientName, IBootstrapManager bootstrapManager) {
        this.id = clientId;

        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.name = clientName;
        this.bootstrapManager = bootstrapManager;
        // The fields are overwritten even on a repeat call, but an existing connection keeps the
        // host and port it was built with.
        if (this.isInited()) {
            return;
        }
        this.init();
    }


    private void init() {
        if (this.isInited()) {
            return;
        }
        this.setInited(true);
        // The client name selects the bootstrap, so which pipeline this client gets depends on how
        // the manager maps names.
        ClientBootstrap bootstrap = bootstrapManager.getClientBootstrap(this.name);
        if (bootstrap == null) {
            return;
        }
        this.connection = new NettyConnection(
                this.serverHost, this.serverPort, this, bootstrap);
    }

    @Override
    public void addDataReceivedEvent(OnReceivedEvent event) {
        this.events.add(event);
    }

    @Override
    public void messageReceived(Channel channel, Object message) {
        for (OnReceivedEvent event : this.events) {
            event.messageReceived(this.name, channel, message);
        }
    }

    private boolean isInited() {
        return this.isInited.get();
    }

    private void setInited(boolean res) {
        this.isInited.set(res);
    }
}
