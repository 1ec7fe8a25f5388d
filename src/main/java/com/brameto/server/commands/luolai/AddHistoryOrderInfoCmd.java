/*
 * Copies a list of OrderInfo records into tt_orders_history as one JDBC batch inside a manual
 * transaction on the DbOperator handed to run. Every row gets the same recordDate, taken once
 * before the loop. The method returns true when the batch result array is non-empty. Exceptions
 * are queued to the shared LoggerExecutor and reported as false.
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

public class AddHistoryOrderInfoCmd implements ICommand {

	private final static Logger logger=Logger.getLogger(AddHistoryOrderInfoCmd.class);
	private final List<OrderInfo> listOrderBills;

	public AddHistoryOrderInfoCmd(List<OrderInfo> listOrderBills){
		this.listOrderBills=listOrderBills;
	}
	
	@Override
	public String getName() {
		return "AddHistoryOrderInfo";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
        if(params instanceof DbOperator==false){
            return ret;
        }
    	int[] rs=null;
    	DbOperator dbOperator=(DbOperator)params;
		String strInsertSql="insert into tt_orders_history(waveID,taskID,lpn,skuID,skuBarcode,"
				+ "skuQty,lpnQty,lpnWeight,wayDirection,recordDate) values (?,?,?,?,?,?,?,?,?,?)";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			
			// Autocommit is switched off so that all batched rows are committed together by the
			// single commit after executeBatch.
			dbOperator.setAutoCommit(false);
			
			// Taken once for the whole list, so all rows written by one call share an identical
			// recordDate.
			Timestamp ts=SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			
			// Each pass overwrites parameters 1 to 10 and addBatch records them as one row, so
			// rows are batched in list order.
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
				
				dbOperator.addBatch();
			}
			rs=dbOperator.executeBatch();
			dbOperator.commit();
			dbOperator.setAutoCommit(true);
			
			// One count is expected per batched row, so three orders give length 3 and true. An
			// empty list adds nothing and gives false even though the commit ran.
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
