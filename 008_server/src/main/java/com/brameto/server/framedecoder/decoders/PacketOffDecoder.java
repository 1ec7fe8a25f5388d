/*
 * Decodes a packet-off frame, reporting that a car dropped its parcel into a slot. It reads the
 * car id, slot id, PLC id and turn number at fixed offsets, then maps the car and slot to logical
 * values using the PlcInfo found for the channel. It updates the matching SortInfo and the slot's
 * mail count, hands the SortInfo to SortControllerManager, and echoes the frame back unchanged.
 * Once a SortInfo is found it is always removed afterwards, whether or not decoding succeeds.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOffDecoder implements Decoder {
	
	public static final String NAME = "PacketOff";
	
	private static class PacketOffDecoderHolder{
		private static final PacketOffDecoder INSTANCE = new PacketOffDecoder();
	}
	
	/**
	 * Only one instance exists; FrameDecoderManager registers this instance under NAME.
	 */
	public static PacketOffDecoder getDecoderInstance() {
		return PacketOffDecoderHolder.INSTANCE;
	}
	
	protected static final Logger logger = Logger.getLogger(PacketOffDecoder.class);
	
	/**
	 * The car id is an unsigned big-endian short in bytes 3-4, and the slot id is one in bytes
	 * 8-9.
	 */
	private static final int DROPPED_CAR_ID_POSITION = 3;
	
	private static final int DROPPED_SLOT_ID_POSITION = 8;
	
	private static final int DROPPED_PLC_ID_LEN_POSITION = 11;
	
	/**
	 * The PLC id length is in byte 11 and its UTF-8 text starts at byte 12. The turn number
	 * follows directly after it; with a length of 4, the id is bytes 12-15 and the turn number is
	 * byte 16.
	 */
	private static final int DROPPED_PLC_ID_POSITION = 12;
	
	private PacketOffDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object message) {
		
		String carId = null;
		String plcId = null;
		byte[] content = (byte[])message;
		int carIdBinary = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_CAR_ID_POSITION, content);
		carId = String.valueOf(carIdBinary);
		PlcInfo plcInfo = SlotManager.getInstance().getPlcInfoByChannel(channel);
		// A missing PlcInfo is logged but decoding goes on with the raw slot number and an
		// unprefixed car id.
		if(plcInfo == null) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Catch an error in PacketOffecode: plcinfo==null connected plc is " + channel.getRemoteAddress().toString(), 2));
		}
		int droppedSlotId = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_SLOT_ID_POSITION, content);
		if(plcInfo != null){
			// Converts PLC-local numbers to global ones. For example, raw slot 5 with an
			// adjustment of 100 gives slot 105, and car 300 with flag A becomes key "A-300".
			droppedSlotId += plcInfo.getAdjustSlotNumber();
			carId = plcInfo.getCarFlag() + "-" + carId;
		}
		String droppedSlotIdKey = String.valueOf(droppedSlotId);
		SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(carId);
		// No tracked sort for this car means no response, no controller call and nothing to
		// remove.
		if(sortInfo == null) return ;
		sortInfo.setDroppedSlotId(droppedSlotId);
		SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(droppedSlotIdKey);
		// The slot's current pack code is copied to the sort, and its mail count goes up by one
		// per drop.
		if(slotInfo != null) {
		    sortInfo.setPackCode(slotInfo.getPackCode());
		    int mailCount = slotInfo.getMailCount();
		    mailCount++;
		    slotInfo.setMailCount(mailCount);
		}
		try {
			int plcIdLen = (int)content[DROPPED_PLC_ID_LEN_POSITION];
			plcId =  new String(content,DROPPED_PLC_ID_POSITION,plcIdLen,"UTF-8");
			if(!plcId.equals(sortInfo.getPlcId())) {

			}
			// The turn number is read after the PLC id, so a wrong length byte shifts this read or
			// throws when it runs past the array.
			int turnNumber = (int)content[DROPPED_PLC_ID_POSITION + plcIdLen];
			sortInfo.setTurnNumber(turnNumber);
			sortInfo.setObr(0);
			// set drop error
			int droppedDeflection = 0;
			sortInfo.setDroppedErrorCode(droppedDeflection);
			sortInfo.setTimePacketOff(new SimpleDateFormat("yyyyMMddHHmmss")
				      .format(new Date()));
			sortInfo.setTimestampPacketOff(SorterProtocolCreator.getInstance().createCurrentTimeStamp());
			SortControllerManager.getInstance().onPacketOffMessage(sortInfo);
			// The acknowledgement is the received frame sent back as-is.
			FrameChannelManager.getInstance().commitResponse(channel, content, false);
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"[LG-],[ carId: " + carId + 
				",plcInfo: " + plcInfo + ",droppedSlotId: " + droppedSlotId + ",barcode:" + sortInfo.getBarcode() + ",packageCode: " + (slotInfo != null ? slotInfo.getPackCode() : null) + "]",3));        
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Catch an exception in PacketOffecode:" + e.getMessage(), 2));
			
		}finally {
		    // Runs after success or failure so a car id never stays tracked after its drop was
		    // handled.
		    SortInfoManager.getInstance().removeSortInfo(carId);
		}

		
	}

	@Override
	public String getName() {
		return NAME;
	}

}
