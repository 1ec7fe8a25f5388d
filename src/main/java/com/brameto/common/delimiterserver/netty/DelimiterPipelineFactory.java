/*
 * Builds Netty 3 channel pipelines that split inbound bytes into frames at a configured delimiter
 * and pass each frame through DelimiterReadBytesDecoder, a chunked-write handler, an optional
 * executor hop and then the supplied handler. Each constructor call fixes the delimiter for that
 * factory's own pipelines and also overwrites the static delimiter that lineDelimiter() returns.
 */
package com.brameto.common.delimiterserver.netty;

import com.brameto.common.common.delimiterserver.netty.DelimiterReadBytesDecoder;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class DelimiterPipelineFactory implements ChannelPipelineFactory {
    
    /**
     * Largest frame the delimiter decoder accepts, in bytes; longer input is rejected as too long.
     */
    protected static final int MAX_FRAME_LENGTH = 65535;

    protected final ExecutorService executor;
    
    protected final ChannelUpstreamHandler handler;
    
    /**
     * Static, so lineDelimiter() returns the delimiter passed to the most recent constructor
     * call; pipelines use the delimiter given to their own factory.
     */
    protected static byte[] delimiter;

    /**
     * getPipeline reads this field, so a later factory that overwrites the static field does not
     * change how this factory frames input.
     */
    private final byte[] factoryDelimiter;
    
    public static ChannelBuffer[] lineDelimiter() {
        return new ChannelBuffer[] {ChannelBuffers.wrappedBuffer(delimiter)};
    }
    
    public DelimiterPipelineFactory(final ExecutorService executor, final ChannelUpstreamHandler handler, byte[] delimiterByte) {
        this.executor = executor;
        this.handler = handler;
        delimiter = delimiterByte;
        this.factoryDelimiter = delimiterByte;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        final ChannelPipeline pipeline = Channels.pipeline();
        // The two-argument decoder form strips the delimiter from each frame by Netty's default.
        pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, ChannelBuffers.wrappedBuffer(factoryDelimiter)));
        pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
        if (executor != null) pipeline.addLast("executor", new ExecutionHandler(this.executor));
        // The same handler instance goes into every pipeline, so all channels built here share it.
        pipeline.addLast("handler", handler);
        return pipeline;
    }
}
