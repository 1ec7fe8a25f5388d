/*
 * Builds a SlotInfo with printer ids and addresses and fills its nested BoxInfo with box details.
 * It then executes a "RecordBoxPackCmd" command on the slot through SQLCommandExecutor, with no
 * result read back.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.test.ISortTestCase;

/**
 * => RecordBoxPackCmd
 */
public class RecordSlotPackCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		SlotInfo slotInfo = new SlotInfo();
		slotInfo.setSlotId("1");
		slotInfo.setMasterPrinterId("1");
		slotInfo.setMasterPrinterIp("192.168.85.20");
		slotInfo.setSlavePrinterId("1");
		slotInfo.setSlavePrinterIp("192.168.85.20");
		
		// Writing to the BoxInfo returned by the slot puts these values into the object the
		// command receives.
		BoxInfo boxInfo = slotInfo.getBoxInfo();
		// The box slot id and chute repeat the slot's id "1", so the slot and box agree.
		boxInfo.setSlotId("1");
		boxInfo.setChuteCode("CH001");
		boxInfo.setMailCount(10);
		boxInfo.setBoxCode("BA001BOXCODE002");
		boxInfo.setBoxType("正普");
		boxInfo.setReceiveSiteCode("210");
		boxInfo.setReceiveSiteName("上海配送中心");
		boxInfo.setCreateSiteName("北京马驹桥——4-39056II");
		// The creation time is the current timestamp in its string form, so each run records a
		// different time.
		boxInfo.setCreateTime(SortProtocolCreator.getInstance().createCurrentTimeStamp().toString());
		boxInfo.setCategoryText("公");
		boxInfo.setRouter("[\"北京马驹桥\"，\"上海青浦\"，\"上海豫园\"]");
		boxInfo.setRouterNum("4-39056II");
		boxInfo.setMixBoxTypeText("混");
		
		ICommand command = CommandCreator.getInstance().createCommand("RecordBoxPackCmd", slotInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
