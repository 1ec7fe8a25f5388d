/*
 * Builds the pipeline for frames that end with byte 0x03. Incoming bytes are split on that
 * delimiter and passed through DelimiterReadBytesDecoder. The results then go through an optional
 * executor and reach the shared handler. No outbound encoder is added, so writes go out exactly as
 * given.
 */
package com.brameto.common.common.frameclient.connection;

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
     * Longest frame allowed between delimiters; longer input makes DelimiterBasedFrameDecoder fail
     * with TooLongFrameException.
     */
    protected static final int MAX_FRAME_LENGTH = 1024;

    public static ChannelBuffer[] channelDelimiter() {
        ChannelBuffer[] delimiter = new ChannelBuffer[]{ChannelBuffers
                .wrappedBuffer(new byte[]{(byte) 0x03})};
        return delimiter;
    }

    protected final ExecutorService executor;
    protected final ChannelUpstreamHandler handler;

    public EnderPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = org.jboss.netty.channel.Channels.pipeline();
        // true strips the 0x03 from each frame, so the next decoder sees only the payload bytes.
        pipeline.addLast("delimiterDecoder", new DelimiterBasedFrameDecoder(
                MAX_FRAME_LENGTH,true, channelDelimiter()));
        pipeline.addLast("bytesReadDecoder", new DelimiterReadBytesDecoder());
        pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());


        // With an executor, handler calls move off the Netty I/O thread; with null they run on it.
        if (executor != null) {
            pipeline.addLast("executor", new ExecutionHandler(executor));

        }

        // The same handler instance goes into every pipeline, so any per-channel state must live
        // outside it, as ClientIoHandler keeps it in channel attachments.
        pipeline.addLast("handler", handler);

        return pipeline;
    }
}
