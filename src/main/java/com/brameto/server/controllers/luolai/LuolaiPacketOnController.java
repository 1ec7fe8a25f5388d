/*
 * Handles a packet-on message in three steps inside one try. It marks the order as packed on
 * unless the first target slot is a trash slot, then stores the packet-on record. Last, it drops
 * the LPN-barcode entry from OrderManager's pack-on map. An exception in any step skips the later
 * ones and is only logged.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPacketOnController;

import org.apache.log4j.Logger;

public class LuolaiPacketOnController implements IPacketOnController {

	private static final Logger logger = Logger.getLogger(LuolaiPacketOnController.class);
	
	@Override
	public void onPacketOnMessage(SortInfo sortInfo) {
		try{			
			//更新订单拣包结束时间
			updateOrderStatus(sortInfo);
			//添加到车数据
			restoreStoPacketOnInfo(sortInfo);	
			removePackonLpnSku(sortInfo);
		}catch(Exception e){
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Handle Sto Packet On Message In PacketOnController Handler Error -- Exception : " + e, 2));
		}
		
	}
	
	private void updateOrderStatus(SortInfo sortInfo){
		// Only the first slot of the list is checked, and an empty list throws, which skips all
		// three steps. A trash slot skips just the order update.
		if (SlotManager.getInstance().checkSlotIsTrash(String.valueOf(sortInfo.getSlotsList().get(0)))) {
			return;
		}
		
		ICommand command = CommandCreator.getInstance().createCommand("UpdateOrderPackOn", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
	
	/**
	 * 添加上车信息的数据记录，保存数据
	 * @param sortInfo
	 */
	private void restoreStoPacketOnInfo(SortInfo sortInfo){
		ICommand command = CommandCreator.getInstance().createCommand("AddPacketOn", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	// 删除该包件对应的LPN-条码记录
	private void removePackonLpnSku(SortInfo sortInfo) {
		OrderInfo orderInfo = sortInfo.getOrderInfo();
		
		// LPN + 条码 删除上次处置订单sku纪录
		String strKey = orderInfo.getLpn() + "-" + sortInfo.getBarcode();
		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger), "delete last sku : " + strKey, 1));
		
		if(OrderManager.getInstance().getPackOnSkuLpnMap().containsKey(strKey)) {
			OrderManager.getInstance().getPackOnSkuLpnMap().remove(strKey);
		}
	}
}
