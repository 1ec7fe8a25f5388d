/*
 * Adds one to uploadNum on the tt_dws_packet_off row whose id comes from the UploadInfo given at
 * construction, with the increment done in SQL. run takes a DbOperator and returns whether a row
 * changed.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadInfo;

import org.apache.log4j.Logger;

public class UpdateUpLoadNumCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateUpLoadNumCmd.class);
	private final UploadInfo uploadInfo;

	public UpdateUpLoadNumCmd(UploadInfo uploadInfo)
	{
		this.uploadInfo = uploadInfo;
	}

	@Override
	public String getName()
	{
		return "UpdateUpLoadNumCmd";
	}

	/**
	 * Each successful run adds exactly one, so uploadNum 2 becomes 3. An id with no row, a
	 * non-DbOperator argument or an exception returns false instead.
	 */
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_dws_packet_off set uploadNum=uploadNum+1 where id=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			long id = this.uploadInfo.getId();
			dbOperator.setLong(1, id);
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateUpLoadNumCmd : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
