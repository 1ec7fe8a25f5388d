/*
 * Inserts a list of OrderInfo records into tt_orders as one batch committed once, through the
 * DbOperator passed to run. It binds the same columns as the history insert plus each order's
 * cancel flag and lock mode, and all rows share one recordDate. It returns true when the batch
 * result array is non-empty, so an empty list gives false. Any exception is queued to the
 * LoggerExecutor and gives false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.OrderInfo;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

public class AddOrderInfoCmd implements ICommand {

	private final static Logger logger=Logger.getLogger(AddOrderInfoCmd.class);
	private final List<OrderInfo> listOrderBills;

	public AddOrderInfoCmd(List<OrderInfo> listOrderBills){
		this.listOrderBills=listOrderBills;
	}
	
	@Override
	public String getName() {
		return "AddOrderInfo";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
        if(params instanceof DbOperator==false){
            return ret;
        }
    	int[] rs=null;
    	DbOperator dbOperator=(DbOperator)params;
		String strInsertSql="insert into tt_orders(waveID,taskID,lpn,skuID,skuBarcode,"
				+ "skuQty,lpnQty,lpnWeight,wayDirection,recordDate,isCancelOrder,lockMode"
				+ ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			
			// Autocommit off groups all rows into one transaction, which the commit after
			// executeBatch ends; autocommit is turned back on after that commit.
			dbOperator.setAutoCommit(false);
			
			// One timestamp for the whole call, so every order inserted together carries the same
			// recordDate.
			Timestamp ts=SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			
			// Each pass overwrites parameters 1 to 12 and addBatch records them as one row, so
			// batch order follows list order.
			for (OrderInfo order:listOrderBills) {
				dbOperator.setString(1, order.getWaveID());
				dbOperator.setString(2, order.getTaskID());
				dbOperator.setString(3, order.getLpn());
				dbOperator.setString(4, order.getSkuID());
				dbOperator.setString(5, order.getSkuBarcode());
				dbOperator.setInt(6, order.getSkuQty());
				dbOperator.setInt(7, order.getLpnQty());
				dbOperator.setDouble(8, order.getLpnWeight());
				dbOperator.setInt(9, order.getWayDirection());
				dbOperator.setTimestamp(10, ts);
				// Columns 11 and 12 are the only ones absent from the history insert; the cancel
				// flag is bound as an int and the lock mode as text.
				dbOperator.setInt(11, order.getIsCancelOrder());
				dbOperator.setString(12, order.getLockMode());
				
				dbOperator.addBatch();
			}
			rs=dbOperator.executeBatch();
			dbOperator.commit();
			dbOperator.setAutoCommit(true);
			
			// With two orders the array has length 2 and the result is true; an empty list leaves
			// it empty and gives false.
			if (rs.length>0) {
				ret=true;
			}
		} catch (Exception ex) {
			LoggerExecutor
        	.getInstance()
        	.execute(new LogTask(new Log4jLogger(logger), 
        			"Catch exception when query sort info : " +ex.getMessage(), 
        			2));
			ret=false;
		}
		return ret;
	}

}
