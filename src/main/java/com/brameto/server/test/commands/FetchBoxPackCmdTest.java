/*
 * Creates an empty BoxInfo and wraps that instance in a "FetchBoxPackCmd" command built by
 * CommandCreator, then executes it through SQLCommandExecutor. Afterwards it logs the box code
 * held by the same BoxInfo instance, so the log shows whatever the command left in that object.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.test.ISortTestCase;

import org.apache.log4j.Logger;

/**
 * 查询箱包条码数据库使用 => FetchBoxPackCmd
 */
public class FetchBoxPackCmdTest implements ISortTestCase {

	private static final Logger logger = Logger.getLogger(FetchBoxPackCmdTest.class);

	@Override
	public void runTest() {
		
		BoxInfo boxInfo = new BoxInfo();
		ICommand command = CommandCreator.getInstance().createCommand("FetchBoxPackCmd", boxInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		
		LogUtil.LogDebug(logger, "QueryBoxPackCmdTest BoxCode : " + boxInfo.getBoxCode());
	}

}
