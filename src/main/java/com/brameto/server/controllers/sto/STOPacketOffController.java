/*
 * Handles a parcel that has dropped into a slot. It stamps the drop time in STOSlotManager and
 * copies the pack name and next-station code from the sort plan that matches the dropped slot into
 * the SortInfo. It then stores the SortInfo with three SQL commands: packet off, pack result and
 * packet-off history. If STOCommonParams enables the monitor service, a correct parcel's weight is
 * added to its slot's total and a drop message goes to the STO clients. The plan step runs before
 * the writes so they carry its fields. Exceptions are logged, and because the write helpers do not
 * catch, a failing write skips the steps after it.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortPlanItem;
import com.brameto.server.controllers.IPacketOffController;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.Date;

import org.apache.log4j.Logger;

public class STOPacketOffController implements IPacketOffController {

	// 日志打印
	private static final Logger logger = Logger.getLogger(STOPacketOffController.class);

	@Override
	public void onPacketOffMessage(SortInfo sortInfo) {

		try {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Handle onPacketOffMessage : ", 3));
			//记录最后一件落格时间
			STOSlotManager.getInstance().LastPacketOffTime = new Date().getTime();
			
			// 0.设置下一站信息
			this.handleNestStaCode(sortInfo);
			// 存储分拣信息，分拣结果
			this.restoreStoPacketOffInfo(sortInfo);
			this.restoreStoPacketResultInfo(sortInfo);
			this.restoreStpPacketOffHistoryInfo(sortInfo);
			// 如果有监控服务，将下落的一件包裹信息发送到客户端。
			if (STOCommonParams.getInstance().isHavaMonitorService()) {
				this.handleSendMsgToMonitor(sortInfo);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Handle Sto Packet Off Message In STOPacketOffController Handler Error -- Exception : " + ex,
							2));
		}
	}

	// 发送落格件消息到客户端
	private void handleSendMsgToMonitor(SortInfo sortInfo) {
		try {
			// 动态统计本次落格的累计重量
			int droppedSlotId = sortInfo.getDroppedSlotId();
			String slotId = String.valueOf(droppedSlotId);
			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
			if (null == slotInfo) {
				return;
			}
			// 非正确件，不记录落格重量
			if (sortInfo.getServerErrorCode() != 0) {
				return;
			}
			// 计算累计的重量信息
			double totalWeight = slotInfo.getTotalWeight();
			// The weight goes through its text form. If parsing fails, for example on "null", it
			// counts as 0.0 and the message is still sent. With a total of 3.0 and a weight of
			// 1.5, the new total is 4.5.
			String weight = String.valueOf(sortInfo.getWeight());
			double dWeight = 0.0;
			try {
				dWeight = Double.parseDouble(weight);
			} catch (Exception ex) {
				// 不处理
			}
			totalWeight = totalWeight + dWeight;
			// The total is stored before sending, so a send failure still keeps the added weight.
			slotInfo.setTotalWeight(totalWeight);
			// 组建分拣消息，发送落格件到客户端
			String strMsgContent = SorterProtocolCreator.getInstance().createDropMsg(sortInfo);
			// getBytes uses the platform default charset.
			byte[] content = strMsgContent.getBytes();
			DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleSendMsgToMonitor Error -- Exception : " + ex, 2));
		}
	}

	// 处理下一站台信息
	private void handleNestStaCode(SortInfo sortInfo) {
		try {
			SortPlanItem sortPlan;
			// Every plan item is checked, and a later match overwrites an earlier one; with no
			// match, the site code and next station stay as they were.
			for (int i = 0; i < sortInfo.getSortPlanList().size(); i++) {
				sortPlan = sortInfo.getSortPlanList().get(i);
				if (sortInfo.getDroppedSlotId() == sortPlan.getFactualSlot()) {
					// 下一站的实际格口，也就是下一站的名称
					sortInfo.setSiteCode(sortPlan.getPackName());
					sortInfo.setNextStaCode(sortPlan.getNextStaCode());
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleNestStaCode Error -- Exception : " + ex, 2));
		}
	}

	private void restoreStpPacketOffHistoryInfo(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("STOPacketOffHistory", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void restoreStoPacketResultHistoryInfo(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("STOPackResultHistory", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void restoreStoPacketOffInfo(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("STOPacketOff", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void restoreStoPacketResultInfo(SortInfo sortInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("STOPackResult", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	private void addPlatStatic(SortInfo sortInfo) {
		try {
			// 统计月台分拣的数量
			String platID = sortInfo.getPlatId();
			if (!STOSlotManager.getInstance().getPlatStatics().containsKey(platID)) {
				STOSlotManager.getInstance().getPlatStatics().put(platID, 1);
			} else {
				int sortNumber = STOSlotManager.getInstance().getPlatStatics().get(platID);
				sortNumber = sortNumber + 1;
				STOSlotManager.getInstance().getPlatStatics().put(platID, sortNumber);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "addPlatStatic Error -- Exception : " + ex, 2));
		}
	}
}
