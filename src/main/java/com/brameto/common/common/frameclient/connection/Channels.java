/*
 * Helpers that write strings to a Netty channel. write passes the text with a NUL appended.
 * writeInZlibFormat wraps the content bytes as they are, and writeWithDelimiter wraps them with a
 * trailing NUL. Both hand off to doWriteMessage, which attaches a future listener. When the write
 * finishes, that listener runs the success or failure handler through Commands.execute, skipping a
 * null handler, and logs the outcome at debug level.
 */
package com.brameto.common.common.frameclient.connection;

import com.brameto.common.common.frameclient.command.Commands;
import com.brameto.common.log.LogUtil;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class Channels {

    protected static final Logger logger = Logger.getLogger(Channels.class);

    public static void write(Channel channel, String msg) {
        // Unlike the other methods, this passes a String rather than a ChannelBuffer, so the
        // pipeline needs a string encoder for the write to reach the wire.
        channel.write(msg + '\0');
    }

    public static void writeInZlibFormat(final Channel channel, final String content,
                                         final OperationCompleteHandler completeHandler, final OperationFailureHandler failureHandler) {

        // getBytes uses the platform default charset, so non-ASCII content may encode differently
        // on different machines.
        ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(content
                .getBytes());

        doWriteMessage(channel, content, completeHandler, failureHandler, channelBuffer);
    }

    public static void writeWithDelimiter(final Channel channel, final String content,
                                          final OperationCompleteHandler completeHandler, final OperationFailureHandler failureHandler) {

        // The NUL goes into the buffer, but the plain content is what gets passed on, so the log
        // lines omit the delimiter.
        String delimiterMessage = content + '\0';
        ChannelBuffer channelBuffer = ChannelBuffers
                .wrappedBuffer(delimiterMessage.getBytes());
        doWriteMessage(channel, content, completeHandler, failureHandler, channelBuffer);
    }

    protected static void doWriteMessage(final Channel channel, final String content,
                                         final OperationCompleteHandler completeHandler,
                                         final OperationFailureHandler failureHandler,
                                         ChannelBuffer channelBuffer) {
        // The write returns at once; the handlers run later on whichever thread completes the
        // future, so a slow handler holds that thread.
        final ChannelFuture future = channel.write(channelBuffer);
        future.addListener(new ChannelFutureListener() {

            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {

                    // The handler runs before the log call, so an exception thrown by the handler
                    // skips the debug line.
                    Commands.execute(completeHandler);

                    LogUtil.LogDebug(logger, "Message sent to ["
                            + channel.getRemoteAddress().toString() + "] - "
                            + content);

                } else {

                    Commands.execute(failureHandler);
                    LogUtil.LogDebug(logger, "Failed to send message to ["
                            + channel.getRemoteAddress().toString() + "] - "
                            + content + " - " + future.getCause());
                }
            }
        });
    }

}
