/*
 * Looks up the waybill rows in orderrecevie for the SortInfo barcode, oldest first, and picks
 * Code1 to Code3 from them. A row's codes are taken when its order-type priority is at least the
 * SortInfo priority and its Code2 is non-empty. The first interceptor row wins outright and ends
 * the scan. The chosen codes are written into the SortInfo data object together with the intercept
 * flag. run returns true when some row with an order type met the priority threshold.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STORemoteSortInfoACmd implements ICommand {

	private static final Logger logger = Logger
			.getLogger(STORemoteSortInfoACmd.class);

	private final SortInfo sortInfo;

	public STORemoteSortInfoACmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STORemoteSortInfoA";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;

		if (!(params instanceof DbOperator)) {
			return ret;
		}
		DbOperator dbOperator = (DbOperator) params;
		// Rows arrive in ascending SysRecevieTime order. Because the priority test uses >=, a
		// later row of equal priority replaces the codes of an earlier one.
		String sql = "select * from orderrecevie "
				+ " where WAYBILLNO=? "
				+ " ORDER BY SysRecevieTime ASC";

		try {
			String wayBillNo = sortInfo.getBarcode();
			dbOperator.prepareStatement(sql);
			dbOperator.setString(1, wayBillNo);

			ResultSet rs = dbOperator.executeQuery();

			String Code1 = "";
			String Code2 = "";
			String Code3 = "";
			boolean isFindBarCode = false;
			String Rookie_Code1 = "";
			String Rookie_Code2 = "";
			String Rookie_Code3 = "";
			int isInterceptor = 0;

			while (rs.next()) {

				String DbCode1 = rs.getString("Code1");
				String DbCode2 = rs.getString("Code2");
				String DbCode3 = rs.getString("Code3");

				// A literal "null" text in Code2 is treated the same as a database NULL, i.e. as
				// empty.
				if (DbCode2 == null || DbCode2.equalsIgnoreCase("NULL")
						|| DbCode2.equalsIgnoreCase("null")
						|| DbCode2.equalsIgnoreCase(null)) {
					DbCode2 = "";
				}

				String orderType = rs.getString("OrderTypeEx");

				// An Interceptor order type sets the rookie server error to 3 and marks the
				// interceptor case handled below.
				if (orderType != null
						&& orderType.equalsIgnoreCase("Interceptor")) {
					sortInfo.setRookieServerError(3);
					isInterceptor = 1;
				}

				int priority = 0;

				// Rows without an order type take no part in priority or code selection.
				if (orderType == null) {
					continue;
				}

				priority = SortInfoManager.getInstance().getWaybillPriority(
						orderType);

				int sortInfoPriority = sortInfo.getPriority();
				// sortInfo's priority is raised as rows are scanned, so each later row must meet
				// the raised level. Rows with priorities 2 then 1 keep the first; rows with 1 then
				// 2 end with the second.
				if (priority >= sortInfoPriority) {

					sortInfo.setPriority(priority);
					isFindBarCode = true;

					// A row passing the priority test with empty Code2 still raises the priority
					// and counts as found, but the previously chosen codes stay.
					if (DbCode2.length() > 0) {
						Code1 = DbCode1;
						Code2 = DbCode2;
						Code3 = DbCode3;
					}
				}

				// Interceptor rows supply their codes regardless of priority or Code2 and stop the
				// scan.
				if (isInterceptor == 1) {
					Code1 = DbCode1;
					Code2 = DbCode2;
					Code3 = DbCode3;
					break;
				}
			}

			JSONObject jsobj = sortInfo.getDataObj();

			sortInfo.setInterceptFlag(isInterceptor);

			// These keys are written even when no row matched, in which case all three are empty
			// strings.
			jsobj.put("Code1", Code1);
			jsobj.put("Code2", Code2);
			jsobj.put("Code3", Code3);

			if (isFindBarCode) {
				ret = true;
			}
			return ret;

		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch exception when query sort info : "
									+ ex.getMessage(), 2));
			ret = false;
		}

		return ret;

	}

}
