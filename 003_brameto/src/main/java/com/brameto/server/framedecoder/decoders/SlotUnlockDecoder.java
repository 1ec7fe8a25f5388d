/*
 * Decodes a slot-unlock frame: it reads a slot id from the raw bytes, looks up the matching
 * SlotInfo in SlotManager, logs the unlock and hands the slot to SortControllerManager, dropping
 * frames that name an unknown slot. One shared instance is served through a lazily loaded holder
 * class.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotUnlockDecoder implements Decoder {
	private static class UnlockSlotDecoderHolder {
		private static final SlotUnlockDecoder INSTANCE = new SlotUnlockDecoder();
	}

	public static SlotUnlockDecoder getDecoderInstance() {
		return UnlockSlotDecoderHolder.INSTANCE;
	}

	protected static final Logger logger = Logger.getLogger(SlotUnlockDecoder.class);

	public static final String NAME = "SlotUnlock";

	// the slot id position int message
	private static final int SLOT_ID_POSITION = 3;

	private SlotUnlockDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object content) {

		byte[] message = (byte[]) content;
		// FrameUtils reads the id at offset 3 of the frame, and the slot map is keyed by its
		// decimal string, so a slot id of 300 looks up "300".
		int slotId = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, message);
		String slotIndex = String.valueOf(slotId);
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotIndex);
		// An unknown slot ends decoding silently, with no log entry and no controller call.
		if (slotInfo == null) {
			return;
		}
		LoggerExecutor.getInstance()
				.execute(new LogTask(new Log4jLogger(SlotFullDecoder.logger), "unlock slot " + slotIndex, 1));
		SortControllerManager.getInstance().onSlotUnlockMessage(slotInfo);
	}

	@Override
	public String getName() {
		return NAME;
	}

}
