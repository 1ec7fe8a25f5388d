/*
 * Stores the current shift id in tt_sto_shift using an update-then-insert sequence. On success it
 * also caches the id as a long in STOCommonParams. run expects a DbOperator and returns true when
 * either statement affects a row.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.STOCommonParams;

/**
 * @category Update current shift in database
 * 
 */
public class STOShiftUpdateCmd implements ICommand {

	/**
	 * The update has no WHERE clause, so it rewrites the shiftID of every row in the table.
	 */
	String sql = "update tt_sto_shift set shiftID=?";
	String sqlInsert = "insert into tt_sto_shift(shiftID) values(?)";
	private final String shiftID;

	public static final String NAME = "STOShiftUpdate";

	public STOShiftUpdateCmd(String shiftID) {

		this.shiftID = shiftID;
	}

	@Override
	public String getName() {
		return NAME;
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
			dbOperator.setString(1, shiftID);
			int res = dbOperator.executeUpdate();
			// Zero updated rows means the table is empty, so one row is inserted instead.
			if (res <= 0) {
				dbOperator.prepareStatement(sqlInsert);
				dbOperator.setString(1, shiftID);

				res = dbOperator.executeUpdate();
				if (res > 0) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = true;
			}
			if (ret) {
				// Long.parseLong throws for a non-numeric id after the database write has already
				// happened. In that case run returns false and the cached value keeps its old
				// contents.
				STOCommonParams.getInstance().setCurBanci(
						Long.parseLong(shiftID));
			}

		} catch (Exception ex) {
			ret = false;
		}

		return ret;
	}
}
