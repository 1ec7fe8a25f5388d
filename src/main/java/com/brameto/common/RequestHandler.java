/*
 * Adds Netty channel callbacks for a request, a connect and a disconnect to the common
 * RequestHandler contract.
 */
package com.brameto.common;

import org.jboss.netty.channel.Channel;

public abstract interface RequestHandler extends com.brameto.common.common.RequestHandler
{
  public abstract void handleRequest(Channel channel, Object message);
  
  public abstract void onChannelConnected(Channel channel);
  
  public abstract void onChannelDisconnected(Channel channel);
}
