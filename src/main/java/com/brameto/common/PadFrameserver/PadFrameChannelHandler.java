/*
 * Forwards Netty channel events to the MessageProcessor given at construction, so the processor
 * holds all connection logic and this class only routes calls. Each callback first gets the
 * channel through getChannel and passes it to the processor. If that lookup yields null,
 * disconnect, idle and exception events close the event's own channel, while connect, message and
 * write-complete events are dropped. None of the callbacks calls super, so events stop here rather
 * than moving further upstream.
 */
package com.brameto.common.PadFrameserver;

import com.brameto.common.common.processor.MessageProcessor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class PadFrameChannelHandler
  extends IdleStateAwareChannelHandler
{
	protected MessageProcessor messageProcessor;

	  public PadFrameChannelHandler(MessageProcessor processor) {
		  messageProcessor = processor;
	  }

  public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      this.messageProcessor.onChannelConnected(connection);
    }
  }
  
  public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      this.messageProcessor.onChannelDisconnected(connection);
    } else {
      // With no channel to report, the event's channel is closed so an unmapped connection is not
      // kept open.
      e.getChannel().close();
    }
  }
  
  public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      // The IdleStateEvent is passed through unchanged, so the processor can tell from it which
      // idle state fired.
      this.messageProcessor.onChannelIdle(connection, e);
    } else {
      e.getChannel().close();
    }
  }
  
  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      this.messageProcessor.onExceptionCaught(connection, e.getCause());
    } else {
      e.getChannel().close();
    }
  }
  
  public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      this.messageProcessor.onMessageReceived(connection, e.getMessage());
    }
  }
  
  public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null) {
      this.messageProcessor.onWriteComplete(connection);
    }
  }
  
  /**
   * Protected so a subclass can substitute or withhold the channel, and every caller checks the
   * result for null.
   */
  protected Channel getChannel(ChannelHandlerContext ctx)
  {
    Channel channel = ctx.getChannel();
    return channel;
  }
}
