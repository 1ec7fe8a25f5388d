/*
 * Records a parcel leaving the sorter as a row in tt_sto_packet_off, taking fields from the
 * SortInfo given at construction and writing through the DbOperator passed to run. Missing values
 * get defaults. The car id keeps only the part after its first hyphen, and the sorting id is cut
 * to 16 characters. The pack code and next station are resolved per dropped slot through
 * STOSlotManager, and the per-slot pack code is written back into SortInfo. A failure is logged
 * through LoggerExecutor with the slot list, and run returns false.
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
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOPacketOffCmd implements ICommand {
	
	private static final Logger logger = Logger.getLogger(STOPacketOffCmd.class);

	private final SortInfo sortInfo;
	
	/**
	 * Fifteen placeholders are bound by position in this column order.
	 */
	private final String sql = "insert into tt_sto_packet_off"
			+ "(barcode,carId,platId,plcId,slotsContent,droppedSlot,sortingId,packCode,turnNumber,stoMode,Code1,Code2,Code3,destValue,packetOffTime) "
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	
	public STOPacketOffCmd(final SortInfo sortInfo)
	{
		this.sortInfo = sortInfo;
	}
	
	public String getName() {
		return "STOPacketOff";
	}

	/**
	 * Returns false for a non-DbOperator argument or on any exception, and true when the insert
	 * affects at least one row.
	 */
	public Boolean run(Object params) {
		
		Boolean ret = false;
		if ( !(params instanceof DbOperator)){
			return ret;
		}
		
		// Declared outside the try so the catch can log it; it stays empty if the failure comes
		// before the slot list is built.
		String strSlots = "";
		
		try {
			
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			
			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals(""))
				barcode = "none";
			dbOperator.setString(1, barcode);
			
			String carId = sortInfo.getCarId();
			if (carId == null || carId.equals(""))
				carId = "0";
			// Keeps only the text after the first hyphen: "12-34" gives "34" and "A-B-C" gives
			// "B-C".
			if (carId.contains("-"))
				carId = carId.substring(carId.indexOf("-")+1);
			dbOperator.setString(2, carId);
			
			String platId = String.valueOf(sortInfo.getPlcPlatID());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(3, platId);
			
			String plcId = sortInfo.getPlcId();
			if (plcId == null || plcId.equals("")) {
				plcId = "none";
			}
			dbOperator.setString(4, plcId);
			
			StringBuilder slotsContent = new StringBuilder();
			final int slotNum = sortInfo.getSlotsList().size();
			List<String> slotsListAppend = new LinkedList<String>();
			for ( int i = 0; i < slotNum; ++ i){
				String strSlot = String.valueOf(sortInfo.getSlotsList().get(i));
				
				if ( !slotsListAppend.contains(strSlot)){
					
					if ( i != slotNum - 1){
						slotsContent.append(strSlot);
						slotsContent.append(",");
					}else{
						slotsContent.append(strSlot);
					}
					slotsListAppend.add(strSlot);
				}
				
			}
			
			String subSlotcontents = slotsContent.toString();
			// Captured before truncation, so the error log shows the full slot list.
			strSlots = subSlotcontents;
			if (subSlotcontents.length() > 100 ){
				subSlotcontents = subSlotcontents.substring(0, 100);
			}
			
			dbOperator.setString(5, subSlotcontents);
			
			int droppedSlot = sortInfo.getDroppedSlotId();
			dbOperator.setInt(6, droppedSlot);
			
			String sortingId = sortInfo.getSortingId();
			if (sortingId == null || sortingId.equals("")) {
				sortingId = "none";
			}
			// Longer sorting ids keep only their first 16 characters.
			if (sortingId.length() > 16)
			{
				sortingId = sortingId.substring(0, 16);	//太长，裁剪掉
			}
			dbOperator.setString(7, sortingId);
			
			String packCode = sortInfo.getPackCode();
			JSONObject dataObj = sortInfo.getDataObj();
			
			String stoMode = "none";
			if (dataObj.has("stoMode")){
				stoMode = dataObj.getString("stoMode");
			}
			
			if (packCode == null || packCode.equals("")) {
				packCode = "none";
			}
			String strCurPack = packCode;
			// The dropped slot selects its pack code from the message's pack list, and that code
			// replaces sortInfo's pack code.
			if (dataObj.has("sto-pckcode")){
				//归集口，按格口号从包号串里提取对应的packCode
				String strPackList = dataObj.getString("sto-pckcode");
				strCurPack = STOSlotManager.getInstance().
						getPackCodeBySlot(strPackList, String.valueOf(droppedSlot));
				sortInfo.setPackCode(strCurPack);
			}
			dbOperator.setString(8, strCurPack);
			
			// The turn number is stored as parsed, without halving; a non-numeric value throws and
			// run returns false.
			int turnNumber = Integer.parseInt(sortInfo.getTurnNumber());
			dbOperator.setInt(9, turnNumber);
			
			dbOperator.setString(10, stoMode);
			
			//获取Code1、Code2、Code3字段的值，写入PacketOff表
			String code1 = "none";
			if ((dataObj.has("Code1"))){
				code1 = dataObj.getString("Code1");
			}
			dbOperator.setString(11, code1);
			
			String code2 = "none";
			if ((dataObj.has("Code2"))){
				code2 = dataObj.getString("Code2");
			}
			dbOperator.setString(12, code2);
			
			String code3 = "none";
			if ((dataObj.has("Code3"))){
				code3 = dataObj.getString("Code3");
			}
			dbOperator.setString(13, code3);
			
			int SlotId = sortInfo.getDroppedSlotId();
			String nextStaCode = "none";
			//可以在这里修改nextStaCode的获得函数,捎件的nextStaCode应该来自格口下发的上一站，而不是PDA直接录入的
			nextStaCode = STOSlotManager.getInstance().getNextStaCodeBySlot(sortInfo, SlotId);
			
			if ( nextStaCode == null)
				nextStaCode = "none";
			dbOperator.setString(14, nextStaCode);
			
			// Falls back to the current time when no packet-off time was recorded.
			Timestamp packetOffTime = sortInfo.getTimestampPacketOff();
			if ( packetOffTime == null ){
				packetOffTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			}
			String packetOffTimeContent = packetOffTime.toString();
			dbOperator.setString(15, packetOffTimeContent);
			
			int res = dbOperator.executeUpdate();
			if ( res <= 0 ){
				ret = false;
			}else{
				ret = true;
			}
			
		}catch(Exception ex){
			// Logging runs through the executor with the exception text and the untruncated slot
			// list.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger) ,"Handle Sto Packet Off Message In STOPacketOffCmd Handler Error -- Exception : " + ex
    				+ " slots Content is " + strSlots, 2));
			ret = false;
		}
		
		return ret;
	}

}
