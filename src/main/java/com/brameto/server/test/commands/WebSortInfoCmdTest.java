/*
 * Fills a SortInfo from SortInfoManager with one barcode and fixed car and plat values, then runs
 * a "WebSortInfoCmd" command on it through WebCommandExecutor. No result is read back afterwards.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * => WebSortInfoCmd.java
 */
public class WebSortInfoCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		String mailBarcode = "VA66635515756-1-1-10";
		sortInfo.setBarcode(mailBarcode);
		sortInfo.getBarcodeList().add(mailBarcode);

		sortInfo.setCarId("22");
		sortInfo.setObr(2);
		sortInfo.setPlatId("1");
		sortInfo.setPlatMode("1");

		ICommand command = CommandCreator.getInstance().createCommand("WebSortInfoCmd", sortInfo);
		WebCommandExecutor.getInstance().executeCmd(command);
	}

}
