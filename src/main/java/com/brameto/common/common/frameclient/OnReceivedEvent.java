/*
 * Callback for decoded messages, tagged with the receiving client's name and channel.
 */
package com.brameto.common.common.frameclient;

import org.jboss.netty.channel.Channel;

public interface OnReceivedEvent {
    void messageReceived(String clientName,Channel channel, Object message);
}
