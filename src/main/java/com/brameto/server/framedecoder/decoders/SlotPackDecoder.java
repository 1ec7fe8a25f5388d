/*
 * Handles a slot-pack frame by finding the SlotInfo for the slot id at offset 3, passing it to
 * SortControllerManager.onSlotPackMessage and then echoing the unchanged frame back to the PLC. An
 * unknown slot id stops processing with no echo sent.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotPackDecoder implements Decoder{
    
    private static class SlotPackDecoderHolder
    {
        private static final SlotPackDecoder INSTANCE = new SlotPackDecoder();
    }

    public static SlotPackDecoder getDecoderInstance(){
        return SlotPackDecoderHolder.INSTANCE;
    }
	
	protected static final Logger logger = Logger.getLogger(SlotPackDecoder.class);
	
    private final static int SLOT_ID_POSITION = 3;

    private SlotPackDecoder(){}

	@Override
	public void doDecode(Channel connection, Object p_Message) {
		try{
        byte[] tMesContent = (byte[])(byte[])p_Message;
        final int tmpSlotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, tMesContent);
        // The key is the decimal text of the number read at offset 3, which is the form
        // SlotManager is queried with here.
        final String slotKey = String.valueOf(tmpSlotIdValue);
        final SlotManager slotManager = SlotManager.getInstance();
        SlotInfo slotInfo = slotManager.getSlotInfo(slotKey);
        if(slotInfo == null)
        	return;
        final SortControllerManager controllerManager = SortControllerManager.getInstance();
        controllerManager.onSlotPackMessage(slotInfo);
        // The echo follows the controller call, so the PLC gets no echo when onSlotPackMessage
        // throws.
        sendSlotPackEchoToPLC(tMesContent);
    }catch(Exception p_Ex){
        LogUtil.LogError(logger, "Slot Pack Error -- Exception : "+p_Ex.getMessage());
    }
			
	}

    public String getName() {
        return NAME;
	}
	
	/**
	 * Sends the received bytes back as they are through SortProtocolCreator.
	 */
	private void sendSlotPackEchoToPLC(byte[] tMesContent){
    	SortProtocolCreator.getInstance().sendContentEchoToPLC(tMesContent);
    }

    public final static String NAME = "SlotPack";
}
