/*
 * Marks package-slot records with status 0 as status 1 when their recordDate is later than a given
 * time. run expects a DbOperator and returns true only when at least one row changed.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

public class STOSlotBatchUpdateCmd implements ICommand {

	String sql = "update tt_sto_package_slot set status=1 where status=0";
	private final String strTime;

	public STOSlotBatchUpdateCmd(String strTime) {

		this.strTime = strTime;
		// The constructor appends the date condition, leaving exactly one placeholder, which run
		// binds to strTime as a string.
		sql = sql + " and recordDate>?";
	}

	@Override
	public String getName() {
		return "STOSlotBatchUpdate";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		if (!(params instanceof DbOperator)) {
			return ret;
		}

		try {

			DbOperator dbOperator = (DbOperator) params;
			dbOperator.prepareStatement(sql);
			dbOperator.setString(1, strTime);
			int res = dbOperator.executeUpdate();
			// Zero affected rows also yields false, so "nothing to update" and a failure look the
			// same to the caller.
			if (res <= 0) {
				ret = false;
			} else {
				ret = true;
			}

		} catch (Exception ex) {
			ret = false;
		}

		return ret;
	}
}
