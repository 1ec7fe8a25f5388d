/*
 * Executes the web box-info command for slot "1" and chute "CH001": CommandCreator builds the
 * command by name from a SlotInfo, and WebCommandExecutor runs it.
 */
package com.brameto.server.test.controllers;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * 小车表达状态控制器实现测试类
 */
public class JDPlatMESControllerTest implements ISortTestCase {

	@Override
	public void runTest() {
		SlotInfo slotInfo = new SlotInfo();
		slotInfo.setSlotId("1");
		slotInfo.setChuteCode("CH001");
		// The command to build is chosen by this name string.
		ICommand command = CommandCreator.getInstance().createCommand("WebBoxInfoCmd", slotInfo);
		WebCommandExecutor.getInstance().executeCmd(command);
	}
}
