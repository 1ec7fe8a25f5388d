/*
 * Handles a slot-full event by setting the slot's shadow flag to 1, sending the slot light to the
 * PLC, and storing the slot status. The flag is set before both calls so each sees it.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotFullController;

import org.apache.log4j.Logger;

public class LuolaiSlotFullController implements ISlotFullController {

	private final static Logger logger = Logger.getLogger(LuolaiSlotFullController.class);

	
	private void handleSlotFull(SlotInfo slotInfo){
		try{
			
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotFull Error -- Exception : "+ex, 2));
		}
	}
	
	@Override
	public void onSlotFullMessage(SlotInfo slotInfo) {
		
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), " 满格 格口 "+slotInfo.getSlotId(), 1));
		slotInfo.setIsShadow(1);
		// A failure here is logged at level 2 inside the helper, so the status update below still
		// runs.
		handleSlotFull(slotInfo);
		SlotManager.getInstance().updateSlotStatus(slotInfo);
		
	}

}
