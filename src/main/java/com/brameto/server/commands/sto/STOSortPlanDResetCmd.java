/*
 * Loads tt_sto_plan_departure into the StoSortPlanMap's map keyed by upper-cased Code1, joining
 * the slot ids of rows that share a key with commas. This is the comma-separated format that
 * STOSortPlanDCmd splits into integer slots. The map is not cleared first, so repeated runs append
 * to the existing values.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.StoSortPlanMap;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class STOSortPlanDResetCmd implements ICommand {

	private final String sql = "select * from tt_sto_plan_departure;";
	private final ConcurrentHashMap<String, String> stoSortPlanD;
	
	public STOSortPlanDResetCmd(StoSortPlanMap SortPlan){
		this.stoSortPlanD = SortPlan.getSortPlanMap();
	}
	
	@Override
	public String getName() {
		return "STOSortPlanDReset";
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
				
				strStoCode1 = STOSlotManager.getInstance().getUpperCase(strStoCode1);
				
				// A Code1 that is blank or only one character long leaves the key as "", so all
				// such rows merge under the empty key.
				if(strStoCode1 != null && strStoCode1.trim().length() > 1) {
					strFullKey = strStoCode1;
				}
				
				if(!stoSortPlanD.containsKey(strFullKey)){
					stoSortPlanD.put(strFullKey, SlotId);
				} else {
					// merge the slotId
					String priorV = stoSortPlanD.get(strFullKey);
					// Slot "3" followed by slot "7" gives "3,7"; repeated slot ids are not
					// removed.
					String value = priorV+","+SlotId;
					stoSortPlanD.put(strFullKey, value);
				}
			}
			
			ret = true;
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

}
