/*
 * Builds a SlotInfo with slot id "1", chute "CH001" and a box code, then runs a
 * "FetchPacketCountCmd" command on it through SQLCommandExecutor. Afterwards it logs the mail
 * count from the slot's nested BoxInfo.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.test.ISortTestCase;

import org.apache.log4j.Logger;

/**
 * 格口统计使用 => FetchPacketCountCmd
 */
public class FetchPacketCountCmdTest implements ISortTestCase {

	private static final Logger logger = Logger.getLogger(FetchPacketCountCmdTest.class);

	@Override
	public void runTest() {
		SlotInfo slotInfo = new SlotInfo();
		slotInfo.setSlotId("1");
		slotInfo.setChuteCode("CH001");
		// The box code is set on the BoxInfo nested in the slot; the mail count logged afterwards
		// is read from that same nested object.
		slotInfo.getBoxInfo().setBoxCode("JD-Fake-BoxCode-001");
		
		ICommand command = CommandCreator.getInstance().createCommand("FetchPacketCountCmd", slotInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		
		LogUtil.LogDebug(logger, "QueryPacketCountCmdTest Packet Count : " + slotInfo.getBoxInfo().getMailCount());
	}

}
