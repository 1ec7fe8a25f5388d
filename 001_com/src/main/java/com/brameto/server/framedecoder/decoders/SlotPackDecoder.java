/*
 * Reads a two-byte PLC slot number at offset 3 and resolves it to slot info for the sending PLC's
 * address. The slot info is stamped with that PLC's configured machine name and passed to
 * SortControllerManager.onSlotPackMessage. Slots the manager does not know are ignored, and
 * exceptions are logged at level 2 rather than thrown.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.framedecoder.FrameDecoderManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotPackDecoder implements Decoder {
    public static final String NAME               = "SlotPack";
    
    /**
     * Holder idiom: the instance is created on the first getDecoderInstance call.
     */
    private static class SlotPackDecoderHolder {
        private static final SlotPackDecoder INSTANCE = new SlotPackDecoder();
    }    

    protected static final Logger logger = Logger.getLogger(SlotPackDecoder.class);
    
    private static final int SLOT_ID_POSITION = 3;

    
    public static SlotPackDecoder getDecoderInstance() {
        return SlotPackDecoderHolder.INSTANCE;
    }
    
    private SlotPackDecoder() {
        
    }
    
    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            byte[] content = (byte[])message;
            int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
            String plcSlotId = String.valueOf(slotIdValue);

            String plcAddress = FrameDecoderManager.getInstance().getIpAddressFromChannel(connection);

            // The name comes from the same address-keyed map as the lookup, and may be null when
            // the address has no entry.
            String plcmachinename = SorterParameter.getInstance().getPlcmachinename().get(plcAddress);
            FactualSlotInfo slotInfo = SlotManager.getInstance().getSlotInfoFromPLC(plcSlotId, plcAddress);
            if(null == slotInfo){
                return;
            }
            // The pipeline is set on the looked-up slot info before the controller receives it.
            slotInfo.setPipleLine(plcmachinename);
            SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(
                      new LogTask(new Log4jLogger(logger), "Slot Pack Error -- Exception : " + ex.getMessage(), 2));
        }
    }

    @Override
    public  String getName() {
        return NAME;
    }

}
