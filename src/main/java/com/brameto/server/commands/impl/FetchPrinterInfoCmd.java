/*
 * Reads every printer config row into a new PrinterInfo holding its id, IP and port, and appends
 * each one to the caller's list.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.PrinterInfo;

import java.sql.ResultSet;
import java.util.List;

public class FetchPrinterInfoCmd implements ICommand{

	public static final String NAME = "FetchPrinterInfoCmd";
	private final List<PrinterInfo> printerInfos;
	private final String sql = "select * from tt_printer_config;";
	
	public FetchPrinterInfoCmd(List<PrinterInfo> printerInfos) {
		this.printerInfos = printerInfos;
	}
	
	@Override
	public String getName() {
		return FetchPrinterInfoCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			ResultSet rs = dbOperator.executeQuery();
			// The list is not cleared first, so calling run twice on the same list adds every
			// printer twice.
			while (rs.next()) {
				PrinterInfo printerInfo = new PrinterInfo();
				String printerId = rs.getString("printerId");
				printerInfo.setPrinterId(printerId);
				String printerIp = rs.getString("printerIp");
				printerInfo.setPrinterIp(printerIp);
				int printerPort = rs.getInt("printerPort");
				printerInfo.setPrinterPort(printerPort);
				
				printerInfos.add(printerInfo);
			}
			// An empty table returns true with nothing added; an exception part way leaves the
			// printers read so far in the list and returns false.
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
