/*
 * Handles a slot-pack frame. The slot id is read at offset 3 and logged with level argument 1. The
 * slot is fetched from the slot manager, and if it is known it goes to the sort controller
 * manager's pack handler. Unknown slots end the call quietly. Any exception is caught and logged
 * with level argument 2, together with a hex dump of the raw frame, so malformed input can be
 * inspected afterwards.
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
import com.brameto.server.controllers.data.UtilityHelper;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotPackDecoder implements Decoder {

	private static class SlotPackDecoderHolder {
		private static final SlotPackDecoder INSTANCE = new SlotPackDecoder();
	}

	protected final static Logger logger = Logger.getLogger(SlotPackDecoder.class);
	private static final int SLOT_ID_POSITION = 3;

	public final static String NAME = "SlotPack";

	public static SlotPackDecoder getDecoderInstance() {
		return SlotPackDecoderHolder.INSTANCE;
	}

	private SlotPackDecoder() {
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		// Declared outside the try so the catch block can dump the raw frame. It stays null if the
		// cast itself fails.
		byte[] contentOri = null;
		try {
			byte[] content = (byte[]) message;
			contentOri = content;

			// get the slot id
			int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
			String slotKey = String.valueOf(slotIdValue);

			// lock information
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "锁格消息 格口 " + slotKey, 1));

			// update slot instance lock information
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
			if (slotInfo == null) {
				return;
			}

			SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
		} catch (Exception ex) {
			// byte2hex renders the whole received frame, giving the error line the exact bytes
			// that failed.
			String strContent = UtilityHelper.getInstance().byte2hex(contentOri);
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
			        "Slot Pack Error -- Exception : " + ex.getMessage() + " content is:" + strContent, 2));
		}

	}

	@Override
	public String getName() {
		return NAME;
	}

}
