/*
 * Reports a slot unlock to the default upstream client as one text line of the form
 * LC-nnn:2,slotId,yyyyMMddHHmmss. Here nnn is taken from the current millisecond count, and 2 is
 * the type code the inline comment gives for releasing a slot. Any failure while building or
 * sending is logged, not thrown.
 */
package com.brameto.server.controllers.yunda;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotUnlockController;
import com.brameto.server.netclient.DefaultClientManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class YundaSlotUnlockController implements ISlotUnlockController{

    private static final Logger logger = Logger.getLogger(YundaSlotUnlockController.class);
    
    @Override
    public void onSlotUnlockMessage(SlotInfo slotInfo) {
        try {
            StringBuilder unlockslot = new StringBuilder();
            // LC-xxx:type,id,time
            // 2,释放格口
                        
            long time = System.currentTimeMillis();
            String tm = String.valueOf(time);
            // Characters 10-12 of the 13-digit millisecond count, which are the milliseconds
            // within the current second. A shorter count would throw and be logged.
            String tmp = tm.substring(10, 13);
            unlockslot.append("LC-" + tmp + ":");
            unlockslot.append("2" + ",");
            // For slot 7 the text so far is LC-nnn:2,7, and the timestamp comes next.
            unlockslot.append(slotInfo.getSlotId() + ",");
                                  
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            unlockslot.append(sdf.format(new Date()));
                                              
    		String unlockslotstring = unlockslot.toString();
    		
    		// The payload is encoded with the platform default charset.
    		DefaultClientManager.getInstance().sendUploadMsgToDefaultClient(unlockslotstring.getBytes());

        }catch(Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"YundaSlotUnlockController onSlotUnlockMessage Error -- Exception : " + e.getMessage(), 2));
        }
    	
    }

}
