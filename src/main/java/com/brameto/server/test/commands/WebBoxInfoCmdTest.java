/*
 * Builds a SlotInfo with slot id "1" and chute "CH001", then runs a "WebBoxInfoCmd" command on it
 * through WebCommandExecutor. No result is read back.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * => WebBoxInfoCmd.java
 */
public class WebBoxInfoCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		SlotInfo slotInfo = new SlotInfo();
		slotInfo.setSlotId("1");
		slotInfo.setChuteCode("CH001");
		
		ICommand command = CommandCreator.getInstance().createCommand("WebBoxInfoCmd", slotInfo);
		WebCommandExecutor.getInstance().executeCmd(command);
	}
}
