/*
 * Turns a slot-normal frame into a notification. The slot id is read as a big-endian unsigned
 * short at offset 3, and the slot manager looks it up by its decimal string key. A known slot is
 * passed to the sort controller manager's normal-slot handler. Unknown slots are ignored, and no
 * exception is caught here, so decode errors reach the caller.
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

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotNormalDecoder implements Decoder {

    private static class SlotNormalDecoderHolder {
        private static final SlotNormalDecoder INSTANCE = new SlotNormalDecoder();
    }

    protected final static Logger logger = Logger.getLogger(SlotNormalDecoder.class);
    private static final int SLOT_ID_POSITION = 3;

    public final static String NAME = "SlotNormal";

    public static SlotNormalDecoder getDecoderInstance() {
        return SlotNormalDecoderHolder.INSTANCE;
    }

    @Override
    public void doDecode(Channel connection, Object message) {
        byte[] content = (byte[]) message;
        int slotIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(SLOT_ID_POSITION, content);
        String slotKey = String.valueOf(slotIdValue);

        SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotKey);
        if (slotInfo == null) {
            return;
        }

        // The controller is notified before the log task is queued. This is the opposite order
        // from the full, open and close decoders, so an exception in the handler leaves no "normal
        // slot" log line.
        SortControllerManager.getInstance().onSlotNormalMessage(slotInfo);
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "normal slot " + slotKey, 1));
    }

    @Override
    public String getName() {
        return NAME;
    }

}
