/*
 * Completes a package-dropped report for a sorter car. It finds the pending sort task for the car
 * id, records the slot the package fell into and bumps that slot's mail count. It then fills in
 * the turn number and drop times and hands the task to the sort controller manager. The received
 * frame is echoed back on the same channel as an acknowledgement, and a summary line is logged.
 * Once a task has been found, the finally block removes it from the sort info manager, so each
 * car's task is consumed by a single drop report.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOffDecoder implements Decoder {

	private static class PacketOffDecoderHolder {
		private static final PacketOffDecoder INSTANCE = new PacketOffDecoder();
	}

	protected final static Logger logger = Logger.getLogger(PacketOffDecoder.class);
	/**
	 * Frame layout read here: car id as a big-endian unsigned short at offset 3, slot id as one at
	 * offset 8, a one-byte PLC id length at 11, the PLC id text from 12, and the turn number on
	 * the byte right after the PLC id.
	 */
	private static final int DROPPED_CAR_ID_POSITION = 3;

	private static final int DROPPED_SLOT_ID_POSITION = 8;

	private static final int DROPPED_PLC_ID_LEN_POSITION = 11;
	private static final int DROPPED_PLC_ID_POSITION = 12;

	public final static String NAME = "PacketOff";

	public static PacketOffDecoder getDecoderInstance() {
		return PacketOffDecoderHolder.INSTANCE;
	}

	private PacketOffDecoder() {
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		// The order manager's timestamp is set on every call, before any parsing, so it moves even
		// for frames that are later discarded.
		OrderManager.getInstance().setTimestamp(new Timestamp(System.currentTimeMillis()));
		// get the content from ground
		byte[] content = (byte[]) message;
		// These reads run outside the try, so a short frame or a non-byte-array message throws
		// straight to the caller and skips both the error log and the finally cleanup.
		int carIdBinary = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_CAR_ID_POSITION, content);
		String carId = String.valueOf(carIdBinary);
		int droppedSlotId = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_SLOT_ID_POSITION, content);
		String droppedSlotIdKey = String.valueOf(droppedSlotId);

		// get the sorter task for this car
		SortInfo sortInfo = null;
		// No pending task for this car means there is nothing to complete; this return happens
		// before the try, so no removal is attempted.
		if (null == (sortInfo = SortInfoManager.getInstance().getSortInfo(carId))) {
			// sorter task is not found, should throw this content away
			return;
		}

		sortInfo.setDroppedSlotId(droppedSlotId);

		// get the slot instance
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(droppedSlotIdKey);
		// An unknown slot still lets the drop complete. Only the pack code and the mail count are
		// skipped, and the log line then shows a null package code.
		if (slotInfo != null) {
			sortInfo.setPackCode(slotInfo.getPackCode());
			int mailCount = slotInfo.getMailCount();
			mailCount++;
			slotInfo.setMailCount(mailCount);
		}
		try {
			int plcIdLen = content[DROPPED_PLC_ID_LEN_POSITION];
			// Example: if byte 11 is 5, the PLC id is the UTF-8 text in bytes 12 to 16 and the
			// turn number is byte 17. A length reaching past the frame end throws into the catch
			// below.
			String plcId = new String(content, DROPPED_PLC_ID_POSITION, plcIdLen, "UTF-8");
			if (!plcId.equals(sortInfo.getPlcId())) {
				// plc sort-off is feed back to another
			}
			final int turnNumber = content[DROPPED_PLC_ID_POSITION + plcIdLen];
			sortInfo.setTurnNumber(turnNumber);
			// Obr and the dropped error code are written as zero on every completed drop.
			sortInfo.setObr(0);
			int droppedDeflection = 0;
			sortInfo.setDroppedErrorCode(droppedDeflection);
			// Two drop times are stored: a yyyyMMddHHmmss string from the local clock, and a
			// timestamp built by the protocol creator.
			sortInfo.setTimePacketOff(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			sortInfo.setTimestampPacketOff(SorterProtocolCreator.getInstance().createCurrentTimeStamp());
			SortControllerManager.getInstance().onPacketOffMessage(sortInfo);

			// response to plc, means packet off command is received.
			FrameChannelManager.getInstance().commitResponse(connection, content, false);

			// log the translate information from plc to ground
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[LG-],[ carId: " + carId + "droppedSlotId: " + droppedSlotId + ",barcode:" + sortInfo.getBarcode()
									+ ",packageCode: " + (slotInfo != null ? slotInfo.getPackCode() : null) + "]",
							3));
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Catch an exception in PacketOffecode:" + ex.getMessage(), 2));

		} finally {
			// Runs both on success and after any exception inside the try, so a malformed tail
			// still clears the car's task.
			SortInfoManager.getInstance().removeSortInfo(carId);
		}

	}

	@Override
	public String getName() {
		return NAME;
	}

}
