/*
 * Records one sorted parcel as a row in tt_sto_package_result, using a SortInfo captured at
 * construction and a DbOperator passed to run. Most columns come from SortInfo or its JSON data
 * object, with "none", "0" or "" filling in missing values. The slot and pack singletons can
 * change the worker number, pack code, mode and next station. The overtime rule can change the
 * server error code. Both the pack code and that error code are written back into the shared
 * SortInfo. Every placeholder is bound by position after prepareStatement, and the insert runs
 * last.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class STOPackResultCmd implements ICommand{

	/**
	 * Parcel being recorded; every column reads from it, and run replaces its pack code and, for
	 * overtime parcels, its server error code.
	 */
	private final SortInfo sortInfo;
	
	/**
	 * Twenty-four placeholders are bound below by position in this column order, so a new column
	 * needs a placeholder and a matching setX index.
	 */
	private final String sql = "insert into tt_sto_package_result"
			+ "(packageCode,billCode,weight,stoMode,siteCode,nextStaCode,workNumber,uuid,slotsContent,droppedSlot,platId,"
			+ "dropErrorCode,serverErrorCode,serverErrorReason,carId,Code1,Code2,Code3,scanTime,packetOnTime,turnNumber,layer,upload,status) "
			+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	
	public STOPackResultCmd(final SortInfo sortInfo)
	{
		this.sortInfo = sortInfo;
	}
	
	public String getName() {
		return "STOPackResult";
	}

	/**
	 * Any argument other than a DbOperator returns false without touching the database; true means
	 * the insert reported at least one affected row.
	 */
	public Boolean run(Object params) {
		
		Boolean ret = false;
		if (!(params instanceof DbOperator)){
			return ret;
		}
		
		try {
			
			DbOperator dbOperator = (DbOperator)params;
			
			final UUID uuid = UUID.randomUUID();
			// The random id becomes 32 hex characters once the hyphens are stripped.
			final String strUUID = uuid.toString().replace("-", "");
			
			// Must run before any setX call, since each one binds into this prepared statement.
			dbOperator.prepareStatement(sql);
			JSONObject dataObj = sortInfo.getDataObj();
			
			String stoMode = "none";
			if (dataObj.has("stoMode")){
				stoMode = dataObj.getString("stoMode");
			}
			String workNumber = dataObj.optString("workerNumber", null);
			if ( workNumber == null){
				workNumber = "";
			}
			int droppedSlot = sortInfo.getDroppedSlotId();
			// An entry for the dropped slot in the arrival-slot map replaces the worker number
			// taken from the message.
			if (SlotManager.getInstance().getArrivalSlotWorkNumMap().containsKey(droppedSlot))
			{
				workNumber = SlotManager.getInstance().getArrivalSlotWorkNumMap().get(droppedSlot);
			}
			
			//PackCode Column
			String packCode = sortInfo.getPackCode();
			if (packCode == null || packCode.equals("")) {
				packCode = "none";
			}
			String strCurPack = packCode;
			// The pack code matching the dropped slot is taken from the message's pack list and
			// stored back into sortInfo, so later readers of this SortInfo see it.
			if (dataObj.has("sto-pckcode")){
				//归集口，按格口号从包号串里提取对应的packCode
				String strPackList = dataObj.getString("sto-pckcode");
				strCurPack = STOSlotManager.getInstance().
						getPackCodeBySlot(strPackList, String.valueOf(sortInfo.getDroppedSlotId()));
				sortInfo.setPackCode(strCurPack);
			}
			
			dbOperator.setString(1, strCurPack);
			
			//BillCode Column
			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals(""))
				barcode = "none";
			dbOperator.setString(2, barcode);
			
			//Weight Column
			String weight = String.valueOf(sortInfo.getWeight());
			if (weight == null || weight.equals(""))
				weight = "0";
			// The weight goes through a string: 1.5 becomes "1.5" and binds as 1.5f.
			dbOperator.setFloat(3, Float.valueOf(weight));
			
			//StoMode Column
			dbOperator.setString(4, stoMode);
			
			//SiteCode Column
			String siteCode = "none";
			// A null site code throws here, and the catch then returns false with nothing
			// inserted.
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
			
			// Column 4 already holds the message mode, but rebinding it before executeUpdate
			// replaces that value, so a mode containing "arr" in a slot that canSlotPack accepts
			// is stored as departure.
			if ( stoMode.contains("arr") && STOSlotManager.getInstance().canSlotPack(stoMode, sortInfo, SlotId))
			{
				//包装箱到件落格的部分转成离港。
				stoMode = "departure";
				dbOperator.setString(4, stoMode);
			}
			
			dbOperator.setString(6, nextStaCode);
			
			dbOperator.setString(7, workNumber);
			
			dbOperator.setString(8, strUUID);
			
			// Joins slots with commas, keeping each slot's first occurrence: [3,5,3,7] gives
			// "3,5,7", which is then cut to 100 characters.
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
			
			
			dbOperator.setInt(10, droppedSlot);
			
			String platId = String.valueOf(sortInfo.getPlcPlatID());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(11, platId);
			
			int errorCode = sortInfo.getDroppedErrorCode();
			dbOperator.setInt(12, errorCode);
			
			int serverCode = sortInfo.getServerErrorCode();
			// Code 4 is applied only when the slot is overtime and no server or rookie error is
			// set, and it is written back to sortInfo.
			boolean isOverTimeSlot = SlotManager.getInstance().isSlotOverTime(String.valueOf(droppedSlot), subSlotcontents);
			// 超时包裹策略
			if (isOverTimeSlot && serverCode == 0 && sortInfo.getRookieServerError() == 0 ){
				serverCode = 4;
				sortInfo.setServerErrorCode(serverCode);
			}			
			dbOperator.setInt(13, serverCode);
			
			// The reason text is looked up after the overtime rule, so it matches the final code.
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
			
			Timestamp scannedTime = sortInfo.getTimestampScanned();
			if ( scannedTime == null ){
				scannedTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
			}
			String scannedTimeContent = scannedTime.toString();
			dbOperator.setString(19, scannedTimeContent);
		
            Timestamp packOnTime = sortInfo.getTimestampPacketOn();
            if ( packOnTime == null ){
               packOnTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            dbOperator.setString(20, packOnTime.toString());
		
			// The division is integer division before the float conversion: "7" gives 3, formatted
			// as "3.0" and parsed back to 3.0; a non-numeric turn number throws and run returns
			// false.
			float turnNumber = Integer.parseInt(sortInfo.getTurnNumber()) / 2;
			String result = String.format("%.1f", turnNumber); 
			turnNumber = Float.parseFloat(result); 
			dbOperator.setFloat(21, turnNumber);
			
			
			int layer = Integer.parseInt(sortInfo.getLayer());
			dbOperator.setInt(22, layer);
			
			int upload = 0;
			dbOperator.setInt(23, upload);

			int status = 0;
			// The status comes from the global setting at insert time, while upload is always
			// bound as 0.
			if(STOCommonParams.getInstance().getIsUploadWutong()<1){
				status = 3;//不需要上传物通的入库记录
			}
			dbOperator.setInt(24, status);

			int res = dbOperator.executeUpdate();
			if ( res <= 0 ){
				ret = false;
			}else{
				ret = true;
			}
			
		}catch(Exception ex){
			// Any exception, including parse failures above, is reported only as false, with no
			// logging.
			ret = false;
		}
		
		return ret;
	}

}
