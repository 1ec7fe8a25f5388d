/*
 * Builds a pipeline for length-prefixed frames whose 4-byte length field sits at byte offset 4.
 * LengthFieldBasedFrameDecoder cuts the frames and FrameReadBytesDecoder turns them into byte
 * arrays. They then pass an optional executor before reaching the shared handler. Outbound data
 * gets no length prefix.
 */
package com.brameto.common.common.frameclient.connection;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class FinsTCPPipelineFactory implements ChannelPipelineFactory {

    private static final int MAX_FRAME_LENGTH = 65535;
    /**
     * Frame size is offset plus field size plus the field value, so a big-endian length value of
     * 12 yields a 4 + 4 + 12 = 20 byte frame.
     */
    private static final int LENGTH_FIELD_OFFSET = 4;
    /**
     * Passed as the count of bytes to strip; zero keeps the whole 8-byte header in each delivered
     * frame.
     */
    private static final int LENGTH_FIELD_INIT_HEADER_SIZE = 0;
    private static final int LENGTH_FIELD_SIZE = 4;
    /**
     * Zero means the length value counts only the bytes after the field.
     */
    private static final int LENGTH_ADJUSTMENT = 0;

    protected final ExecutorService executor;
    protected final ChannelUpstreamHandler handler;

    public FinsTCPPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();
        // Constructor order is max length, offset, field size, adjustment, bytes to strip; the
        // last two constants sit in swapped declaration order.
        pipeline.addLast("frameLengthDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_SIZE, LENGTH_ADJUSTMENT, LENGTH_FIELD_INIT_HEADER_SIZE));
        pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
        if (executor != null) {
            pipeline.addLast("executor", new ExecutionHandler(executor));
        }

        pipeline.addLast("handler", handler);

        return pipeline;
    }
}
