/*
 * Counts one more item into a tt_lpn_slot row, picked by lpn and numeric slot. The same statement
 * raises actQty by one in SQL and sets the row's status, which is worked out in memory from the
 * SlotInfo held since construction.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;

public class UpdateLpnActQtyCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateLpnActQtyCmd.class);
	private final SlotInfo slotInfo;

	public UpdateLpnActQtyCmd(SlotInfo slotInfo) {
		this.slotInfo = slotInfo;
	}

	@Override
	public String getName() {
		return "UpdateLpnActQty";
	}

	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update  tt_lpn_slot set actQty=actQty+1,status=? where lpn=? and slot=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			String lpn = this.slotInfo.getLpn();
			String slot = this.slotInfo.getSlotId();
			// Status is 1 when the SlotInfo's lpnQty equals its mailCount, else 0. For example,
			// lpnQty 5 with mailCount 5 gives 1, and mailCount 4 gives 0. The compared values are
			// the in-memory ones, not the database actQty being raised.
			int status = 0;
			if (this.slotInfo.getLpnQty() == this.slotInfo.getMailCount()) {
				status = 1;
			}
			dbOperator.setInt(1, status);
			dbOperator.setString(2, lpn);
			// A slot id that does not parse as an int throws here. The exception is caught below,
			// and run returns false without updating.
			dbOperator.setInt(3, Integer.parseInt(slot));
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateLpnActQty : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
