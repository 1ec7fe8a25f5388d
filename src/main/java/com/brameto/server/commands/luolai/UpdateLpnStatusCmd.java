/*
 * Sets status to 1 on the tt_lpn_slot row matching the lpn and slot of the SlotInfo held since
 * construction. run binds both keys and returns whether any row changed.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SlotInfo;

import org.apache.log4j.Logger;

public class UpdateLpnStatusCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateLpnStatusCmd.class);
	private final SlotInfo slotInfo;

	public UpdateLpnStatusCmd(SlotInfo slotInfo) {
		this.slotInfo = slotInfo;
	}

	@Override
	public String getName() {
		return "UpdateLpnStatus";
	}

	/**
	 * Params other than a DbOperator return false untouched. A slot id that is not an integer
	 * makes Integer.parseInt throw; that exception, like any other failure, is logged and gives
	 * false. True needs at least one updated row.
	 */
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update  tt_lpn_slot set status=1 where lpn=? and slot=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			String lpn = this.slotInfo.getLpn();
			String slot = this.slotInfo.getSlotId();
			dbOperator.setString(1, lpn);
			dbOperator.setInt(2, Integer.parseInt(slot));
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when LpnStatusUpdate : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
