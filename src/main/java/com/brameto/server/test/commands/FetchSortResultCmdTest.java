/*
 * Takes a SortInfo from SortInfoManager and runs a "FetchPacketOffCmd" command on it through
 * SQLCommandExecutor. It then logs the barcode held by that same instance after execution.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.test.ISortTestCase;

import org.apache.log4j.Logger;

/**
 * 查询外包条码数据库 => FetchPacketOffCmd
 */
public class FetchSortResultCmdTest implements ISortTestCase {

	protected static final Logger logger = Logger.getLogger(FetchSortResultCmdTest.class);
	
	@Override
	public void runTest() {
		// Uses SortInfoManager rather than a plain constructor, so the object starts in whatever
		// state the manager gives it.
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		ICommand command = CommandCreator.getInstance().createCommand("FetchPacketOffCmd", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		LogUtil.LogDebug(logger, "QuerySortResultCmdTest Barcode : " + sortInfo.getBarcode());
	}

}
