/*
 * Loads every row of tt_sto_plan_departure_intercept into the StoSortPlanMap's map, storing
 * interceptSiteName under the upper-cased Code1, optionally followed by ",Code2". A later row with
 * the same key overwrites the earlier value. These keys have the same shapes as the full and part
 * keys that STOSortPlanDInterceptCmd looks up.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.StoSortPlanMap;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class STOSortPlanDInterceptResetCmd implements ICommand {

	private final String sql = "select * from tt_sto_plan_departure_intercept;";
	private final ConcurrentHashMap<String, String> stoSortPlanDIntercept;
	
	public STOSortPlanDInterceptResetCmd(StoSortPlanMap SortPlan){
		this.stoSortPlanDIntercept = SortPlan.getSortPlanMap();
	}
	
	@Override
	public String getName() {
		return "stoSortPlanDInterceptReset";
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
				String strStoCode1 = rs.getString("Code1");
				String strStoCode2 = rs.getString("Code2");
				String strInterSiteName = rs.getString("interceptSiteName");
				
				strStoCode1 = STOSlotManager.getInstance().getUpperCase(strStoCode1);
				strStoCode2 = STOSlotManager.getInstance().getUpperCase(strStoCode2);
				
				// Both codes must have more than one non-blank character. A row with a short Code1
				// is skipped entirely, while a short Code2 gives a Code1-only key: "AB", "C" gives
				// "AB", and "AB", "CD" gives "AB,CD".
				if(strStoCode1 != null && strStoCode1.trim().length() > 1) {
					strFullKey = strStoCode1;
					if(strStoCode2 != null && strStoCode2.trim().length() > 1) {
						strFullKey = strFullKey + "," + strStoCode2;
					}
					// A null site name is stored as "" because ConcurrentHashMap rejects null
					// values.
					if(strInterSiteName == null || strInterSiteName.equalsIgnoreCase("")){
						strInterSiteName = "";
					}
					stoSortPlanDIntercept.put(strFullKey, strInterSiteName);
				}
			}
			
			ret = true;
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

}
