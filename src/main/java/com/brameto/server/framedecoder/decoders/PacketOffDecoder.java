/*
 * Handles a packet-off frame: it looks up the pending SortInfo by car id and fills in drop slot,
 * PLC error code, sort source, box code, district, turn number and time. It then passes the
 * SortInfo to SortControllerManager.onPacketOffMessage and echoes the raw frame back to the PLC.
 * The SortInfo comes from SortInfoManager, and this decoder removes it once the inner try block
 * has run, whether that succeeded or failed. Frames for unknown car ids are ignored.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOffDecoder implements Decoder{
    
    private static class PacketOffDecoderHolder
    {
        private static final PacketOffDecoder INSTANCE = new PacketOffDecoder();
    }

    public static PacketOffDecoder getDecoderInstance(){
        return PacketOffDecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(PacketOffDecoder.class);
	
    /**
     * Layout: car id in bytes 3-4, slot id in 8-9, error code at 10, PLC id length at 11, PLC id
     * from 12, and after it one more byte read as the turn number.
     */
    private final static int DROPPED_CAR_ID_POSITION = 3;
    private final static int DROPPED_SLOT_ID_POSITION = 8;
    private final static int DROPPED_ERROR_CODE_POSITION = 10;
    private final static int DROPPED_PLC_ID_LEN_POSITION = 11;
    private final static int DROPPED_PLC_ID_POSITION = 12;

    private PacketOffDecoder(){}

	@Override
	public void doDecode(Channel connection, Object p_Message) {
		final byte[] tMesContent = (byte[])(byte[])p_Message;
		
		final int tmpCarIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_CAR_ID_POSITION, tMesContent);
        final String carIdUK = String.valueOf(tmpCarIdValue);
        int droppedSlotId = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_SLOT_ID_POSITION, tMesContent);
        String droppedSlotKey = String.valueOf(droppedSlotId);
        final int droppedErrorCode = tMesContent[DROPPED_ERROR_CODE_POSITION];
        SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(carIdUK);
        
        // With no pending sort for this car there is nothing to update and nothing to remove.
        if(sortInfo == null)
        	return;
        sortInfo.setDroppedSlotId(droppedSlotId);
        sortInfo.setErrorCodePLC(droppedErrorCode);
        
        // sort source: "3" for a trash slot without video coding, "2" when video coding is needed
        boolean res = SlotManager.getInstance().checkSlotIsTrash(String.valueOf(droppedSlotId));
        // Sort source rules: a trash slot with no video coding gives "3"; any video coding gives
        // "2" whatever the slot; a non-trash slot without video coding keeps its earlier source.
        // For example, a trash slot with video coding 1 skips "3" and then gets "2".
        if(res)
        {
        	if(sortInfo.getIsNeedVideoCoding() == 0)
        		sortInfo.setSortSource("3");
        }
        
        
        if(sortInfo.getIsNeedVideoCoding() > 0)
        {
        	sortInfo.setSortSource("2");
        }
        
        SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(droppedSlotKey);
        if(slotInfo != null)
        {
        	// Box code and district both come from the slot the parcel was dropped into, looked up
        	// by the same slot id.
        	sortInfo.setBoxCode(slotInfo.getBoxInfo().getBoxCode());
            sortInfo.setSlotDistrict(slotInfo.getSlotDistrict());
        }
        
        try{
        		
            final int sLengthPlcId = tMesContent[DROPPED_PLC_ID_LEN_POSITION];
            final String plcId = new String(tMesContent, DROPPED_PLC_ID_POSITION, sLengthPlcId, "UTF-8");
            if(!plcId.equals(sortInfo.getPlcId())){
            	
            }
            // Index 11 + len + 1 is the byte just after the PLC id: with a PLC id length of 3 the
            // id spans bytes 12-14 and the turn number is byte 15. The byte's own value becomes
            // the turn number string.
            final int sLengthTurnNo = tMesContent[11 + sLengthPlcId + 1];
            sortInfo.setTurnNumber(String.valueOf(sLengthTurnNo));
            // One timestamp is stored both as a Timestamp and as its toString text, so the two
            // fields agree.
            Timestamp timestamp = SortProtocolCreator.getInstance().createCurrentTimeStamp();
            sortInfo.setTimestampPacketOff(timestamp);
            sortInfo.setTimePacketOff(timestamp.toString());
            final SortControllerManager controllerManager = SortControllerManager.getInstance();
            controllerManager.onPacketOffMessage(sortInfo);
            // The echo is sent only after the controller has handled the sort; if
            // onPacketOffMessage throws, no echo goes out.
            SortProtocolCreator.getInstance().sendContentEchoToPLC(tMesContent);
        }
        catch(Exception p_Ex){
                LogUtil.LogError(logger, "Catch an exception in PacketOffecode:"+p_Ex.getMessage());
                return;
        }finally{
        	// Runs after both the normal path and the return in the catch, so the entry is dropped
        	// even when decoding or dispatch failed.
        	SortInfoManager.getInstance().removeSortInfo(carIdUK);
        }
		
	}

    public String getName() {
        return NAME;
	}
    
    public final static String NAME = "PacketOff";
}
