/*
 * Looks up the waybill rows in orderrecevie for the SortInfo barcode, oldest first, and picks
 * Code1 to Code3. This variant normalises all three codes, requires a non-empty Code1 rather than
 * Code2, and trims Code1 at the first asterisk. The first interceptor row wins and ends the scan.
 * Results go into the SortInfo data object and intercept flag. run returns true when any row had a
 * non-null order type.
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

public class STORemoteSortInfoDCmd implements ICommand {

	private static final Logger logger = Logger
			.getLogger(STORemoteSortInfoDCmd.class);

	private final SortInfo sortInfo;

	public STORemoteSortInfoDCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STORemoteSortInfoD";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;

		if (!(params instanceof DbOperator)) {
			return ret;
		}
		DbOperator dbOperator = (DbOperator) params;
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

			int isInterceptor = 0;

			while (rs.next()) {

				String orderType = rs.getString("OrderTypeEx");

				String DbCode1 = rs.getString("Code1");
				// Database NULL and the literal text "null" in any case both become "", so the
				// length checks and the trimming below work on non-null strings.
				if (DbCode1 == null || DbCode1.equalsIgnoreCase("NULL")
						|| DbCode1.equalsIgnoreCase("null")
						|| DbCode1.equalsIgnoreCase(null)) {
					DbCode1 = "";
				}

				String DbCode2 = rs.getString("Code2");
				if (DbCode2 == null || DbCode2.equalsIgnoreCase(null)
						|| DbCode2.equalsIgnoreCase("NULL")
						|| DbCode2.equalsIgnoreCase("null")) {
					DbCode2 = "";
				}

				String DbCode3 = rs.getString("Code3");
				if (DbCode3 == null || DbCode3.equalsIgnoreCase(null)
						|| DbCode3.equalsIgnoreCase("NULL")
						|| DbCode3.equalsIgnoreCase("null")) {
					DbCode3 = "";
				}

				// An Interceptor order type sets the rookie server error to 3 and ends the scan
				// after its codes are copied.
				if (orderType != null
						&& orderType.equalsIgnoreCase("Interceptor")) {
					isInterceptor = 1;
					sortInfo.setRookieServerError(3);
				}

				int priority = 0;

				if (orderType == null) {
					continue;
				}

				// Unlike the A variant, any row with an order type counts as found, even if its
				// priority is below the current one.
				isFindBarCode = true;
				priority = SortInfoManager.getInstance().getWaybillPriority(
						orderType);

				int sortInfoPriority = sortInfo.getPriority();
				// With >= and a rising sortInfo priority, the last row at the highest priority
				// seen so far supplies the codes, provided its Code1 is non-empty.
				if (priority >= sortInfoPriority) {

					sortInfo.setPriority(priority);
					isFindBarCode = true;

					if (DbCode1.length() > 0) {
						Code1 = DbCode1;
						Code2 = DbCode2;
						Code3 = DbCode3;
					}
				}

				// Interceptor rows override the selection regardless of priority and stop the
				// loop.
				if (isInterceptor == 1) {
					Code1 = DbCode1;
					Code2 = DbCode2;
					Code3 = DbCode3;
					break;
				}
			}

			sortInfo.setInterceptFlag(isInterceptor);

			JSONObject jsobj = sortInfo.getDataObj();

			// Only the text before the first asterisk is kept, e.g. "ABC*12" becomes "ABC".
			if (Code1.contains("*")) {
				Code1 = Code1.substring(0, Code1.indexOf("*"));
			}

			// These keys are written even when nothing matched, leaving empty strings.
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
