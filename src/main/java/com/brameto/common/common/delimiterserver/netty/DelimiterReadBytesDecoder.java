/*
 * Turns each frame buffer into a byte array and passes messages that are not buffers through
 * unchanged.
 */
package com.brameto.common.common.delimiterserver.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

/**
 * 分隔符读字节decoder
 * 
 *
 */
public class DelimiterReadBytesDecoder extends OneToOneDecoder {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.jboss.netty.handler.codec.oneone.OneToOneDecoder#decode(org.jboss
	 * .netty.channel.ChannelHandlerContext, org.jboss.netty.channel.Channel,
	 * java.lang.Object)
	 */
	@Override
	protected Object decode(ChannelHandlerContext context, Channel channel,
			Object msg) throws Exception {
		if (!(msg instanceof ChannelBuffer)) {
			return msg;
		}

		return doDecode((ChannelBuffer) msg);
	}

	protected byte[] doDecode(ChannelBuffer in) {
		int limit = in.readableBytes();
		byte[] bytes = null;
		// A frame of 0 or 1 bytes yields null, which OneToOneDecoder does not forward. So "a#"
		// never reaches the handler, while "ab#" arrives as two bytes.
		if (limit > 1) {
			bytes = new byte[limit];
			in.readBytes(bytes);
		}

		return bytes;
	}

}
