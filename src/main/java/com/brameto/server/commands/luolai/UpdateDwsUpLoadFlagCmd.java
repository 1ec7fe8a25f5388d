/*
 * Marks one tt_dws_packet_off row as uploaded by setting its uploadFlag to 1. The row is chosen by
 * the id of the UploadInfo given at construction. The caller passes a DbOperator to run, which
 * reports whether the update touched a row.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadInfo;

import org.apache.log4j.Logger;

public class UpdateDwsUpLoadFlagCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateDwsUpLoadFlagCmd.class);
	private final UploadInfo uploadInfo;

	public UpdateDwsUpLoadFlagCmd(UploadInfo uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	@Override
	public String getName() {
		return "UpdateDwsUpLoadFlagCmd";
	}

	/**
	 * Returns true only if at least one row matched the id. Any other params type, null included,
	 * returns false with no database call. An exception is logged and also gives false.
	 */
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_dws_packet_off set uploadFlag=1 where id=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			long id = this.uploadInfo.getId();
			dbOperator.setLong(1, id);
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateDwsUpLoadFlagCmd : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
