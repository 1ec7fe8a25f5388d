/*
 * Handles command 0xBF frames. It creates a SortInfo with barcode "123456789", also added to its
 * barcode list, and a data object holding weight "0.112" and platId "1". It passes this to
 * SortControllerManager as a scanned event. The frame bytes and the channel are not read, and
 * nothing is sent back. Exceptions are logged under a "Best Arrival" message. FrameDecoderManager
 * creates and registers one instance of this class.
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

public class BestWeightDecoder implements Decoder{
    
    public static final String NAME = "BestWeight";
    
    protected static final Logger logger = Logger.getLogger(BestWeightDecoder.class);

    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
            sortInfo.setBarcode("123456789");
            sortInfo.getBarcodeList().add("123456789");
            JSONObject dataObj = new JSONObject();
            dataObj.put("weight", "0.112");
            dataObj.put("platId", "1");
            sortInfo.setDataObj(dataObj);
            SortControllerManager.getInstance().onScannedMessage(sortInfo);
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "Best Arrival Decode error : " + e.getMessage(), 2));
        }
        
    }

    @Override
    public String getName() {
        return NAME;
    }
}
