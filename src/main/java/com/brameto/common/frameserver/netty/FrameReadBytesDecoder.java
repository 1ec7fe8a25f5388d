/*
 * Netty 3 one-to-one decoder that turns each incoming ChannelBuffer into a byte array of its
 * readable bytes, passing other message types through unchanged.
 */
package com.brameto.common.frameserver.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public class FrameReadBytesDecoder extends OneToOneDecoder
{
  @Override
  protected Object decode(ChannelHandlerContext context, Channel channel, Object msg)
    throws Exception
  {
    if (!(msg instanceof ChannelBuffer))
      return msg;
    return doDecode((ChannelBuffer)msg);
  }

  protected byte[] doDecode(ChannelBuffer in)
  {
    int limit = in.readableBytes();
    byte[] bytes = null;
    // Only buffers with at least two readable bytes are converted. For zero or one byte null is
    // returned, which OneToOneDecoder does not forward, so a one-byte frame never reaches the
    // handler.
    if (limit > 1)
    {
      bytes = new byte[limit];
      in.readBytes(bytes);
    }
    return bytes;
  }
}
