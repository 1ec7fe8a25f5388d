/*
 * Builds a pipeline for frames ending in CR LF. Incoming bytes are split on that pair, with the
 * terminator kept, and turned into byte arrays. They then pass an optional executor before
 * reaching the shared handler. No outbound encoder is added, so nothing appends line endings to
 * writes.
 */
package com.brameto.common.common.frameclient.connection;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class LineEndPipelineFactory implements ChannelPipelineFactory {

    protected final ExecutorService executor;
    protected final ChannelUpstreamHandler handler;

    /**
     * Limit per frame between delimiters; longer input raises TooLongFrameException.
     */
    protected static final int MAX_FRAME_LENGTH = 1024;

    public static ChannelBuffer[] lineDelimiter() {
        ChannelBuffer[] delimiter = new ChannelBuffer[] { ChannelBuffers
                .wrappedBuffer(new byte[] { (byte) 0x0D, (byte) 0x0A }) };
        return delimiter;
    }

    public LineEndPipelineFactory(ExecutorService executor,
                                ChannelUpstreamHandler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();

        // false keeps the CR LF, so a line "OK" arrives as 4 bytes, and an empty line still yields
        // the 2-byte CR LF, which passes FrameReadBytesDecoder's size check.
        pipeline.addLast("frameLengthDecoder", new DelimiterBasedFrameDecoder(
                MAX_FRAME_LENGTH,false, lineDelimiter()));
        pipeline.addLast("bytesReadDecoder", new FrameReadBytesDecoder());

        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());

        // Without an executor, handler calls run on the Netty I/O thread.
        if (executor != null) {
            pipeline.addLast("executor", new ExecutionHandler(executor));
        }

        pipeline.addLast("handler", handler);

        return pipeline;
    }
}
