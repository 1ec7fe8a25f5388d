/*
 * Writes one sorted parcel into tt_sto_package_result using a smaller, 19-column insert. It takes
 * its values from the SortInfo given at construction and writes through the DbOperator passed to
 * run. Defaults, the per-slot pack code, the arrival-to-departure mode change and the slot-list
 * join follow the same path as STOPackResultCmd. Worker number, platform id and the overtime error
 * code are derived differently here. The pack code is the only value written back into SortInfo.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class STOPackResultHistoryCmd implements ICommand{

	private final SortInfo sortInfo;
	
	/**
	 * Nineteen placeholders are bound by position; there are no packetOnTime, turnNumber, layer,
	 * upload or status columns.
	 */
	private final String sql = "insert into tt_sto_package_result"
			+ "(packageCode,billCode,weight,stoMode,siteCode,nextStaCode,workNumber,uuid,slotsContent,droppedSlot,platId,"
			+ "dropErrorCode,serverErrorCode,serverErrorReason,carId,Code1,Code2,Code3,scanTime) "
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

	public STOPackResultHistoryCmd(final SortInfo sortInfo)
	{
		this.sortInfo = sortInfo;
	}
	
	public String getName() {
		return "STOPackResultHistory";
	}

	/**
	 * Returns false for a non-DbOperator argument or any exception, and true when the insert
	 * affects at least one row.
	 */
	@Override
	public Boolean run(Object params) {
		
		Boolean ret = false;
		if (!(params instanceof DbOperator)){
			return ret;
		}
		
		try {
			
			DbOperator dbOperator = (DbOperator)params;
			
			final UUID uuid = UUID.randomUUID();
			final String strUUID = uuid.toString().replace("-", "");
			
			dbOperator.prepareStatement(sql);
			JSONObject dataObj = sortInfo.getDataObj();
			
			String stoMode = "none";
			if (dataObj.has("stoMode")){
				stoMode = dataObj.getString("stoMode");
			}
			// The worker number comes only from the message here, with no arrival-slot override.
			String workNumber = dataObj.optString("workerNumber", null);
			if ( workNumber == null){
				workNumber = "";
			}
			
			String packCode = sortInfo.getPackCode();
			if (packCode == null || packCode.equals("")) {
				packCode = "none";
			}
			String strCurPack = packCode;
			// Takes the pack code for the dropped slot from the message's pack list and replaces
			// sortInfo's pack code with it.
			if (dataObj.has("sto-pckcode")){
				//归集口，按格口号从包号串里提取对应的packCode
				String strPackList = dataObj.getString("sto-pckcode");
				strCurPack = STOSlotManager.getInstance().
						getPackCodeBySlot(strPackList, String.valueOf(sortInfo.getDroppedSlotId()));
				sortInfo.setPackCode(strCurPack);
			}
			dbOperator.setString(1, strCurPack);
			
			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals(""))
				barcode = "none";
			dbOperator.setString(2, barcode);
			
			String weight = String.valueOf(sortInfo.getWeight());
			if (weight == null || weight.equals(""))
				weight = "0";
			dbOperator.setFloat(3, Float.valueOf(weight));
			
			dbOperator.setString(4, stoMode);
			
			String siteCode = "none";
			if (!sortInfo.getSiteCode().equalsIgnoreCase(""))
			{
				siteCode = sortInfo.getSiteCode();
			}
			dbOperator.setString(5, siteCode);
			
			int SlotId = sortInfo.getDroppedSlotId();
			String nextStaCode = "none";
			//可以在这里修改nextStaCode的获得函数,捎件的nextStaCode应该来自格口下发的上一站，而不是PDA直接录入的
			nextStaCode = STOSlotManager.getInstance().getNextStaCodeBySlot(sortInfo, SlotId);
			
			if ( nextStaCode == null)
				nextStaCode = "none";
			
			// Rebinding column 4 before executeUpdate overrides the mode bound earlier.
			if ( stoMode.contains("arr") && STOSlotManager.getInstance().canSlotPack(stoMode, sortInfo, SlotId))
			{
				//包装箱到件落格的部分转成离港。
				stoMode = "departure";
				dbOperator.setString(4, stoMode);
			}
			
			dbOperator.setString(6, nextStaCode);
			
			dbOperator.setString(7, workNumber);
			
			dbOperator.setString(8, strUUID);
			
			// First occurrences are joined with commas: [3,5,3,7] gives "3,5,7", cut to 100
			// characters.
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
			if (subSlotcontents.length() > 100 ){
				subSlotcontents = subSlotcontents.substring(0, 100);
			}
			dbOperator.setString(9, subSlotcontents);
			
			int droppedSlot = sortInfo.getDroppedSlotId();
			dbOperator.setInt(10, droppedSlot);
			
			// Reads getPlatId, whereas the other insert commands read getPlcPlatID.
			String platId = String.valueOf(sortInfo.getPlatId());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(11, platId);
			
			int errorCode = sortInfo.getDroppedErrorCode();
			dbOperator.setInt(12, errorCode);
			
			int serverCode = sortInfo.getServerErrorCode();
			// Any overtime result forces code 4, even over an existing server error, and the
			// change stays local because sortInfo keeps its own code.
			boolean isOverTimeSlot = SlotManager.getInstance().isSlotOverTime(String.valueOf(droppedSlot), subSlotcontents);
			if (isOverTimeSlot){
				serverCode = 4;
			}
			dbOperator.setInt(13, serverCode);
			
			String serverErrorDes = SlotManager.getInstance().getServerReason(serverCode);
			dbOperator.setString(14, serverErrorDes);
			
			String carId = sortInfo.getCarId();
			if (carId == null || carId.equals(""))
				carId = "0";
			dbOperator.setString(15, carId);
			
			String code1 = "none";
			if (dataObj.has("Code1")) {
				code1 = dataObj.getString("Code1");
			}
			dbOperator.setString(16, code1);
			
			String code2 = "none";
			if (dataObj.has("Code2")){
				code2 = dataObj.getString("Code2");
			}
			dbOperator.setString(17, code2);
			
			String code3 = "none";
			if (dataObj.has("Code3")){
				code3 = dataObj.getString("Code3");
			}
			dbOperator.setString(18, code3);
			
			// A parcel without a scan time is stamped with the current time, stored in
			// Timestamp.toString form.
			Timestamp scannedTime = sortInfo.getTimestampScanned();
			if ( scannedTime == null ){
				scannedTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			}
			String scannedTimeContent = scannedTime.toString();
			dbOperator.setString(19, scannedTimeContent);
			
			int res = dbOperator.executeUpdate();
			if ( res <= 0 ){
				ret = false;
			}else{
				ret = true;
			}
			
		}catch(Exception ex){
			// Failures are swallowed and surface only as a false result.
			ret = false;
		}
		
		return ret;
	}

}
