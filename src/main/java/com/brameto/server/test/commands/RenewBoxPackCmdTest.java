/*
 * Sets id 1, upload flag 1 and upload count 1 on a new BoxInfo, then executes a "RenewBoxPackCmd"
 * command on it through SQLCommandExecutor, with no result checked.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * 更新箱包数据库上传次数和标志使用 => RenewBoxPackCmd.java
 *
 */
public class RenewBoxPackCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		BoxInfo boxInfo = new BoxInfo();
		boxInfo.setId(1);
		boxInfo.setUploadFlag(1);
		boxInfo.setUploadNum(1);
		
		ICommand command = CommandCreator.getInstance().createCommand("RenewBoxPackCmd", boxInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

}
