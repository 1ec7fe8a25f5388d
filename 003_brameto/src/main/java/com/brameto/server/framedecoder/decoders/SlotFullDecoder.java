/*
 * Turns a slot-full frame into a notification. The slot id is read at offset 3 and looked up in
 * the slot manager. A known slot is logged with level argument 1 and passed to the sort controller
 * manager's full-slot handler. Frames naming an unknown slot are ignored. Nothing here catches
 * exceptions, so an error from a short or mistyped frame reaches the caller.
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

public class SlotFullDecoder implements Decoder {

	private static class SlotFullDecoderHolder {
		private static final SlotFullDecoder INSTANCE = new SlotFullDecoder();
	}

	protected final static Logger logger = Logger.getLogger(SlotFullDecoder.class);
	private static final int SLOT_ID_POSITION = 3;

	public final static String NAME = "SlotFull";

	public static SlotFullDecoder getDecoderInstance() {
		return SlotFullDecoderHolder.INSTANCE;
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		// get the content from ground
		byte[] content = (byte[]) message;
		// get the slot id
		int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
		// Slot keys are the decimal text of the unsigned id, so id 300 is looked up as "300".
		String slotKey = String.valueOf(slotIdValue);

		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
		if (slotInfo == null) {
			return;
		}

		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "full slot " + slotKey, 1));
		
		// The controller is called after the log task is queued, so a failure inside the handler
		// still leaves the log entry.
		SortControllerManager.getInstance().onSlotFullMessage(slotInfo);
	}

	@Override
	public String getName() {
		return NAME;
	}

}
