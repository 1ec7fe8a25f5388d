/*
 * Decides where a scanned parcel goes by running named commands in a fixed order and writing the
 * outcome into the SortInfo it is given. The raw scan is saved to history first. Then, per the
 * current mode in STOCommonParams, the barcode record is looked up locally and, if missing,
 * through SlotManager's remote executor. With no record the parcel gets error code 1 and the
 * no-info slots. Otherwise arrival looks up a sort plan, while departure checks interception (code
 * 5, intercept slots) before the plan. A missing plan gives code 2 and the no-plan slots.
 * Exceptions are logged, not thrown.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IBarcodeQueryController;

import java.util.List;

import org.apache.log4j.Logger;

public class STOBarcodeQueryController implements IBarcodeQueryController {

	// 日志打印
	private static final Logger logger = Logger.getLogger(STOBarcodeQueryController.class);

	@Override
	public void onBarcodeQueryMessage(SortInfo sortInfo) {
		try {
			if (null == sortInfo) {
				return;
			}
			Boolean res = false;
			// 保存一次原始的扫码信息
			ICommand command = CommandCreator.getInstance().createCommand("STOSortResultHistory", sortInfo);
			// res is reused for every step; if the mode matches neither constant, it still holds
			// this history write's result when it is checked below.
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			// 获取当前分拣模式
			String currentMode = STOCommonParams.getInstance().getStoMode();
			// 处理扫码信息
			if (currentMode.equals(STOCommonParams.STO_MODE_ARRIVAL)) {
				sortInfo.setSortInfoMode(STOCommonParams.STO_MODE_ARRIVAL);
				command = CommandCreator.getInstance().createCommand("STOSortInfoA", sortInfo);
				res = SQLCommandExecutor.getInstance().executeCmd(command);
				// 没找到记录，查询远程
				if (!res) {
					command = CommandCreator.getInstance().createCommand("STORemoteSortInfoA", sortInfo);
					// The remote lookup runs only when the local one returned false; a remote hit
					// is logged at level 1 with the barcode.
					res = SlotManager.getInstance().stoRemoteDbSQLCommandExecutor.executeCmd(command);
					// 查询远程记录成功
					if (res) {
						LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
								"can't find barcode in simba db,but finded in remoteDb:" + sortInfo.getBarcode(),
								1));
					}
				}
			} else if (currentMode.equals(STOCommonParams.STO_MODE_DEPARTURE)) {
				sortInfo.setSortInfoMode(STOCommonParams.STO_MODE_DEPARTURE);
				command = CommandCreator.getInstance().createCommand("STOSortInfoD", sortInfo);
				res = SQLCommandExecutor.getInstance().executeCmd(command);
				if (!res) {
					command = CommandCreator.getInstance().createCommand("STORemoteSortInfoD", sortInfo);
					res = SlotManager.getInstance().stoRemoteDbSQLCommandExecutor.executeCmd(command);
					// 查询远程记录成功
					if (res) {
						LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
								"can't find barcode in simba db,but finded in remoteDb:" + sortInfo.getBarcode(),
								1));
					}
				}
			}
			// Either mode's lookup leaves res false when neither the local nor the remote store
			// had the barcode.
			if (!res) {
				// 没找到扫码信息，原点未知件
				this.handleNoInfoSortInfo(sortInfo);
				return;
			}
			if (currentMode.equals(STOCommonParams.STO_MODE_ARRIVAL)) {
				// 处理到站的准确分拣计划信息
				command = CommandCreator.getInstance().createCommand("STOSortPlanANew", sortInfo);
				res = SQLCommandExecutor.getInstance().executeCmd(command);
				if (!res) {
					// 未找到该条码的分拣计划，回库
					this.handleNoSortPlanSortInfo(sortInfo);
					return;
				}
				// 正确件，动摆轮导向相应格口
				sortInfo.setServerErrorCode(0);
			} else if (currentMode.equals(STOCommonParams.STO_MODE_DEPARTURE)) {
				// 处理离港拦截、分拣计划查询
				// 拦截
				command = CommandCreator.getInstance().createCommand("STOSortPlanDIntercept", sortInfo);
				// A true result means the barcode is intercepted, so the plan query is skipped.
				res = SQLCommandExecutor.getInstance().executeCmd(command);
				if (!res) {
					// 非拦截件，查询分拣计划
					command = CommandCreator.getInstance().createCommand("STOSortPlanDNew", sortInfo);
					res = SQLCommandExecutor.getInstance().executeCmd(command);
					if (!res) {
						// 未找到该条码的分拣计划，回库
						this.handleNoSortPlanSortInfo(sortInfo);
						return;
					}
					// 正确件，动摆轮导向相应格口
					sortInfo.setDroppedErrorCode(0);
				} else {
					// 拦截件，导向拦截格口
					this.handleInterceptSortInfo(sortInfo);
					return;
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle onBarcodeQueryMessage Error -- Exception : " + ex, 2));
		}
	}
	
	// 处理拦截件
	private void handleInterceptSortInfo(SortInfo sortInfo) {
		try {
			// The code is set before the slots are added, so a failure while adding still leaves
			// code 5.
			sortInfo.setServerErrorCode(5);
			List<String> interceptSlots = SlotManager.getInstance().getInterCeptSlots();
			// Intercept slots are held as strings; a non-numeric entry makes parseInt throw, so
			// the entries before it stay in the list and the rest are skipped.
			for (String trashSlot : interceptSlots) {
				sortInfo.getSlotsList().add(Integer.parseInt(trashSlot));
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Sto handleInterceptSortInfo Error -- Exception : " + ex, 2));
		}
	}

	// 处理未知件
	private void handleNoInfoSortInfo(SortInfo sortInfo) {
		try {
			sortInfo.setServerErrorCode(1);
			List<Integer> noInfoSlots = SlotManager.getInstance().getNoInfoTrashSlots();
			for (Integer trashSlot : noInfoSlots) {
				// Slots are appended to whatever the list already holds, not substituted for it.
				sortInfo.getSlotsList().add(trashSlot);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Sto handleNoInfoSortInfo Error -- Exception : " + ex, 2));
		}
	}

	// 处理无分拣计划件
	private void handleNoSortPlanSortInfo(SortInfo sortInfo) {
		try {
			sortInfo.setServerErrorCode(2);
			List<Integer> noPlanSlots = SlotManager.getInstance().getNoPlanTrashSlots();
			for (Integer trashSlot : noPlanSlots) {
				sortInfo.getSlotsList().add(trashSlot);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Sto handleNoSortPlanSortInfo Error -- Exception : " + ex, 2));
		}
	}

}
