/*
 * Turns a slot-open frame into a notification. The slot id is read as a big-endian unsigned short
 * at offset 3 and looked up in the slot manager. A known slot is logged with level argument 1 and
 * passed to the sort controller manager's open handler. Unknown slots are ignored, and exceptions
 * reach the caller.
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

public class SlotOpenDecoder implements Decoder {

	/**
	 * The instance is built when getDecoderInstance first loads this holder, once per JVM.
	 */
	private static class SlotFullDecoderHolder {
		private static final SlotOpenDecoder INSTANCE = new SlotOpenDecoder();
	}

	protected final static Logger logger = Logger.getLogger(SlotOpenDecoder.class);
	private static final int SLOT_ID_POSITION = 3;

	public final static String NAME = "SlotOpen";

	public static SlotOpenDecoder getDecoderInstance() {
		return SlotFullDecoderHolder.INSTANCE;
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		byte[] content = (byte[]) message;
		int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
		String slotKey = String.valueOf(slotIdValue);

		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
		if (slotInfo == null) {
			return;
		}
		
		// Logging happens before the controller call, so the open message is recorded even if the
		// handler throws.
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "open slot " + slotKey, 1));
		
		SortControllerManager.getInstance().onSlotOpenMessage(slotInfo);
	}

	@Override
	public String getName() {
		return NAME;
	}

}
