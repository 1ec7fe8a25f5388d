/*
 * Builds client-side Netty 3 pipelines that cut inbound bytes into frames ending at a configured
 * end marker, strip that marker, and pass frames through DelimiterReadBytesDecoder, a
 * chunked-write handler, an optional executor hop and the supplied handler. The end marker is kept
 * per instance for pipelines and in a static field for channelDelimiter().
 */
package com.brameto.common.frameclient.connection;

import com.brameto.common.common.delimiterserver.netty.DelimiterReadBytesDecoder;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public class EnderPipelineFactory implements ChannelPipelineFactory {
    
    /**
     * 102400 is 100 × 1024, so a frame may hold up to 100 KiB before its end marker.
     */
    protected static final int MAX_FRAME_LENGTH = 102400;

    protected final ExecutorService executor;
    
    protected final ChannelUpstreamHandler handler;
    
    /**
     * Static, shared by all instances; the last constructor call wins for channelDelimiter().
     */
    private static byte[] enderChar;
    
    /**
     * getPipeline uses this per-instance value, so another factory built later cannot change this
     * factory's framing.
     */
    private final byte[] ownEnderChar;
    
    public static ChannelBuffer[] channelDelimiter() {
        return new ChannelBuffer[] {ChannelBuffers.wrappedBuffer(enderChar)};
    }
    
    public EnderPipelineFactory(final ExecutorService executor, final ChannelUpstreamHandler handler, byte[] enderChar) {
        this.executor = executor;
        this.handler = handler;
        EnderPipelineFactory.enderChar = enderChar;
        this.ownEnderChar = enderChar;
    }
    
    @Override
    public ChannelPipeline getPipeline() throws Exception {
        final ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();
        // The explicit true strips the end marker, so later handlers receive only the frame body.
        pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, true, new ChannelBuffer[] {ChannelBuffers.wrappedBuffer(ownEnderChar)}));
        pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
        // With a null executor, the handler runs on the I/O thread that read the data.
        if (executor != null) pipeline.addLast("executor", new ExecutionHandler(this.executor));
        pipeline.addLast("handler", handler);
        return pipeline;
    }

}
