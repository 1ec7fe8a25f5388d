/*
 * Clears one batch of scanned records whose scannedTime is before the DeleteData cutoff and
 * reports the removed count through that DeleteData; a wrong parameter type or any exception makes
 * run return false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelScannedInfoCmd implements ICommand{
	
	public static final String NAME = "DelScannedInfoCmd";
	private final DeleteData delScannedInfo;
	/**
	 * The limit caps each run at 10000 rows, so 30000 old rows need three runs.
	 */
	private final String sql = "delete from tt_scanned_info where scannedTime<? limit 10000;";
	
	public DelScannedInfoCmd(DeleteData delInfo) {
		this.delScannedInfo = delInfo;
	}
	
	@Override
	public String getName() {
		return DelScannedInfoCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			dbOperator.setTimestamp(1, delScannedInfo.getDeleteBeforeTime());
			
			int delCount = dbOperator.executeUpdate();
			// Only a positive count is stored; deleting nothing keeps the earlier count and still
			// returns true.
			if (delCount > 0) {
				delScannedInfo.setDelCount(delCount);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
