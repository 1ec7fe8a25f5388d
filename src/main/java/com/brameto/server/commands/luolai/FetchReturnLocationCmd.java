/*
 * Looks up a return package by the SortInfo's barcode in tt_return_package and copies its logical
 * slot, batch code and item name back into that same SortInfo. run needs a DbOperator and returns
 * true only if at least one row was found.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchReturnLocationCmd implements ICommand {
	
	private final static Logger logger = Logger
			.getLogger(FetchReturnLocationCmd.class);
	
	/**
	 * Serves as both input (the barcode) and output (location, batch code, item name), so callers
	 * read the result from this object after run.
	 */
	private SortInfo sortInfo;

	public FetchReturnLocationCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}
	
	@Override
	public String getName() {

		return "FetchReturnLocationCmd";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		if (!(params instanceof DbOperator)) {

			return ret;
		}

		DbOperator dbOperator = (DbOperator) params;

		// Only the three columns copied below are selected; skuBarcode is bound from getBarcode.
		String sql = "select logicSlot,batchCode,itemName from tt_return_package "
				+ " where skuBarcode=?";

		try {

			dbOperator.prepareStatement(sql);

			dbOperator.setString(1, sortInfo.getBarcode());

			ResultSet rs = dbOperator.executeQuery();
			
			// Each row overwrites all three fields, so with several matches the SortInfo keeps the
			// last row's values. No rows leaves the fields unchanged and ret false.
			while (rs.next()) {
				
				String location = rs.getString("logicSlot");
				sortInfo.setLocation(location);
				String batchCode = rs.getString("batchCode");
				sortInfo.setBatchCode(batchCode);
				String itemName = rs.getString("itemName");
				sortInfo.setItemName(itemName);
				
				ret = true;
			}

		} catch (Exception ex) {

			// The error is logged asynchronously and run returns false. Fields set before the
			// failure remain on the SortInfo.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch exception when FetchReturnLocationCmd : "
									+ ex.getMessage(), 2));
			ret = false;
		}

		return ret;
	}

	
}
