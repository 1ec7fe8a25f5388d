/*
 * Flags one tt_orders row as big size by setting bigSize to 1. The row is chosen by the order id
 * found in the SortInfo's OrderInfo. run needs a DbOperator and reports whether a row was updated.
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

public class UpdateOrderBigsizeCmd implements ICommand
{
	private static final Logger logger = Logger.getLogger(UpdateOrderBigsizeCmd.class);
	private final SortInfo sortInfo;

	public UpdateOrderBigsizeCmd(SortInfo sortInfo)
	{
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName()
	{
		return "UpdateOrderBigsize";
	}

	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) return ret;
		DbOperator dbOperator = (DbOperator) params;
		String strInsertSql = "update tt_orders set bigSize=1 where id=?";
		try {
			dbOperator.clearParameters();
			dbOperator.prepareStatement(strInsertSql);
			// If the SortInfo holds no OrderInfo, the resulting exception is caught, logged and
			// makes run return false. Repeated runs leave bigSize at 1, unlike the counting
			// commands in this package.
			OrderInfo orderInfo = this.sortInfo.getOrderInfo();
			long id = orderInfo.getOrderID();
			dbOperator.setLong(1, id);
			int rs = dbOperator.executeUpdate();
			if (rs > 0) ret = true;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when UpdateOrderBigsizeCmd  : " + ex.getMessage(), 2));
			ret = false;
		}
		return ret;
	}
}
