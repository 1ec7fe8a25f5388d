/*
 * Rebuilds the caller's slot list from the slot config table, resolving each slot's master
 * printer, slave printer and screen through the PrinterInfoManager and ScreenInfoManager
 * singletons. Lookups only succeed for ids those managers already hold when this runs, and any id
 * they cannot resolve leaves that part of the SlotInfo unset.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.PrinterInfoManager;
import com.brameto.server.components.ScreenInfoManager;
import com.brameto.server.components.data.PrinterInfo;
import com.brameto.server.components.data.ScreenInfo;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;
import java.util.List;

public class FetchSlotInfoCmd implements ICommand{
	
	public static final String NAME = "FetchSlotInfoCmd";
	private final List<SlotInfo> slotInfos;
	private final String sql = "select * from tt_slot_config;";
	
	public FetchSlotInfoCmd(List<SlotInfo> slotInfos) {
		this.slotInfos = slotInfos;
	}
	
	@Override
	public String getName() {
		return FetchSlotInfoCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		// The list is emptied before the query, so even a failed run leaves it empty or holding
		// only the slots read before the failure.
		slotInfos.clear();
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			ResultSet rs = dbOperator.executeQuery();
			while (rs.next()) {
				SlotInfo slotInfo = new SlotInfo();
				String slotId = rs.getString("slotId");
				slotInfo.setSlotId(slotId);
				String chuteCode = rs.getString("chuteCode");
				slotInfo.setChuteCode(chuteCode);
				String printerMasterId = rs.getString("masterPrinterId");
				PrinterInfo printerInfo =
						PrinterInfoManager.
						getInstance().
						getPrinterInfo(printerMasterId);
				// A null lookup, for example an id absent from the printer config, leaves the
				// master printer fields at their defaults on the new SlotInfo.
				if (printerInfo != null) {
					slotInfo.setMasterPrinterId(printerInfo.getPrinterId());
					slotInfo.setMasterPrinterIp(printerInfo.getPrinterIp());
				}
				String printerSlaveId = rs.getString("slavePrinterId");
				printerInfo =
						PrinterInfoManager.
						getInstance().
						getPrinterInfo(printerSlaveId);
				if (printerInfo != null) {
					slotInfo.setSlavePrinterId(printerInfo.getPrinterId());
					slotInfo.setSlavePrinterIp(printerInfo.getPrinterIp());
				}
				String screenId = rs.getString("screenId");
				ScreenInfo screenInfo =
						ScreenInfoManager.
						getInstance().
						getScreenInfo(screenId);
				if (screenInfo != null) {
					slotInfo.setScreenId(screenInfo.getScreenId());
					slotInfo.setScreenIp(screenInfo.getScreenIp());
				}
				int slotDistrict = rs.getInt("slotDistrict");
				slotInfo.setSlotDistrict(slotDistrict);
				
				this.slotInfos.add(slotInfo);
				
				// ret turns true on the first row read, so an empty table returns false even
				// though no error occurred.
				ret = true;
			}
			
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
