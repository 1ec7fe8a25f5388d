/*
 * Deletes one batch of box records whose downloadTime is before the cutoff in the shared
 * DeleteData and writes the number removed back into it; the DbOperator arrives as the run
 * parameter.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelBoxInfoCmd implements ICommand{

	public static final String NAME = "DelBoxInfoCmd";
	private final DeleteData delBoxInfo;
	/**
	 * Each run removes at most 10000 rows, so 25000 stale rows need three runs: 10000, 10000 and
	 * 5000.
	 */
	private final String sql = "delete from tt_box_info where downloadTime<? limit 10000;";
	
	public DelBoxInfoCmd(DeleteData delBoxInfo) {
		this.delBoxInfo = delBoxInfo;
	}
	
	@Override
	public String getName() {
		return DelBoxInfoCmd.NAME;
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
			dbOperator.setTimestamp(1, delBoxInfo.getDeleteBeforeTime());
			int delCount = dbOperator.executeUpdate();
			// A zero count leaves the earlier value in DeleteData untouched, yet run still reports
			// success.
			if (delCount > 0) {
				delBoxInfo.setDelCount(delCount);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
