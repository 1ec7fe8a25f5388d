/*
 * Sets uploadStatus to 1 on the tt_lpn_upload row whose id comes from the UploadInfo held since
 * construction. run needs a DbOperator and returns whether the update matched a row.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadInfo;

import org.apache.log4j.Logger;

public class UpdateUploadStatusCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(UpdateUploadStatusCmd.class);
	private final UploadInfo uploadInfo;

	public UpdateUploadStatusCmd(UploadInfo uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	@Override
	public String getName() {
		return "UpdateUploadStatus";
	}

	/**
	 * The row is chosen only by id. False comes from an unmatched id, from a non-DbOperator
	 * argument, or from an exception, which is first handed as a LogTask to the LoggerExecutor.
	 */
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_lpn_upload set uploadStatus=1 where id=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			long id = this.uploadInfo.getId();
			dbOperator.setLong(1, id);
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateUploadStatus : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
