/*
 * Handles a slot-pack frame from a PLC connection. It reads the raw slot number from the frame and
 * shifts it by the adjustment registered for that channel's PLC. It then passes the matching
 * SlotInfo to SortControllerManager.onSlotPackMessage. Frames from unregistered channels or for
 * unknown slots are dropped, and any exception is logged with the frame as hex instead of
 * propagating.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.sto.data.UtilityHelper;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotPackDecoder implements Decoder {
	private static class SlotPackDecoderHolder {
		private static final SlotPackDecoder INSTANCE = new SlotPackDecoder();
	}

	protected final static Logger logger = Logger
			.getLogger(SlotPackDecoder.class);
	public static final String NAME = "SlotPack";

	public static SlotPackDecoder getDecoderInstance() {
		return SlotPackDecoderHolder.INSTANCE;
	}

	private static final int SLOT_ID_POSITION = 3;

	private SlotPackDecoder() {
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		// Declared outside the try so the catch block can still hex-dump the frame when decoding
		// fails.
		byte[] contentOri =null;
		try {
			byte[] content = (byte[]) message;
			contentOri = content;
			int slotIdValue = FrameUtils.getInstance()
					.getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
	
			// plcinfo
			PlcInfo plcInfo = SlotManager.getInstance().getPlcInfoByChannel(
					connection);
			// A channel with no registered PLC cannot be mapped to slots, so the frame is logged
			// and ignored.
			if (plcInfo == null) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(SlotPackDecoder.logger),
								"Slot Pack Error -- plcInfo==null) : connection is" + connection.getRemoteAddress().toString(),
								2));
				return;
			}
			// Slot numbers in the frame are shifted by a per-PLC amount before lookup; for
			// example, raw 12 with an adjustment of 100 looks up slot key "112".
			slotIdValue += plcInfo.getAdjustSlotNumber();
	
			String slotKey = String.valueOf(slotIdValue);
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(SlotPackDecoder.logger),
							"锁格消息 格口 " + slotKey, 1));
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
			// Unknown slot keys end processing here, with no log beyond the line above.
			if (slotInfo == null)
				return;
			SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
		} catch (Exception ex) {
			String strContent = UtilityHelper.getInstance().byte2hex(contentOri);
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(SlotPackDecoder.logger),
							"Slot Pack Error -- Exception : " + ex.getMessage()+" content is:" + strContent, 2));
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
