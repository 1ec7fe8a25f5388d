/*
 * Netty 3 upstream handler that turns channel connect, disconnect, idle, exception, message and
 * write-completion events into calls on a MessageProcessor, passing the channel resolved by
 * getChannel. As an IdleStateAwareChannelHandler it receives channelIdle from idle-state events
 * raised by a handler earlier in the pipeline.
 */
package com.brameto.common.frameserver;

import com.brameto.common.common.processor.MessageProcessor;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class FrameChannelHandler extends IdleStateAwareChannelHandler
{
  protected MessageProcessor messageProcessor;

  public FrameChannelHandler(MessageProcessor messageProcessor)
  {
    this.messageProcessor = messageProcessor;
  }

  @Override
  public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null)
      this.messageProcessor.onChannelConnected(connection);
  }

  @Override
  public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
    throws Exception
  {
    // When getChannel yields null, disconnect, idle and exception events close the event's own
    // channel instead, while connect, message and write-completion events are just dropped.
    Channel connection = getChannel(ctx);
    if (connection != null)
      this.messageProcessor.onChannelDisconnected(connection);
    else
      e.getChannel().close();
  }

  @Override
  public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null)
      this.messageProcessor.onChannelIdle(connection, e);
    else
      e.getChannel().close();
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null)
      this.messageProcessor.onExceptionCaught(connection, e.getCause());
    else
      e.getChannel().close();
  }

  @Override
  public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    // The message is whatever the decoders ahead of this handler produced, such as byte arrays
    // from FrameReadBytesDecoder.
    if (connection != null)
      this.messageProcessor.onMessageReceived(connection, e.getMessage());
  }

  @Override
  public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e)
    throws Exception
  {
    Channel connection = getChannel(ctx);
    if (connection != null)
      this.messageProcessor.onWriteComplete(connection);
  }

  /**
   * Overridable lookup of the channel given to the processor; the null fallbacks in the event
   * methods apply when a subclass returns null.
   */
  protected Channel getChannel(ChannelHandlerContext ctx)
  {
    Channel channel = ctx.getChannel();
    return channel;
  }
}
