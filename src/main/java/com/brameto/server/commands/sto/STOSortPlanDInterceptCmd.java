/*
 * Decides whether a parcel should be intercepted. The result is true when the intercept map holds
 * either "Code1,Code2" or Code1 alone, both upper-cased, or when the barcode intercept map holds
 * the parcel's barcode. Nothing is written to sortInfo.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import org.json.JSONObject;

public class STOSortPlanDInterceptCmd implements ICommand {
	private final SortInfo sortInfo;
	
	public STOSortPlanDInterceptCmd(SortInfo sortInfo){
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOSortPlanDIntercept";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if(!(params instanceof DbOperator)) return ret;
		
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			
			String Code1 = dataObj.getString("Code1");
			Code1 = STOSlotManager.getInstance().getUpperCase(Code1);
			// Code2 is required: if it is missing, getString throws and run returns false without
			// reaching the barcode check.
			String Code2 = dataObj.getString("Code2");
			Code2 = STOSlotManager.getInstance().getUpperCase(Code2);
			String strPartKey = Code1;
			String strFullKey = Code1 + "," + Code2;
			
			// The refill depends on the departure map being empty; the intercept map is read only
			// after this check.
			if(STOSlotManager.getInstance().getStoSortPlanD().size() == 0) {
				STOSlotManager.getInstance().resetStoSortPlan();
			}

			if(STOSlotManager.getInstance().getStoSortPlanDIntercept().containsKey(strFullKey) 
					|| STOSlotManager.getInstance().getStoSortPlanDIntercept().containsKey(strPartKey)) {
				ret = true;
			}
			
			// check barcode if need to be intercept
			if(STOSlotManager.getInstance().getBarcodeIntercept().containsKey(sortInfo.getBarcode())){
				ret = true;
			}
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

}
