/*
 * Writes one history row into tt_sto_packet_off_history for the SortInfo given at construction.
 * run expects a DbOperator, prepares the insert and binds all 15 parameters in column order.
 * Missing values are replaced with "none" or "0", and the pack code resolved from the slot is
 * written back into the SortInfo. run returns true only when the insert reports at least one
 * affected row. Any exception is logged through LoggerExecutor and yields false.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOPacketOffHistoryCmd implements ICommand {

	private static final Logger logger = Logger
			.getLogger(STOPacketOffHistoryCmd.class);

	private final SortInfo sortInfo;
	/**
	 * The placeholders are bound by index 1 to 15 in the order of this column list, so adding or
	 * moving a column means renumbering every setter below.
	 */
	private final String sql = "insert into tt_sto_packet_off_history(barcode,carId,platId,plcId,slotsContent,droppedSlot,sortingId,packCode,turnNumber,stoMode,Code1,Code2,Code3,destValue,packetOffTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

	public STOPacketOffHistoryCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOPacketOffHistory";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		// Any argument other than a DbOperator returns false without touching the database.
		if (!(params instanceof DbOperator)) {
			return ret;
		}

		try {

			DbOperator dbOperator = (DbOperator) params;

			dbOperator.prepareStatement(sql);

			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals("")) {
				barcode = "none";
			}

			dbOperator.setString(1, barcode);
			String carId = sortInfo.getCarId();
			if (carId == null || carId.equals("")) {
				carId = "0";
			}
			// Only the text after the first dash is kept, e.g. "3-17" becomes "17" and "1-2-3"
			// becomes "2-3".
			if (carId.contains("-")) {
				carId = carId.substring((carId.indexOf("-") + 1));
			}
			dbOperator.setString(2, carId);
			String platId = String.valueOf(sortInfo.getPlatId());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(3, platId);
			String plcId = sortInfo.getPlcId();
			if (plcId == null || plcId.equals("")) {
				plcId = "none";
			}
			dbOperator.setString(4, plcId);
			// Joins the slot list with commas and no trailing separator, e.g. [4, 7, 9] gives
			// "4,7,9". An empty list gives "".
			StringBuilder slotsContent = new StringBuilder();
			int slotNum = sortInfo.getSlotsList().size();
			for (int i = 0; i < slotNum; i++) {
				if (i != (slotNum - 1)) {
					slotsContent.append(String.valueOf(sortInfo.getSlotsList()
							.get(i)));
					slotsContent.append(",");
				} else {
					slotsContent.append(String.valueOf(sortInfo.getSlotsList()
							.get(i)));
				}
			}
			String subSlotcontents = slotsContent.toString();
			// Cut to the first 100 characters before binding.
			if (subSlotcontents.length() > 100) {
				subSlotcontents = subSlotcontents.substring(0, 100);
			}
			dbOperator.setString(5, subSlotcontents);
			int droppedSlot = sortInfo.getDroppedSlotId();
			dbOperator.setInt(6, droppedSlot);
			String sortingId = sortInfo.getSortingId();
			if (sortingId == null || sortingId.equals("")) {
				sortingId = "none";
			}
			// Cut to the first 16 characters, so "ABCDEFGHIJKLMNOPQR" is stored as
			// "ABCDEFGHIJKLMNOP".
			if (sortingId.length() > 16) {
				sortingId = sortingId.substring(0, 16);
			}
			dbOperator.setString(7, sortingId);
			String packCode = sortInfo.getPackCode();
			JSONObject dataObj = sortInfo.getDataObj();

			// Keys absent from dataObj fall back to "none". The same pattern is used for Code1 to
			// Code3 below.
			String stoMode = "none";
			if (dataObj.has("stoMode")) {
				stoMode = dataObj.getString("stoMode");
			}
			if (packCode == null || packCode.equals("")) {
				packCode = "none";
			}
			String strCurPack = packCode;
			// When dataObj carries "sto-pckcode", the pack code is looked up from that list by the
			// dropped slot. It replaces SortInfo's own pack code and is stored back, so later
			// readers of sortInfo see the resolved value. The "none" default does not apply to
			// this looked-up value.
			if (dataObj.has("sto-pckcode")) {
				String strPackList = dataObj.getString("sto-pckcode");
				strCurPack = STOSlotManager.getInstance().getPackCodeBySlot(
						strPackList, String.valueOf(droppedSlot));
				sortInfo.setPackCode(strCurPack);
			}
			dbOperator.setString(8, strCurPack);
			// Integer.parseInt throws on a null or non-numeric turn number, which lands in the
			// catch block: nothing is inserted and run returns false.
			int turnNumber = Integer.parseInt(sortInfo.getTurnNumber());
			dbOperator.setInt(9, turnNumber);
			dbOperator.setString(10, stoMode);
			String code1 = "none";
			if (dataObj.has("Code1")) {
				code1 = dataObj.getString("Code1");
			}
			dbOperator.setString(11, code1);
			String code2 = "none";
			if (dataObj.has("Code2")) {
				code2 = dataObj.getString("Code2");
			}
			dbOperator.setString(12, code2);
			String code3 = "none";
			if (dataObj.has("Code3")) {
				code3 = dataObj.getString("Code3");
			}
			dbOperator.setString(13, code3);
			int SlotId = sortInfo.getDroppedSlotId();
			String nextStaCode = "none";
			// The destValue column gets the next station code that STOSlotManager derives for the
			// dropped slot. A null result becomes "none".
			nextStaCode = STOSlotManager.getInstance().getNextStaCodeBySlot(
					sortInfo, SlotId);
			if (nextStaCode == null) {
				nextStaCode = "none";
			}
			dbOperator.setString(14, nextStaCode);

			// If no packet-off time was recorded, the current time is used. It is bound as
			// Timestamp.toString text in the form "yyyy-mm-dd hh:mm:ss.fffffffff".
			Timestamp packetOffTime = sortInfo.getTimestampPacketOff();
			if (packetOffTime == null) {
				packetOffTime = SorterProtocolCreator.getInstance()
						.createCurrentTimeStamp();
			}

			String packetOffTimeContent = packetOffTime.toString();
			dbOperator.setString(15, packetOffTimeContent);

			int res = dbOperator.executeUpdate();
			if (res <= 0) {
				ret = false;
			} else {
				ret = true;
			}

		} catch (Exception ex) {
			// The exception's toString is handed to the asynchronous LoggerExecutor, and the
			// method then reports false.
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(
									new Log4jLogger(logger),
									"Handle Sto Packet Off History Message In STOPacketOffHistory Handler Error -- Exception : "
											+ ex,
									2));
			ret = false;
		}

		return ret;
	}
}
