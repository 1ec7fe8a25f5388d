package com.brameto.common.frameserver.netty;

import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * Frame decoder for frames with an 8-byte length field.
 */
public class OctBFrameDecoder extends LengthFieldBasedFrameDecoder {
	public OctBFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
			int lengthAdjustment, int initialBytesToStrip) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
	}
}
