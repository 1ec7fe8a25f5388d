/*
 * Records the state of one LPN at a slot as a single tt_lpn_slot row built from the held SlotInfo.
 * Status is 1 when the mail count equals the expected LPN quantity and 0 otherwise. The mode is
 * always the text order, and the begin time fills both beginTime and recordDate. The result is
 * true when the insert affects a row; exceptions are logged and give false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SlotInfo;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class AddLpnStatusCmd implements ICommand {

	private final static Logger logger=Logger.getLogger(AddLpnStatusCmd.class);
	private final SlotInfo slotInfo;

	public AddLpnStatusCmd(SlotInfo slotInfo){
		this.slotInfo=slotInfo;
	}
	
	@Override
	public String getName() {
		return "AddLpnStatus";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
        if(params instanceof DbOperator==false){
            return ret;
        }
		DbOperator dbOperator=(DbOperator)params;
		String strInsertSql="insert into tt_lpn_slot(lpn,slot,status,beginTime,mode,"
				+ "lpnQty,actQty,recordDate,lpnWeight) values (?,?,?,?,?,?,?,?,?)";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			
			Timestamp beginLpnTime=slotInfo.getBeginTime();
			String lpn=slotInfo.getLpn();
			String slot=slotInfo.getSlotId();
			int status=0;
			// Exact equality is required: with lpnQty 5, a mail count of 5 gives status 1, while 4
			// or 6 both give 0.
			if (slotInfo.getLpnQty()==slotInfo.getMailCount()) {
				status=1;
			}
			String mode="order";
			int lpnQty=slotInfo.getLpnQty();
			int actQty=slotInfo.getMailCount();
			
			dbOperator.setString(1, lpn);
			dbOperator.setString(2, slot);
			dbOperator.setInt(3, status);
			dbOperator.setTimestamp(4, beginLpnTime);
			dbOperator.setString(5, mode);
			dbOperator.setInt(6, lpnQty);
			dbOperator.setInt(7, actQty);
			// recordDate reuses the LPN's begin time rather than the moment of the insert.
			dbOperator.setTimestamp(8, beginLpnTime);
			dbOperator.setDouble(9, slotInfo.getTotalWeight());
			
			// executeUpdate gives the affected row count; only a positive count sets true.
			int rs=dbOperator.executeUpdate();
			
			if (rs>0) {
				ret=true;
			}
		} catch (Exception ex) {
			LoggerExecutor
        	.getInstance()
        	.execute(new LogTask(new Log4jLogger(logger), 
        			"Catch exception when LpnStatusInsert : " +ex.getMessage(), 
        			2));
			ret=false;
		}
		return ret;
	}

}
