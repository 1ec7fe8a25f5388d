/*
 * Fills a SortInfo from SortInfoManager with a barcode, car, plat, drop slot, weight, packet-off
 * time and PLC error code. It then runs a "WebAddScanCmd" command on it through
 * WebCommandExecutor. Nothing is read back.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * WEB 插入外包条码 => WebAddScanCmd
 */
public class WebBoxScanCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		String mailBarcode = "VA66635515756-1-1-10";
		sortInfo.setBarcode(mailBarcode);
		// The barcode is both set as current and added as the list's only entry.
		sortInfo.getBarcodeList().add(mailBarcode);
		
		sortInfo.setCarId("22");
		sortInfo.setObr(2);
		sortInfo.setPlatId("1");
		sortInfo.setPlatMode("1");
		
		sortInfo.setDroppedSlotId(10);
		sortInfo.setWeight(0);
		
		// Uses a fixed time string, so repeated runs send identical data.
		sortInfo.setTimePacketOff("2017-11-11 11:11:11");
		sortInfo.setErrorCodePLC(5);
		
		ICommand command = CommandCreator.getInstance().createCommand("WebAddScanCmd", sortInfo);
		WebCommandExecutor.getInstance().executeCmd(command);
	}

}
