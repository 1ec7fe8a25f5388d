/*
 * Adds one to scanQty on the tt_orders row identified by the order id inside the SortInfo's
 * OrderInfo, letting the database do the increment. run expects a DbOperator and returns whether
 * any row changed.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;

/**
 *	 scanQty --扫描， 扫描一个+1
 */
public class UpdateOrderScanCmd implements ICommand
{
	private static final Logger logger = Logger.getLogger(UpdateOrderScanCmd.class);
	private final SortInfo sortInfo;

	public UpdateOrderScanCmd(SortInfo sortInfo)
	{
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName()
	{
		return "UpdateOrderScan";
	}

	/**
	 * Params that are not a DbOperator, null included, return false without touching the database.
	 * A run that matches no order id also returns false; an id absent from tt_orders leaves every
	 * scan count as it was.
	 */
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_orders set scanQty=scanQty+1 where id=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			OrderInfo orderInfo = this.sortInfo.getOrderInfo();
			long id = orderInfo.getOrderID();
			dbOperator.setLong(1, id);

			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateOrderScanCmd ount : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
