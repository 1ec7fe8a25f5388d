/*
 * Sets uploadStatus to 1 on every tt_packet_off row whose id is in the list given at construction.
 * All ids are sent as one batch inside a manual transaction.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.util.List;

import org.apache.log4j.Logger;

public class UpdateOffStatusCmd implements ICommand {

	private static final Logger logger = Logger.getLogger(UpdateOffStatusCmd.class);
	private final List<Long> idList;

	public UpdateOffStatusCmd(List<Long> idList) {
		this.idList = idList;
	}

	@Override
	public String getName() {
		return "UpdateOffStatusCmd";
	}

	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_packet_off set uploadStatus=1 where id=?";
		try {
			dbOperator.clearParameters();
			// Auto-commit is switched off so the whole batch is committed together by the commit
			// after executeBatch, then switched back on.
			dbOperator.setAutoCommit(false);
			dbOperator.prepareStatement(strInsertSql);
			long Id;
			for (Long l : idList) {
				Id = l;
				dbOperator.setLong(1, Id);
				dbOperator.addBatch();
			}

			int[] rs = dbOperator.executeBatch();
			dbOperator.commit();
			dbOperator.setAutoCommit(true);
			// Returns true whenever the batch returned any count, whatever the counts are. An
			// empty idList gives an empty array and false.
			if (rs.length > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateOffStatusCmd : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
