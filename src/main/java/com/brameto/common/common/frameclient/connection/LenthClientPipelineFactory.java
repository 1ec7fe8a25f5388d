/*
 * Builds a pipeline for frames that start with a 4-byte length. Incoming frames are cut on that
 * length, stripped of the prefix and passed on as byte arrays. Outgoing ChannelBuffers get a
 * 4-byte length prepended. An optional executor moves handler calls off the I/O thread before the
 * shared handler.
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

public class LenthClientPipelineFactory  implements ChannelPipelineFactory {
    protected final ExecutorService executor;
    protected final ChannelUpstreamHandler handler;

    /**
     * 65535 * 100 = 6,553,500 bytes, the largest frame including the prefix; this limit is the
     * only difference from FrameClientPipelineFactory.
     */
    protected static final int MAX_FRAME_LENGTH = 65535*100;

    private static final int LENGTH_FIELD_OFFSET = 0;
    private static final int LENGTH_FIELD_INIT_HEADER_SIZE = 4;
    private static final int LENGTH_FIELD_SIZE = 4;
    private static final int LENGTH_FIELD_ENCODER_SIZE = 4;

    public LenthClientPipelineFactory(ExecutorService executor,
                                            ChannelUpstreamHandler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();

        // Four prefix bytes are stripped. A length value of 0 or 1 leaves 0 or 1 payload bytes,
        // which FrameReadBytesDecoder turns into null, so the frame is dropped.
        pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_SIZE,
                0, LENGTH_FIELD_INIT_HEADER_SIZE));

        pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

        // LengthFieldPrepender only prefixes ChannelBuffers; a String write passes through with no
        // length added.
        pipeline.addLast("frameEncoder", new LengthFieldPrepender(LENGTH_FIELD_ENCODER_SIZE));
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

        // A null executor leaves handler calls on the Netty I/O thread.
        if (executor != null) {
            pipeline.addLast("executor", new ExecutionHandler(executor));
        }

        pipeline.addLast("handler", handler);

        return pipeline;
    }
}
