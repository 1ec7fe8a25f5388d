/*
 * Turns a slot-close frame into a notification. The slot id is read as a big-endian unsigned short
 * at offset 3 and looked up by its decimal string key. A known slot is logged with level argument
 * 1 and then passed to the sort controller manager's close handler. Unknown slots end the call,
 * and exceptions are not caught here.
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

public class SlotCloseDecoder implements Decoder {

	/**
	 * Holder idiom: the single SlotCloseDecoder is created when getDecoderInstance first touches
	 * this class.
	 */
	private static class SlotFullDecoderHolder {
		private static final SlotCloseDecoder INSTANCE = new SlotCloseDecoder();
	}

	protected final static Logger logger = Logger.getLogger(SlotCloseDecoder.class);
	private static final int SLOT_ID_POSITION = 3;

	public final static String NAME = "SlotClose";

	public static SlotCloseDecoder getDecoderInstance() {
		return SlotFullDecoderHolder.INSTANCE;
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		// get the content from ground
		byte[] content = (byte[]) message;
		// get the slot id
		int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
		// The key is the id's decimal text, for example id 12 becomes "12", and it must match how
		// the slot manager stores its slots.
		String slotKey = String.valueOf(slotIdValue);

		// 更新格口信息
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
		if (slotInfo == null) {
			return;
		}

		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "滑槽关闭 " + slotKey, 1));
		SortControllerManager.getInstance().onSlotCloseMessage(slotInfo);

	}

	@Override
	public String getName() {
		return NAME;
	}

}
