/*
 * Writes waybill, dws slot, deliver name and check time onto every tt_lpn_slot row with a given
 * lpn, and sets their status to 1. All values come from the LpnInfo held since construction.
 * Missing text values become "none" and a missing check time becomes the current time, so no
 * parameter is bound as null.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.LpnInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class UpdateLpnWaybillCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateLpnWaybillCmd.class);
	private final LpnInfo lpnInfo;

	public UpdateLpnWaybillCmd(LpnInfo lpnInfo) {
		this.lpnInfo = lpnInfo;
	}

	@Override
	public String getName() {
		return "UpdateLpnWaybill";
	}

	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strUpdateSql = "update tt_lpn_slot set wayBill=?,dwsSlot=?,deliverName=?,lpnCheckTime=?,status=1 where lpn=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strUpdateSql);
			String waybill = this.lpnInfo.getWayBill();
			// A null or empty waybill is stored as "none", and deliverName and lpn below follow
			// the same rule.
			if ((waybill == null) || (waybill.equals(""))) waybill = "none";
			dbOperator.setString(1, waybill);
			int dwsSlot = this.lpnInfo.getDwsSlot();
			dbOperator.setInt(2, dwsSlot);
			String deliverName = this.lpnInfo.getDeliverName();
			if ((deliverName == null) || (deliverName.equals(""))) deliverName = "none";
			dbOperator.setString(3, deliverName);
			Timestamp checkTime = this.lpnInfo.getOrderCheckedTime();
			// With no order check time, the timestamp is created by SorterProtocolCreator at the
			// moment the command runs.
			if (checkTime == null) checkTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			dbOperator.setTimestamp(4, checkTime);

			String lpn = this.lpnInfo.getLpn();
			// A null or empty lpn becomes "none", so the WHERE clause then matches only rows whose
			// lpn is literally "none".
			if ((lpn == null) || (lpn.equals(""))) lpn = "none";
			dbOperator.setString(5, lpn);

			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateLpnWaybill : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
