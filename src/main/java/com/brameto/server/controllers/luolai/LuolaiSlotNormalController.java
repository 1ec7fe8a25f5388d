/*
 * Handles a slot's return to normal by clearing its shadow flag, sending the slot light to the
 * PLC, and storing the slot status. The whole handler sits inside a try, so a failed status update
 * is logged at level 2 rather than thrown to the caller.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotNormalController;

import org.apache.log4j.Logger;

public class LuolaiSlotNormalController implements ISlotNormalController {

	private final static Logger logger = Logger.getLogger(LuolaiSlotNormalController.class);

	
	private void handleSlotNormal(SlotInfo slotInfo){
		try{
			// Cleared before the light send, so even if that send fails, the status update stores
			// the cleared flag.
			slotInfo.setIsShadow(0);
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotMsgToMonitor Error -- Exception : "+ex, 2));
		}
	}
	
	@Override
	public void onSlotNormalMessage(SlotInfo slotInfo) {
		try{
			//恢复正常格口
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "格口恢复正常 格口 "+slotInfo.getSlotId(), 1));
			handleSlotNormal(slotInfo);	
			SlotManager.getInstance().updateSlotStatus(slotInfo);
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "onSlotNormalMessage Error -- Exception : "+ex, 2));
		}

	}

}
