/*
 * Checks whether any rows in tt_packet_off still have uploadStatus 0 for the LPN and slot held by
 * the given LpnInfo. run takes a DbOperator, binds both values into a prepared query and counts
 * the matching rows. It returns true only when at least one row matches.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.LpnInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchPackoffOrderInfoCmd  implements ICommand {
	
	private final static Logger logger = Logger
			.getLogger(FetchPackoffOrderInfoCmd.class);
	
	private final LpnInfo lpnInfo;

	public FetchPackoffOrderInfoCmd(LpnInfo lpnInfo) {
		this.lpnInfo = lpnInfo;
	}
	
	@Override
	public String getName() {

		return "FetchPackoffOrderInfo";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		// Any argument that is not a DbOperator makes run return false without touching the
		// database.
		if (!(params instanceof DbOperator)) {

			return ret;
		}

		DbOperator dbOperator = (DbOperator) params;

		// Parameter 1 is bound from getLpn and parameter 2 from getSlot, so the order of the two
		// setter calls below must match the placeholders.
		String sql = "select * from tt_packet_off "
				+ " where lpn=? and droppedSlot=? and uploadStatus=0";

		try {

			dbOperator.prepareStatement(sql);

			dbOperator.setString(1, lpnInfo.getLpn());
			dbOperator.setInt(2, lpnInfo.getSlot());

			ResultSet rs = dbOperator.executeQuery();


			int totalCount = 0;
			
			// Counts and reads each matching row; totalCount is what decides the result.
			while (rs.next()) {

				totalCount++;

				rs.getLong("id");
				
			}

			// Three matching rows give totalCount 3 and true; an empty result leaves 0 and false.
			if (totalCount > 0) {

				ret = true;
			}

		} catch (Exception ex) {

			// A failed prepare, bind or query is logged through the async LoggerExecutor and
			// reported as false, the same as finding no rows.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch exception when FetchUploadInfo : "
									+ ex.getMessage(), 2));
			ret = false;
		}

		return ret;
	}


}
