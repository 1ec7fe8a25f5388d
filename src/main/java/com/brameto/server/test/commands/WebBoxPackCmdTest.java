/*
 * Fills a new BoxInfo with id, upload values, box code, count, chute, type, site code and creation
 * time. It then runs a "WebBoxPackCmd" command on it through WebCommandExecutor, with no result
 * read back.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * => WebBoxPackCmd.java
 */
public class WebBoxPackCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		BoxInfo boxInfo = new BoxInfo();
		boxInfo.setId(1);
		boxInfo.setUploadFlag(1);
		boxInfo.setUploadNum(1);
		boxInfo.setBoxCode("BOXCODE100100900ABC");
		boxInfo.setMailCount(10);
		boxInfo.setChuteCode("CH001");
		boxInfo.setBoxType("正普");
		boxInfo.setReceiveSiteCode("482");
		// A fixed creation time string is used here, unlike tests that take the current timestamp,
		// so every run sends the same value.
		boxInfo.setCreateTime("2017-11-11 11:11:11");
		
		ICommand command = CommandCreator.getInstance().createCommand("WebBoxPackCmd", boxInfo);
		WebCommandExecutor.getInstance().executeCmd(command);
	}

}
