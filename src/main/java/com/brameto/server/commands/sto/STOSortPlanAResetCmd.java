/*
 * Loads every row of tt_sto_plan_arrival into the map held by the StoSortPlanMap passed to the
 * constructor. Each slotId is stored under the row's comma-joined codes, and rows that share a key
 * have their slot ids joined with commas. The map is not cleared first, so repeated runs append to
 * the existing values.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.StoSortPlanMap;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class STOSortPlanAResetCmd implements ICommand {

	private final String sql = "select * from tt_sto_plan_arrival;";
	private final ConcurrentHashMap<String, String> stoSortPlanA;
	
	public STOSortPlanAResetCmd(StoSortPlanMap SortPlanMap){
		stoSortPlanA = SortPlanMap.getSortPlanMap();
	}
	
	@Override
	public String getName() {
		return "STOSortPlanAReset";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if(!(params instanceof DbOperator)) return ret;
		
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			ResultSet rs = dbOperator.executeQuery();
			while(rs.next()){
				String strFullKey = "";
				String SlotId = rs.getString("slotId");

				String strStoCode1 = rs.getString("Code1");
				String strStoCode2 = rs.getString("Code2");
				String strStoCode3 = rs.getString("Code3");
		
				strStoCode2 = STOSlotManager.getInstance().getUpperCase(strStoCode2);
				strStoCode3 = STOSlotManager.getInstance().getUpperCase(strStoCode3);
				
				// Code1 needs only one non-blank character, but Code2 and Code3 need more than
				// one, so one-character values such as "0" are left out of the key. Codes "A",
				// "BC", "0" give the key "A,BC"; codes "A", "0", "XY" give "A,XY".
				if(strStoCode1 != null && strStoCode1.trim().length() >= 1) {
					strFullKey = strStoCode1 + ",";
				}
				if(strStoCode2 != null && strStoCode2.trim().length() > 1) {
					strFullKey += strStoCode2 + ",";
				}
				if(strStoCode3 != null && strStoCode3.trim().length() > 1) {
					strFullKey += strStoCode3;
				}
				// Removes the trailing comma that is left when Code3 is skipped.
				if(strFullKey.endsWith(",")){
					strFullKey = strFullKey.substring(0, strFullKey.length() - 1);
				}
				// Slot ids are merged in row order, so "3" followed by "7" gives "3,7"; a repeated
				// slot id is kept twice.
				if(!stoSortPlanA.containsKey(strFullKey)){
					stoSortPlanA.put(strFullKey, SlotId);
				} else {
					String priorV = stoSortPlanA.get(strFullKey);
					String value = priorV+","+SlotId;
					stoSortPlanA.put(strFullKey, value);
				}
				
			}
			
			ret = true;
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

}
