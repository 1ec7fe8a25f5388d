/*
 * Builds each channel's pipeline for frames with an eight-byte length field. OctBFrameDecoder
 * splits frames, FrameReadBytesDecoder turns them into byte arrays, and the shared handler
 * receives them, on an executor's threads when one is given. Unlike the one- and two-byte
 * factories, no length encoder is added, so outgoing writes get no length prefix from this
 * pipeline.
 */
package com.brameto.common.frameserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class OctBFramePipelineFactory
  implements ChannelPipelineFactory
{
  protected static final int MAX_FRAME_LENGTH = 65535;
  private static final int LENGTH_FIELD_OFFSET = 0;
  private static final int LENGTH_FIELD_SIZE = 8;
  protected final ExecutorService executor;
  protected final ChannelUpstreamHandler handler;

  public OctBFramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler)
  {
    this.executor = executor;
    this.handler = handler;
  }

  @Override
  public ChannelPipeline getPipeline()
    throws Exception
  {
    ChannelPipeline pipeline = Channels.pipeline();

    // Arguments follow the constants, in the same order as LengthFieldBasedFrameDecoder's in the
    // sibling factories: maximum 65535, offset 0, width 8, adjustment 0, 8 initial bytes.
    pipeline.addLast("frameLengthDecoder", new OctBFrameDecoder(65535, 0, 8, 0, 8));

    pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

    pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

    // With an executor, upstream events after decoding are handed to its threads, so handler work
    // does not block the I/O thread; without one the handler runs on the I/O thread.
    if (this.executor != null)
    {
      pipeline.addLast("executor", new ExecutionHandler(this.executor));
    }

    // The same handler instance goes into every pipeline, so it must tolerate being shared across
    // channels.
    pipeline.addLast("handler", this.handler);

    return pipeline;
  }
}
