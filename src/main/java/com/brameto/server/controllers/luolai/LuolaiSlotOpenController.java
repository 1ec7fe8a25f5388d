/*
 * Handles a slot opening by marking it open, finishing the pending LPN when the LPN status is
 * above 0, then resetting the slot's LPN, mail count, SKU map, pack code and task flag. The light
 * is then sent to the PLC and the status stored. LPN finishing runs before the reset, while the
 * slot still holds its LPN, count and SKU map.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.ISlotOpenController;

import org.apache.log4j.Logger;

public class LuolaiSlotOpenController implements ISlotOpenController {
	
	private final static Logger logger = Logger.getLogger(LuolaiSlotOpenController.class);
	
	private void handleSlotMsgToMa(SlotInfo slotInfo){
		try{
			//处理LPN完成
			OrderManager.getInstance().handleLpnFinish(slotInfo);
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotMsgToMa Error -- Exception : "+ex, 2));
		}
	}
	
	private void resetSlotInfo(SlotInfo slotInfo){
		try{
			
			slotInfo.setLpn("");
			slotInfo.setMailCount(0);;
			slotInfo.getSkuMap().clear();
			// Each opening gives the slot a fresh bind id as its pack code.
			slotInfo.setPackCode(SlotManager.getInstance().createSlotBindUUID());
			slotInfo.setLpnTaskInProcess(0);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "resetSlotInfo Error -- Exception : "+ex, 2));
		}
	}

	@Override
	public void onSlotOpenMessage(SlotInfo slotInfo) {
		
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), " 滑槽打开 "+slotInfo.getSlotId(), 1));
		
		
		slotInfo.setIsOpen(1);
		// An LPN status of 0, as set by the close handler, skips LPN finishing.
		if(slotInfo.getLpnStatus()>0){
			handleSlotMsgToMa(slotInfo);
		}
		resetSlotInfo(slotInfo);
		OrderManager.getInstance().senSlotLightoPlc(slotInfo);
		SlotManager.getInstance().updateSlotStatus(slotInfo);
		
	}

}
