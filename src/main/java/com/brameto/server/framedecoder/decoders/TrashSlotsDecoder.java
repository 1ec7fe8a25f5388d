/*
 * Every frame of this type, whatever its bytes, makes SlotManager send the trash slots to the PLC.
 * Exceptions are logged and ignored.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * Handles the Trash Slots message by sending the trash slots to PLC.
 */
public class TrashSlotsDecoder implements Decoder {
	protected static final Logger logger = Logger
			.getLogger(TrashSlotsDecoder.class);

	private static class DecoderHolder {
		private static final TrashSlotsDecoder INSTANCE = new TrashSlotsDecoder();
	}

	public static TrashSlotsDecoder getInstance() {
		return DecoderHolder.INSTANCE;
	}

	private TrashSlotsDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object message) {
		try {
			// Neither the message nor the channel is used, so the target PLC channel is chosen
			// inside SlotManager.
			SlotManager.getInstance().sendTshSlotsToPLC();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Trash Slots Decode Catch Exception : "
					+ ex.getMessage());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static final String NAME = "TrashSlots";
}
