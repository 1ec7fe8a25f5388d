/*
 * Same pipeline layout as the one-byte factory, but each frame starts with a two-byte length, so
 * payloads can exceed 255 bytes. The decoder and prepender keep inbound and outbound framing
 * symmetric.
 */
package com.brameto.common.frameserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class TwoBFramePipelineFactory
  implements ChannelPipelineFactory
{
  protected static final int MAX_FRAME_LENGTH = 65535;
  private static final int LENGTH_FIELD_OFFSET = 0;
  private static final int LENGTH_FIELD_SIZE = 2;
  protected final ExecutorService executor;
  protected final ChannelUpstreamHandler handler;

  public TwoBFramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler)
  {
    this.executor = executor;
    this.handler = handler;
  }

  @Override
  public ChannelPipeline getPipeline()
    throws Exception
  {
    ChannelPipeline pipeline = Channels.pipeline();

    // Settings: maximum 65535, length at offset 0, 2 bytes wide, no adjustment, strip 2. The count
    // includes the two length bytes, so 0x00 0x0A plus ten bytes is a 12-byte frame delivered as
    // 10 payload bytes, and length values above 65533 exceed the maximum.
    pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(65535, 0, 2, 0, 2));

    pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

    // Outbound buffers get a two-byte big-endian length; LengthFieldPrepender rejects payloads of
    // 65536 bytes or more.
    pipeline.addLast("frameEncoder", new LengthFieldPrepender(2));

    pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

    // Only with an executor is handler work moved off the I/O thread; decoding always stays on it.
    if (this.executor != null)
    {
      pipeline.addLast("executor", new ExecutionHandler(this.executor));
    }

    pipeline.addLast("handler", this.handler);

    return pipeline;
  }
}
