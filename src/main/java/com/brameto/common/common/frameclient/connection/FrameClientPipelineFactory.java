/*
 * Builds a pipeline for frames that start with a 4-byte length. Incoming frames are cut on that
 * length, stripped of the prefix and passed on as byte arrays. Outgoing buffers get a 4-byte
 * length prepended. An optional executor moves handler calls off the I/O thread before the shared
 * handler.
 */
package com.brameto.common.common.frameclient.connection;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class FrameClientPipelineFactory implements ChannelPipelineFactory {

    protected final ExecutorService executor;
    protected final ChannelUpstreamHandler handler;
    /**
     * Limit on the whole frame including the 4-byte prefix; a larger announced length fails with
     * TooLongFrameException.
     */
    protected static final int MAX_FRAME_LENGTH = 65535;

    private static final int LENGTH_FIELD_OFFSET = 0;
    /**
     * Used as the count of bytes to strip. For example, 00 00 00 05 followed by 5 payload bytes
     * makes a 9-byte frame, and the handler receives only those 5 bytes.
     */
    private static final int LENGTH_FIELD_INIT_HEADER_SIZE = 4;
    private static final int LENGTH_FIELD_SIZE = 4;
    private static final int LENGTH_FIELD_ENCODER_SIZE = 4;

    public FrameClientPipelineFactory(ExecutorService executor,
                                      ChannelUpstreamHandler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();

        pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_SIZE,
                0, LENGTH_FIELD_INIT_HEADER_SIZE));
        pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

        // Prepends the payload length, not counting the prefix itself, which matches the decoder's
        // zero adjustment. Downstream events travel from the end of the pipeline, so writes pass
        // the chunked writer before getting the prefix.
        pipeline.addLast("frameEncoder", new LengthFieldPrepender(LENGTH_FIELD_ENCODER_SIZE));
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

        // With a null executor, handler calls run on the Netty I/O thread.
        if (executor != null) {
            pipeline.addLast("executor", new ExecutionHandler(executor));
        }

        pipeline.addLast("handler", handler);

        return pipeline;
    }
}
