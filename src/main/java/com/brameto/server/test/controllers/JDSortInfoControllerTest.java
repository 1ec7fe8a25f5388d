/*
 * Feeds one sort info message to the sort info controller for a car that already has a packet-on
 * record. It first registers a packet-on entry for car "22" with PlatManager. It then builds and
 * processes a SortInfo with matching car, plat and PLC ids and every timestamp set to the same
 * current time. Unlike the packet-off test, it sets no box code and stops after sort info
 * processing.
 */
package com.brameto.server.test.controllers;

import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.impl.DepponSortInfoController;
import com.brameto.server.test.ISortTestCase;

import java.sql.Timestamp;

/**
 * 矢量信息控制器实现测试类
 */
public class JDSortInfoControllerTest implements ISortTestCase {

	@Override
	public void runTest() {
		Timestamp timeToTest = SortProtocolCreator.getInstance().createCurrentTimeStamp();
		
		// 产生一个有上车信息的小车
		PacketOnInfo packetOnInfo = new PacketOnInfo();
		packetOnInfo.setCarId("22");
		packetOnInfo.setPacketOnTime(timeToTest);
		packetOnInfo.setPlatMode("1");
		packetOnInfo.setPlatId("1");
		packetOnInfo.setPlcId("1234567890");
		// Registered before the controller call, keyed by the same "22" that is used as the
		// SortInfo's carId.
		PlatManager.getInstance().addPacketOnInfo("22", packetOnInfo);
		
		// 产生一包矢量信息
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		String barcode = "JD0123456789-1-1-10";
		sortInfo.setBarcode(barcode);
		sortInfo.getBarcodeList().add(barcode);
		sortInfo.setCarId("22");
		sortInfo.setObr(2);
		sortInfo.setPlatId("1");
		sortInfo.setPlatMode("1");
		sortInfo.setPlcId("1234567890");
		sortInfo.setErrorCodeSVR(0);
		sortInfo.setSortingId("123456");
		sortInfo.setTurnNumber("1");
		sortInfo.setTimestampPacketOff(timeToTest);
		sortInfo.setTimestampScanned(timeToTest);
		sortInfo.setTimestampPacketOn(timeToTest);
		sortInfo.setTimeScanned(timeToTest.toString());
		sortInfo.setTimePacketOff(timeToTest.toString());
				 
		// 处理矢量信息
		DepponSortInfoController controller = new DepponSortInfoController();
		controller.onSortInfoMessage(sortInfo);
	}
}
