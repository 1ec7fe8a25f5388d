/*
 * Finds the physical slots mapped to the SortInfo's logical location in tt_return_plan and appends
 * each one to that SortInfo's slot list. run needs a DbOperator and returns true only when at
 * least one slot was found.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchReturnSlotCmd implements ICommand {
	
	private final static Logger logger = Logger
			.getLogger(FetchReturnSlotCmd.class);
	
	private SortInfo sortInfo;

	public FetchReturnSlotCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}
	
	@Override
	public String getName() {

		return "FetchModeCmd";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		if (!(params instanceof DbOperator)) {

			return ret;
		}

		DbOperator dbOperator = (DbOperator) params;

		// The logical slot is bound from getLocation, so SortInfo must already carry a location
		// before this runs.
		String sql = "select slot from tt_return_plan "
				+ "where logicSlot=?";

		try {

			dbOperator.prepareStatement(sql);

			dbOperator.setString(1, sortInfo.getLocation());

			ResultSet rs = dbOperator.executeQuery();

			while (rs.next()) {

				int slot = rs.getInt("slot");
				// This appends without clearing or checking for duplicates, so running the command
				// twice on the same SortInfo lists each slot twice.
				sortInfo.getSlotsList().add(slot);
				
				// With no matching rows, ret stays false and the list is unchanged.
				ret = true;
			}

		} catch (Exception ex) {

			// The error is logged asynchronously and run returns false; slots added before the
			// failure remain in the list.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch exception when FetchReturnSlotCmd : "
									+ ex.getMessage(), 2));
			ret = false;
		}

		return ret;
	}

}
