/*
 * Turns each framed ChannelBuffer into a byte array holding its readable bytes; any other message
 * type passes through untouched.
 */
package com.brameto.common.common.frameclient.connection;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public class FrameReadBytesDecoder  extends OneToOneDecoder{
    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
                            Object msg) throws Exception {

        if (!(msg instanceof ChannelBuffer)) {
            return msg;
        }

        ChannelBuffer in = (ChannelBuffer) msg;
        return doDecode(in);
    }

    protected byte[] doDecode(ChannelBuffer in) {
        int limit = in.readableBytes() ;
        byte[] bytes = null;
        // Frames of 0 or 1 byte yield null, which OneToOneDecoder drops instead of forwarding, so
        // such frames never reach the handler; 5 readable bytes give a 5-byte array.
        if (limit > 1) {
            bytes = new byte[limit];
            // Reading advances the buffer's reader index, which consumes the frame.
            in.readBytes(bytes);
        }
        return bytes;
    }
}
