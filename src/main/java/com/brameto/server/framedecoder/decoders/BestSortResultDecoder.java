/*
 * Handles command 0xBE frames. It creates a new SortInfo with car id "42", barcode "1234556789",
 * dropped slot 5 and an empty JSON data object, and passes it to SortControllerManager as a
 * packet-off event. The frame bytes and the channel are not read, and no response is sent.
 * Exceptions are logged. FrameDecoderManager creates and registers one instance of this class.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class BestSortResultDecoder implements Decoder{
    
    public static final String NAME = "BestSortResult";
    
    protected static final Logger logger = Logger.getLogger(BestSortResultDecoder.class);

    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
            sortInfo.setCarId("42");
            sortInfo.setBarcode("1234556789");
            sortInfo.setDroppedSlotId(5);
            JSONObject dataObj = new JSONObject();
            sortInfo.setDataObj(dataObj);
            SortControllerManager.getInstance().onPacketOffMessage(sortInfo);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "Best Sort Result Decode error : " + e.getMessage(), 2));
        }
        
    }

    @Override
    public String getName() {
        return NAME;
    }
}
