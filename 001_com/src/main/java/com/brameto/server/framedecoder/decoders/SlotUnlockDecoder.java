/*
 * Reads a two-byte PLC slot number at offset 3, resolves it to slot info for the sending PLC's
 * address, sets the PLC's machine name as the pipeline, and hands it to
 * SortControllerManager.onSlotUnlockMessage. There is no try/catch, so a short frame or lookup
 * failure propagates to whoever called doDecode.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.framedecoder.FrameDecoderManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotUnlockDecoder implements Decoder {
    public static final String NAME               = "SlotUnlock";
    
    private static class UnlockSlotDecoderHolder {
        private static final SlotUnlockDecoder INSTANCE = new SlotUnlockDecoder();
    }    

    protected static final Logger logger = Logger.getLogger(SlotUnlockDecoder.class);
    
    private static final int SLOT_ID_POSITION = 3;

    
    public static SlotUnlockDecoder getDecoderInstance() {
        return UnlockSlotDecoderHolder.INSTANCE;
    }
    
    private SlotUnlockDecoder() {
        
    }
    
    @Override
    public void doDecode(Channel connection, Object message) {

        byte[] content = (byte[])message;
        int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
        String plcSlotId = String.valueOf(slotIdValue);

        String plcAddress = FrameDecoderManager.getInstance().getIpAddressFromChannel(connection);

        String plcmachinename = SorterParameter.getInstance().getPlcmachinename().get(plcAddress);

        FactualSlotInfo slotInfo = SlotManager.getInstance().getSlotInfoFromPLC(plcSlotId, plcAddress);
        // Unknown slots are dropped without logging.
        if(null == slotInfo){
            return;
        }
        slotInfo.setPipleLine(plcmachinename);
        SortControllerManager.getInstance().onSlotUnlockMessage(slotInfo);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
