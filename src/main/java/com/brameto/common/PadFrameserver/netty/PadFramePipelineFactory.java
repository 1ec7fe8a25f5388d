/*
 * Builds a new pipeline for each accepted channel: length-field framing, conversion of each frame
 * to a byte array, chunked writing, an optional hand-off to an executor, and then the handler. The
 * same handler instance goes into every pipeline, so it is shared by all connections.
 */
package com.brameto.common.PadFrameserver.netty;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class PadFramePipelineFactory
  implements ChannelPipelineFactory
{
	protected static final int MAX_FRAME_LENGTH = 1024;
	private static final int LEN_FILED_OFFSET = 1;
	private static final int FRAME_HEADER_SIZE = 2;
	private static final int LEN_ADJUST_MENT = 2;
	private static final int INIT_BYTES_TO_STRIP = 3;
	protected final ExecutorService executor;
	protected final ChannelUpstreamHandler handler;
	  
  public PadFramePipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler)
  {
    this.executor = executor;
    this.handler = handler;
  }
  
  public ChannelPipeline getPipeline()
    throws Exception
  {
    ChannelPipeline pipeline = Channels.pipeline();
    // A 2-byte big-endian length sits at offset 1, and the total frame length is value + 2 + 3.
    // For value 10 that gives a 15-byte frame; its first 3 bytes are stripped and 12 are passed
    // on. Frames over 1024 bytes raise TooLongFrameException.
    pipeline.addLast("PadframeLengthDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, LEN_FILED_OFFSET, FRAME_HEADER_SIZE, LEN_ADJUST_MENT, INIT_BYTES_TO_STRIP));//split frames by length field
    pipeline.addLast("bytesReadDecoder", new PadFrameReadBytesDecoder());//decode to byte array
    pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
    if (this.executor != null) {
      // Placed after the decoders, so framing stays on the I/O thread and only the final handler
      // runs on the event executor.
      pipeline.addLast("executor", new ExecutionHandler(this.executor));
    }
    pipeline.addLast("handler", this.handler);
    return pipeline;
  }

}
