/*
 * Logs one upload attempt for an LPN by inserting its status code and content from the held
 * UploadInfo into tt_lpn_upload. The row is stamped with the current time from
 * SorterProtocolCreator, not with any time carried in UploadInfo. It returns true when a row was
 * added. On an exception it queues the message to the LoggerExecutor and returns false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.UploadInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class AddLpnUploadStatusCmd implements ICommand {

	private final static Logger logger=Logger.getLogger(AddLpnUploadStatusCmd.class);
	private final UploadInfo uploadInfo;

	public AddLpnUploadStatusCmd(UploadInfo uploadInfo){
		this.uploadInfo=uploadInfo;
	}
	
	@Override
	public String getName() {
		return "AddLpnUploadStatus";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
        if(params instanceof DbOperator==false){
            return ret;
        }
		DbOperator dbOperator=(DbOperator)params;
		// Each call inserts a new row, so repeated uploads for one LPN build up a history instead
		// of updating a single record.
		String strInsertSql="insert into tt_lpn_upload(lpn,uploadStatus,content,recordDate"
				+ ") values (?,?,?,?)";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			
			// The timestamp is taken after the statement is prepared, at the moment of binding.
			Timestamp curDateTime=SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			String lpn=uploadInfo.getLpn();
			int status=uploadInfo.getUploadStatus();
			
			dbOperator.setString(1, lpn);
			dbOperator.setInt(2, status);
			dbOperator.setString(3, uploadInfo.getContent());
			dbOperator.setTimestamp(4, curDateTime);
			
			int rs=dbOperator.executeUpdate();
			
			// Only a positive affected-row count counts as success.
			if (rs>0) {
				ret=true;
			}
		} catch (Exception ex) {
			LoggerExecutor
        	.getInstance()
        	.execute(new LogTask(new Log4jLogger(logger), 
        			"Catch exception when LpnUploadStatusInsert : " +ex.getMessage(), 
        			2));
			ret=false;
		}
		return ret;
	}

}
