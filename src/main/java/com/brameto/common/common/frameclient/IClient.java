/*
 * Contract for a TCP client that is started with a server address and bootstrap source, sends raw
 * bytes and reports received messages to listeners.
 */
package com.brameto.common.common.frameclient;

public interface IClient {
    void start(String clientid, String serverHost, int serverPort,
               String clientName, IBootstrapManager bootstrapManager);

    void disconnect();

    void doReconnected();

    String getId();

    Boolean isConnected();

    void addDataReceivedEvent(OnReceivedEvent event);

    void send(byte[] data);
}
