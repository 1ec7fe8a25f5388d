/*
 * Finds departure slots for a parcel in STOSlotManager's cached departure map, keyed by the
 * upper-cased Code1. The comma-separated value is parsed into integers that are appended to the
 * SortInfo's slots list. params is only type-checked and is not passed on.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import org.json.JSONObject;

public class STOSortPlanDCmd implements ICommand {
	private final SortInfo sortInfo;
	
	public STOSortPlanDCmd(SortInfo sortInfo){
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOSortPlanD";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if(!(params instanceof DbOperator)) return ret;
		
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			
			// getString throws when Code1 is missing, and the catch below then makes run return
			// false.
			String Code1 = dataObj.getString("Code1");
			Code1 = STOSlotManager.getInstance().getUpperCase(Code1);
			String strFullKey = Code1;
			String strSlots = "";
			
			// An empty cache is refilled before the lookup.
			if(STOSlotManager.getInstance().getStoSortPlanD().size() == 0) {
				STOSlotManager.getInstance().resetStoSortPlan();
			}
			
			if(STOSlotManager.getInstance().getStoSortPlanD().containsKey(strFullKey)) {
				strSlots = STOSlotManager.getInstance().getStoSortPlanD().get(strFullKey);
			}
			
			// A value of "3,7" adds slots 3 and 7 and sets ret to true. A non-numeric piece
			// throws, so run returns false and keeps the slots parsed before it.
			if(!strSlots.equalsIgnoreCase("")) {
				String[] arrSlots = strSlots.split(",");
				for(int i = 0; i < arrSlots.length; i ++) {
					ret = true;
					String strSlot = arrSlots[i];
					sortInfo.getSlotsList().add(Integer.parseInt(strSlot));
				}
			}
			
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

}
