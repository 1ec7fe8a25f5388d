/*
 * Drives one packet from sort info through packet-off. It registers a packet-on record for car
 * "22" with PlatManager and builds a SortInfo with the same car, plat and PLC ids. It hands that
 * SortInfo to the sort info controller, waits, then marks the first slot from its slot list as the
 * drop slot. Finally it passes the same object to the packet-off controller. The two controller
 * calls must stay in this order, because the slot list is read only after sort info processing.
 */
package com.brameto.server.test.controllers;

import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.impl.DepponPacketOffController;
import com.brameto.server.controllers.impl.DepponSortInfoController;
import com.brameto.server.test.ISortTestCase;

import java.sql.Timestamp;

/**
 * 包裹下车控制器实现测试类
 */
public class JDPacketOffControllerTest implements ISortTestCase {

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
		// Keyed by "22", the same value used as carId on this record and on the SortInfo below.
		PlatManager.getInstance().addPacketOnInfo("22", packetOnInfo);
		
		// 产生一包矢量信息
		SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
		String barcode = "62360775633-1-1-10";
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
		sortInfo.setBoxCode("BOXCODE100100900ABC");
				 
		// 处理矢量信息
		DepponSortInfoController controller = new DepponSortInfoController();
		controller.onSortInfoMessage(sortInfo);
		
		// 延迟以后发送下车信息
		try {
			// Pauses eight seconds before the packet-off step; an interruption is caught and
			// ignored, so the test carries on regardless.
			Thread.sleep(8000);
		} catch (Exception e) {
		}
		
		// 设置最近的小车位
		int slotId = sortInfo.getSlotsList().get(0);
		// If the slot list is still empty after sort info processing, get(0) above throws
		// IndexOutOfBoundsException and the packet-off message is never sent.
		sortInfo.setDroppedSlotId(slotId);
		
		// 处理下车信息
		DepponPacketOffController packetOffController = new DepponPacketOffController();
		packetOffController.onPacketOffMessage(sortInfo);
	}
}
