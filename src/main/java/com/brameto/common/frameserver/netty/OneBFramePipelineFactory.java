/*
 * Builds each channel's pipeline for frames prefixed by a one-byte length. Inbound bytes are split
 * into frames, the length byte is removed, and the payload becomes a byte array for the shared
 * handler; outbound buffers get their length byte prepended. An ExecutionHandler is inserted
 * before the handler only when an executor was given.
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

public class OneBFramePipelineFactory
  implements ChannelPipelineFactory
{
  protected static final int MAX_FRAME_LENGTH = 255;
  private static final int LENGTH_FIELD_OFFSET = 0;
  private static final int LENGTH_FIELD_SIZE = 1;
  protected final ExecutorService executor;
  protected final ChannelUpstreamHandler handler;

  public OneBFramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler)
  {
    this.executor = executor;
    this.handler = handler;
  }

  @Override
  public ChannelPipeline getPipeline()
    throws Exception
  {
    ChannelPipeline pipeline = Channels.pipeline();

    // Settings: maximum 255, length at offset 0, 1 byte wide, no adjustment, strip 1 byte. The
    // frame length counts the length byte, so 0x03 followed by three bytes is a 4-byte frame
    // delivered as a 3-byte payload; a length byte of 255 makes 256, above the maximum, and fails.
    pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(255, 0, 1, 0, 1));

    pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

    // Writes travel from the last handler to the first, so buffers written by the handler pass the
    // chunked writer and then get a one-byte length here; payloads of 256 bytes or more are
    // rejected.
    pipeline.addLast("frameEncoder", new LengthFieldPrepender(1));

    pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

    if (this.executor != null)
    {
      pipeline.addLast("executor", new ExecutionHandler(this.executor));
    }

    // Shared across all channels, as in the other factories.
    pipeline.addLast("handler", this.handler);

    return pipeline;
  }
}
