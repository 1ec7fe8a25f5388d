/*
 * Resolves arrival sort slots for one parcel by querying tt_sto_plan_arrival through the
 * DbOperator passed to run. run normalizes the three codes and then tries up to three lookups in
 * order, stopping at the first whose query returns any row: exact Code1 and Code2, then a
 * six-character Code2 with a wildcard inserted, then Code1 alone. Each lookup appends plan items
 * to the SortInfo's sort plan list. run then copies every item's slot into the SortInfo's slots
 * list. Both query helpers reuse the one DbOperator and prepare a new statement on it each time.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortPlanItem;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOSortPlanANewCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(STOSortPlanANewCmd.class);
	
	private final SortInfo sortInfo;
	
	public STOSortPlanANewCmd(SortInfo sortInfo){
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOSortPlanANew";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		// A non-DbOperator argument returns false without reading or changing sortInfo.
		if(!(params instanceof DbOperator)) return ret;
		
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			// A missing key yields null here; the checks below turn null into "" so the later
			// length calls and string concatenation never see null.
			String Code1 = dataObj.optString("Code1", null);
			String Code2 = dataObj.optString("Code2", null);
			String Code3 = dataObj.optString("Code3", null);

			if(Code1 == null || Code1.equalsIgnoreCase("")){
				Code1 = "";
			}
			if(Code2 == null || Code2.equalsIgnoreCase("")){
				Code2 = "";
			}
			if(Code3 == null || Code3.equalsIgnoreCase("")){
				Code3 = "";
			}
			// Only Code2 and Code3 pass through getUpperCase; Code1 is matched exactly as
			// received.
			Code2 = STOSlotManager.getInstance().getUpperCase(Code2);
			Code3 = STOSlotManager.getInstance().getUpperCase(Code3);
			
			boolean findSlot = false;
			DbOperator dbOperator = (DbOperator)params;

			findSlot = getSortPlan(Code1, Code2, Code3, dbOperator, sortInfo);
			
			// Only a Code2 of exactly six characters is retried, for example "ABC123" becomes
			// "ABC*123"; a Code2 of any other length goes straight to the Code1-only lookup.
			if(!findSlot && Code2.length()==6){
				// retry with a wildcard inserted after the third character of Code2
				StringBuilder sb = new StringBuilder(Code2);
				sb.insert(3, "*");
				Code2 = sb.toString();
				findSlot = getSortPlan(Code1, Code2, Code3, dbOperator, sortInfo);
			}
			
			if(!findSlot){
				// fall back to plans keyed by Code1 only
				findSlot = getSortPlanByCode1(Code1, dbOperator, sortInfo);
			}
			
			if(!findSlot)
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "can't find any sort plan code1=" + Code1 + ",Code2="+ Code2+ ",Code3="+Code3, 2));
			
			// ret depends only on whether sortInfo's plan list holds any item, so it counts every
			// item in that list, not only the ones added during this call.
			for (int i = 0; i < sortInfo.getSortPlanList().size(); i++) {
				ret = true;
				SortPlanItem sortPlan = sortInfo.getSortPlanList().get(i);
				sortInfo.getSlotsList().add(sortPlan.getFactualSlot());
			}
		} catch(Exception ex){
			// Any exception, such as a null dataObj, returns false; slots already added to the
			// slots list stay there.
			ret = false;
		}
		return ret;
	}
	
    /**
     * Fetches rows for Code1 and Code2, sorts them into a full-key group (stored Code3 equals the
     * requested one) and a part-key group (no stored Code3), and appends only one group to the
     * plan list. The result is true once any row has been read, even if no row qualified. In that
     * case run skips its later fallbacks and adds no slot.
     */
    private boolean getSortPlan(String Code1, String Code2, String Code3, DbOperator dbOperator, SortInfo sortInfo){
    	boolean isFindPlan  = false;
		String strSql = "SELECT * from tt_sto_plan_arrival where Code1=? and Code2=?";
		try {
			dbOperator.prepareStatement(strSql);
			dbOperator.setString(1, Code1);
			dbOperator.setString(2, Code2);
			ResultSet rs = dbOperator.executeQuery();
			List<SortPlanItem> fullKeyList = new LinkedList<SortPlanItem>();
			List<SortPlanItem> partKeyList = new LinkedList<SortPlanItem>();
			List<String> fullKeySlotList = new LinkedList<String>();
			List<String> partKeySlotList = new LinkedList<String>();
			while(rs.next()){
				isFindPlan = true;
				SortPlanItem sortPlanItem = new SortPlanItem();
				
				int slot = rs.getInt("slotId");
				String packName = rs.getString("orgName");
				int slotPack = rs.getInt("isSlotPack");
				String dbCode3 = rs.getString("Code3");
				// A stored Code3 that is null, empty or "0" counts as no Code3 and sends the row
				// to the part-key group.
				if(dbCode3 == null || dbCode3.equalsIgnoreCase("") || dbCode3.equalsIgnoreCase("0")){
					dbCode3 = "";
				}
				String nextStaCode = rs.getString("nextStacode");
				
				sortPlanItem.setFactualSlot(slot);
				sortPlanItem.setPackName(packName);
				sortPlanItem.setSlotPack(slotPack);
				sortPlanItem.setNextStaCode(nextStaCode);

				// With requested Code3 "X1", a row with Code3 "X1" goes to the full-key group, a
				// row with "0" goes to the part-key group, and a row with "Y2" is dropped.
				if(dbCode3.length() > 0 && (dbCode3.equalsIgnoreCase(Code3))){
					// if code3 is the same, higher priority than code3 is empty
					if(!fullKeyList.contains(sortPlanItem) && (!fullKeySlotList.contains(String.valueOf(slot)))){
						fullKeySlotList.add(String.valueOf(slot));
						fullKeyList.add(sortPlanItem);
					}
				} else if(dbCode3.equalsIgnoreCase("")){
					if(!partKeyList.contains(sortPlanItem) && (!partKeySlotList.contains(String.valueOf(slot)))){
						partKeySlotList.add(String.valueOf(slot));
						partKeyList.add(sortPlanItem);
					}
				}
			}
			
			// Full-key matches take precedence; part-key items are appended only when no row
			// matched Code3.
			if(fullKeyList.size() > 0){
				for(int i = 0; i < fullKeyList.size(); i ++){
					sortInfo.getSortPlanList().add(fullKeyList.get(i));
				}
			} else {
				if(partKeyList.size() > 0){
					for(int i = 0; i < partKeyList.size(); i ++){
						sortInfo.getSortPlanList().add(partKeyList.get(i));
					}
				}
			}
		} catch (Exception ex) {
			// The exception is logged and swallowed, so the return value is whatever isFindPlan
			// held before the failure.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort plan arrival : " + ex.getMessage(), 2));
		}
		return isFindPlan;
    }	

    /**
     * Fallback that appends every row for Code1 whose Code2 is at most one character long, keeping
     * one item per slot. It returns true once any row is read.
     */
    private boolean getSortPlanByCode1(String Code1, DbOperator dbOperator, SortInfo sortInfo){
    	boolean isFindPlan  = false;
		// In SQL, LENGTH of a NULL Code2 is NULL, so rows with a NULL Code2 are not selected;
		// empty or one-character values such as "0" are.
		String strSql = "SELECT * from tt_sto_plan_arrival where Code1=?  and LENGTH(Code2)<=1";
		try {
			dbOperator.prepareStatement(strSql);
			dbOperator.setString(1, Code1);
			ResultSet rs = dbOperator.executeQuery();
			List<SortPlanItem> fullKeyList = new LinkedList<SortPlanItem>();
			List<String> fullKeySlotList = new LinkedList<String>();
			while(rs.next()){
				isFindPlan = true;
				SortPlanItem sortPlanItem = new SortPlanItem();
				
				int slot = rs.getInt("slotId");
				String packName = rs.getString("orgName");
				int slotPack = rs.getInt("isSlotPack");
				String nextStaCode = rs.getString("nextStacode");
				
				sortPlanItem.setFactualSlot(slot);
				sortPlanItem.setPackName(packName);
				sortPlanItem.setSlotPack(slotPack);
				sortPlanItem.setNextStaCode(nextStaCode);

 				// Keeps the first row read for each slot id.
 				if(!fullKeyList.contains(sortPlanItem) && (!fullKeySlotList.contains(String.valueOf(slot)))){
					fullKeySlotList.add(String.valueOf(slot));
					fullKeyList.add(sortPlanItem);
				}
			}
			
			if(fullKeyList.size() > 0){
				for(int i = 0; i < fullKeyList.size(); i ++){
					sortInfo.getSortPlanList().add(fullKeyList.get(i));
				}
			} 
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort plan arrival getSortPlanByCode1 : " + ex.getMessage(), 2));
		}
		return isFindPlan;
    }	
}
