/*
 * Fills a SortInfo from SortInfoManager with fixed web, PLC and system values, then executes a
 * "RecordPacketOffCmd" command on it through SQLCommandExecutor. Nothing is read back or logged
 * afterwards.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.test.ISortTestCase;

import java.sql.Timestamp;

/**
 * 插入条码信息到数据库 => RecordPacketOffCmd
 */
public class RecordPacketOffCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		
		// The same barcode is stored both as the current barcode and as the only entry in the
		// barcode list.
		String mailBarcode = "JD0123456789-1-1-10";
		sortInfo.setBarcode(mailBarcode);
		sortInfo.getBarcodeList().add(mailBarcode);
		
		//WEB端返回的数据
		sortInfo.setCarId("22");
		sortInfo.setObr(2);
		sortInfo.setPlatId("1");
		sortInfo.setPlatMode("1");
		
		//PLC返回的数据
		sortInfo.setDroppedSlotId(88);
		sortInfo.setPlcId("1234567890");
		
		//系统
		sortInfo.setErrorCodeSVR(0);
		sortInfo.setErrorCodePLC(0);
		
		sortInfo.setSiteCode("910");
		
		sortInfo.setBoxCode("JD-Fake-BoxCode-001");
		sortInfo.setSortingId("123456");
		
		sortInfo.getSlotsList().add(88);
		sortInfo.getChuteCodeList().add("CH088");
		
		// One timestamp is reused for the packet-off, scanned and packet-on fields and for their
		// string forms, so all time values in the record are identical.
		Timestamp timeToTest = SortProtocolCreator.getInstance().createCurrentTimeStamp();
		sortInfo.setTimestampPacketOff(timeToTest);
		sortInfo.setTimestampScanned(timeToTest);
		sortInfo.setTimestampPacketOn(timeToTest);
		
		sortInfo.setTimeScanned(timeToTest.toString());
		sortInfo.setTimePacketOff(timeToTest.toString());
		
		sortInfo.setTurnNumber("1");
		sortInfo.setWebJDCode(200);
		sortInfo.setUploadFlag(1);
		sortInfo.setUploadNum(1);
		sortInfo.setSortMode("1");
		
		ICommand command = CommandCreator.getInstance().createCommand("RecordPacketOffCmd", sortInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
		
	}
}
