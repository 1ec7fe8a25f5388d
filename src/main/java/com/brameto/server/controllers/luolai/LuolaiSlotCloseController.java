/*
 * Handles a slot-close event by marking the slot closed and clearing its LPN status, pushing the
 * slot light to the PLC through OrderManager, then storing the slot status via SlotManager. Both
 * flags are set before either call, so the light and the stored status reflect the closed state. A
 * failed light send is logged at level 2, and the status is still stored.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotCloseController;

import org.apache.log4j.Logger;

public class LuolaiSlotCloseController implements ISlotCloseController {
	private final static Logger logger = Logger.getLogger(LuolaiSlotCloseController.class);

	
	private void handleSlotClsoe(SlotInfo slotInfo){
		try{
			
			slotInfo.setIsOpen(0);
			slotInfo.setLpnStatus(0);
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotClsoe Error -- Exception : "+ex, 2));
		}
	}
	
	@Override
	public void onSlotCloseMessage(SlotInfo slotInfo) {
		
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), " 滑槽关闭 "+slotInfo.getSlotId(), 1));

		handleSlotClsoe(slotInfo);
		SlotManager.getInstance().updateSlotStatus(slotInfo);
		
	}

}
