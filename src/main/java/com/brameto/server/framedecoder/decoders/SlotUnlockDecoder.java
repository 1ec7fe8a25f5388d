/*
 * Handles a PLC slot-unlock frame: the slot id at offset 3 selects a SlotInfo from SlotManager,
 * which goes to SortControllerManager.onSlotUnlockMessage, and the frame is then echoed back
 * unchanged. An unknown slot means no controller call and no echo. Errors here are logged at debug
 * level rather than error level.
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

public class SlotUnlockDecoder implements Decoder{
    
    private static class UnlockSlotDecoderHolder
    {
        private static final SlotUnlockDecoder INSTANCE = new SlotUnlockDecoder();
    }

    /**
     * getInstance and getDecoderInstance return the same holder-created object.
     */
    public static SlotUnlockDecoder getInstance(){
        return UnlockSlotDecoderHolder.INSTANCE;
    }

	public static SlotUnlockDecoder getDecoderInstance() {
		return UnlockSlotDecoderHolder.INSTANCE;
	}
	
	protected static final Logger logger = Logger.getLogger(SlotUnlockDecoder.class);
	
    private final static int SLOT_ID_POSITION = 3;

    private SlotUnlockDecoder(){}

	@Override
	public void doDecode(Channel connection, Object p_Message) {
		try{
			// This is logged before the cast, so every frame leaves a debug line even if decoding
			// then fails.
			LogUtil.LogDebug(logger, "receive plc unlock commond");
            byte[] tMesContent = (byte[])(byte[])p_Message;
            final int tmpSlotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, tMesContent);
            // The slot key is the decimal text of the number read at offset 3, the same form the
            // slot-pack frame uses.
            final String slotKey = String.valueOf(tmpSlotIdValue);
            final SlotManager slotManager = SlotManager.getInstance();
            SlotInfo slotInfo = slotManager.getSlotInfo(slotKey);
            if(slotInfo == null)
            	return;
            final SortControllerManager controllerManager = SortControllerManager.getInstance();
            controllerManager.onSlotUnlockMessage(slotInfo);
            // This is reached only after the controller call returns; an exception there skips the
            // echo.
            sendSlotUnlockEchoToPLC(tMesContent);
			
		}catch(Exception e){
			LogUtil.LogDebug(logger, "Handle Acme Slot Unlock Frame Content In SlotUnlockDecoder Error -- Exception : "+e.getMessage());
		}
			
	}

    public String getName() {
        return NAME;
	}
	
	private void sendSlotUnlockEchoToPLC(byte[] tMesContent){
    	SortProtocolCreator.getInstance().sendContentEchoToPLC(tMesContent);
    }

    public final static String NAME = "SlotUnlock";
}
