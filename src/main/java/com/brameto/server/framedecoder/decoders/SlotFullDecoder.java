/*
 * Handles a slot-full frame. It reads the slot number at offset 3, looks it up in SlotManager
 * without any per-PLC adjustment, and only logs the slot key when the slot is known. Unknown slots
 * are dropped silently, and nothing here catches exceptions, so a bad frame's exception reaches
 * the caller.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotFullDecoder implements Decoder {
	private static class SlotFullDecoderHolder {
		private static final SlotFullDecoder INSTANCE = new SlotFullDecoder();
	}

	protected final static Logger logger = Logger
			.getLogger(SlotFullDecoder.class);
	public static final String NAME = "SlotFull";

	public static SlotFullDecoder getDecoderInstance() {
		return SlotFullDecoderHolder.INSTANCE;
	}

	private static final int SLOT_ID_POSITION = 3;

	@Override
	public void doDecode(Channel connection, Object message) {
		byte[] content = (byte[]) message;
		// The number is used as read, so it must already match a slot key; for example, a value of
		// 12 looks up "12".
		int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(
				SLOT_ID_POSITION, content);
		String slotKey = String.valueOf(slotIdValue);
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
		if (slotInfo == null)
			return;

		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(SlotFullDecoder.logger), "full slot "
						+ slotKey, 1));
	}

	@Override
	public String getName() {
		return NAME;
	}

}
