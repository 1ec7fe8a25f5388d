/*
 * Handles messages saying a packet has left the sorter at a slot. Each message is first saved with
 * an AddPacketOff command. Only messages whose order mode is "order", in any case, then update the
 * dropped slot's LPN state. The first packet in a slot starts the LPN by fetching its SKU map and
 * inserting status records, and later packets update the LPN quantity. Once mailCount reaches the
 * packet's lpnQty, the LPN is closed and removed through OrderManager. Exceptions are logged, not
 * rethrown.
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
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPacketOffController;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * LuolaiPacketOffController
 * 
 * Luolai 包件下车控制器 ，调用该方法时表明该包件已被麦轮小车从分拣机上放下 执行流程：
 * 1.保存包件下车信息； 2.根据下车包件状态，进行相应的处理。
 */
public class LuolaiPacketOffController implements IPacketOffController {
	private static final Logger logger = Logger.getLogger(LuolaiPacketOffController.class);

	@Override
	public void onPacketOffMessage(SortInfo sortInfo) {
		try {

			/* 添加下车信息的数据量 */
			restoreStoPacketOffInfo(sortInfo);
			
			// A null order mode throws here and is logged by the catch below, after the packet-off
			// record has already been written.
			if(sortInfo.getOrderMode().equalsIgnoreCase("order")){
				handleDepPackCode(sortInfo);
			}
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Handle Packet Off Message In STOPacketOffController Handler Error -- Exception : " + e,
							2));
		}
	}

	private void handleDepPackCode(SortInfo sortInfo) {
		try {
			int droppedSlotId = sortInfo.getDroppedSlotId();
			String slotId = String.valueOf(droppedSlotId);
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);

			// An unknown slot ends handling with no LPN records and no slot light sent.
			if (slotInfo == null) {
				return;
			}

			// This method reads the slot's count but does not change it, so the first-packet and
			// finished tests use whatever value the slot already holds.
			int mailCount = slotInfo.getMailCount();
			slotInfo.setLpnTaskInProcess(1);
			
			OrderInfo orderInfo = sortInfo.getOrderInfo();
			slotInfo.setTotalWeight(orderInfo.getLpnWeight());

			// A count of exactly 1 marks the first packet of the LPN in this slot; any other
			// count, including 0, takes the update branch.
			if (mailCount == 1) {
				Timestamp beginLpnTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
				slotInfo.setBeginTime(beginLpnTime);

				if (sortInfo.getOrderMode().equalsIgnoreCase("order")) {
					LpnInfo lpnInfo = new LpnInfo();
					lpnInfo.setLpn(orderInfo.getLpn());

					// The fetch result is not checked here; a failure is only logged inside
					// fetchLpnInfos.
					fetchLpnInfos(lpnInfo);
					slotInfo.setLpn(orderInfo.getLpn());
					slotInfo.setLpnQty(orderInfo.getLpnQty());
					slotInfo.setSkuMap(lpnInfo.getSkuMap());

					addLpnRecord(slotInfo);
					AddLpnStatus(slotInfo);
				}
			} else {
				updateLpnRecord(slotInfo);
			}

			// 更新mailcount
			slotInfo.setMailCount(mailCount);

			int lpnQty = orderInfo.getLpnQty();
			// If this packet's SKU barcode is in the slot's map, that entry's packOffQty rises by
			// one, for example from 2 to 3.
			if (slotInfo.getSkuMap().containsKey(orderInfo.getSkuBarcode())) {
				OrderInfo order = (OrderInfo) slotInfo.getSkuMap().get(orderInfo.getSkuBarcode());
				order.setPackOffQty(order.getPackOffQty() + 1);

				slotInfo.getSkuMap().put(orderInfo.getSkuBarcode(), order);
			}

			// 一车拣包结束
			if (mailCount >= lpnQty) {
				slotInfo.setLpnStatus(1);
				OrderManager.getInstance().removeLpn(slotInfo);
				slotInfo.setDeleteOrder(true);
			}
			// Sent for every packet whose slot is known, whether or not the LPN is finished.
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "handle departure packageCode Error -- Exception : " + e,
							2));
		}
	}

	private boolean fetchLpnInfos(LpnInfo lpnInfo) {
		boolean ret = false;
		ICommand command = CommandCreator.getInstance().createCommand("FetchLpnInfo", lpnInfo);
		ret = SQLCommandExecutor.getInstance().executeCmd(command);

		if (!ret) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"fetchLpnInfos fail: " + lpnInfo.getLpn(), 2));
		}
		return ret;
	}
	
	// 格口包车正式开始装车，添加LPN作业时间
	private void addLpnRecord(SlotInfo slotInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("LpnStatusInsert", slotInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
	
	// 格口包车正式开始装车，添加格口LPN进度
	private void AddLpnStatus(SlotInfo slotInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("AddLpnStatus", slotInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
	
	
	// 更新LPN作业时间(结束时间)
	private void updateLpnRecord(SlotInfo slotInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("UpdateLpnActQty", slotInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	/**
	 * 添加下车信息的数据记录，保存数据
	 * 
	 * @param sortInfo
	 */
	private void restoreStoPacketOffInfo(SortInfo sortInfo) {
		// Runs before the order-mode check, so every packet-off message is stored.
		ICommand command = CommandCreator.getInstance().createCommand("AddPacketOff", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
