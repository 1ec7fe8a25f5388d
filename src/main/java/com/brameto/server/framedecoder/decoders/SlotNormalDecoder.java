/*
 * Handles a slot-normal frame. It reads the slot number at offset 3, finds the SlotInfo in
 * SlotManager, and reports it to SortControllerManager.onSlotUnlockMessage before logging the key.
 * As in the slot-full path, the raw number is used unadjusted, unknown slots are dropped without
 * logging, and exceptions are not caught here.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotNormalDecoder implements Decoder {
	private static class SlotNormalDecoderHolder {
		private static final SlotNormalDecoder INSTANCE = new SlotNormalDecoder();
	}

	protected final static Logger logger = Logger
			.getLogger(SlotNormalDecoder.class);
	public static final String NAME = "SlotNormal";

	public static SlotNormalDecoder getDecoderInstance() {
		return SlotNormalDecoderHolder.INSTANCE;
	}

	private static final int SLOT_ID_POSITION = 3;

	@Override
	public void doDecode(Channel connection, Object message) {
		byte[] content = (byte[]) message;
		int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(
				SLOT_ID_POSITION, content);
		String slotKey = String.valueOf(slotIdValue);
		// Lookup uses the decimal string of the slot number, so 7 becomes "7".
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
		if (slotInfo == null)
			return;
		
		// The unlock notice is sent before the log line, so an exception from the controller skips
		// the log.
		SortControllerManager.getInstance().onSlotUnlockMessage(slotInfo);

		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(SlotFullDecoder.logger), "normal slot "
						+ slotKey, 1));
	}

	@Override
	public String getName() {
		return NAME;
	}

}
