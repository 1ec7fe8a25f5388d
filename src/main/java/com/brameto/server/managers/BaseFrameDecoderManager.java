/*
 * Maps command bytes to frame decoders. The base step reserves command -1 and returns no decoder
 * for it. Every other byte goes to the subclass's doDecoderByCommand, and initBaseDecoders only
 * forwards to initDecoders.
 */
package com.brameto.server.managers;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.framedecoder.CommonFrameDecoderManager;

public abstract class BaseFrameDecoderManager extends CommonFrameDecoderManager{

	@Override
	public void initBaseDecoders() {
		initDecoders();
	}

	@Override
	public Decoder doBaseDecoderByCommand(byte command) {
		Decoder frameDecoder = null;
		switch (command) {
		// A -1 byte leaves frameDecoder null and never reaches the subclass.
		case -1:
			break;
		default:
			frameDecoder = doDecoderByCommand(command);
			break;
		}
		return frameDecoder;
	}

	public abstract void initDecoders();
	public abstract Decoder doDecoderByCommand(byte command);
}
