/*
 * Resolves departure slots from tt_sto_plan_departure by Code1. It prefers rows whose stored Code2
 * equals the requested one and falls back to rows with no Code2. The chosen items are appended to
 * the SortInfo's plan list, and every slot in that list is then copied into its slots list. Unlike
 * the arrival lookup, no code is upper-cased and there is no further fallback. A missing or empty
 * Code1 returns false before any query is run.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortPlanItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOSortPlanDNewCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(STOSortPlanDNewCmd.class);
	
	private final SortInfo sortInfo;
	
	public STOSortPlanDNewCmd(SortInfo sortInfo){
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOSortPlanDNew";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if(!(params instanceof DbOperator)) return ret;
		
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			String Code1 = dataObj.optString("Code1", null);
			String Code2 = dataObj.optString("Code2", null);
			
			// without Code1 there is no plan to look up
			if(Code1 == null || Code1.equalsIgnoreCase("")){
				return ret;
			}
			if(Code2 == null || Code2.equalsIgnoreCase("")){
				// A missing Code2 becomes "0". A stored "0" is normalized to "", and a full-key
				// match needs a non-empty stored Code2, so a request without Code2 can only
				// receive part-key rows.
				Code2 = "0";
			}
			
			boolean findSlot = false;
			DbOperator dbOperator = (DbOperator)params;
			findSlot = getSortPlan(Code1, Code2, dbOperator, sortInfo);
			// Only Code1 is logged, not Code2.
			if(!findSlot)
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "can't find any sort plan code1=" + Code1, 2));
			
			// As on the arrival side, ret reflects every item in sortInfo's plan list, including
			// any that were there before this call.
			for (int i = 0; i < sortInfo.getSortPlanList().size(); i++) {
				ret = true;
				SortPlanItem sortPlan = sortInfo.getSortPlanList().get(i);
				sortInfo.getSlotsList().add(sortPlan.getFactualSlot());
			}
		} catch(Exception ex){
			ret = false;
		}
		return ret;
	}

	
    /**
     * Reads every row for Code1 and appends either the Code2-matching group or, if that group is
     * empty, the group with no Code2. It returns true once any row has been read, even if none was
     * appended.
     */
    private boolean getSortPlan(String Code1, String Code2, DbOperator dbOperator, SortInfo sortInfo){
    	boolean isFindPlan  = false;
		String strSql = "SELECT * from tt_sto_plan_departure where Code1=?";
		try {
			dbOperator.prepareStatement(strSql);
			dbOperator.setString(1, Code1);
			ResultSet rs = dbOperator.executeQuery();
			List<SortPlanItem> fullKeyList = new LinkedList<SortPlanItem>();
			List<SortPlanItem> partKeyList = new LinkedList<SortPlanItem>();
			List<String> partKeySlotList = new LinkedList<String>();
			List<String> fullKeySlotList = new LinkedList<String>();
			while(rs.next()){
				isFindPlan = true;
				SortPlanItem sortPlanItem = new SortPlanItem();
				
				int slot = rs.getInt("slotId");
				// The pack name comes from nextstaname, and slotPack is fixed at 1 for every
				// departure item.
				String packName = rs.getString("nextstaname");
				int slotPack = 1;
				String nextStaCode = rs.getString("nextstacode");
				String dbCode2 = "";
				try{
					// findColumn throws SQLException when the column does not exist. The exception
					// is caught, so dbCode2 stays "" and every row then falls into the part-key
					// group.
					if(rs.findColumn("Code2")>0){
						dbCode2 = rs.getString("Code2");
						if(dbCode2 == null || dbCode2.equalsIgnoreCase("") || dbCode2.equalsIgnoreCase("0")){
							dbCode2 = "";
						}
					}
				}
				catch(SQLException ex1){}
				
				sortPlanItem.setFactualSlot(slot);
				sortPlanItem.setPackName(packName);
				sortPlanItem.setSlotPack(slotPack);
				sortPlanItem.setNextStaCode(nextStaCode);

				// With requested Code2 "K9", a row with Code2 "K9" goes to the full-key group, a
				// row with null, "" or "0" goes to the part-key group, and a row with "M2" is
				// dropped.
				if(dbCode2.length() > 0 && dbCode2.equalsIgnoreCase(Code2)){
					// Keeps one item per slot id in each group; the first row read for a slot
					// wins.
					if(!fullKeyList.contains(sortPlanItem) && (!fullKeySlotList.contains(String.valueOf(slot)))){
						fullKeySlotList.add(String.valueOf(slot));
						fullKeyList.add(sortPlanItem);
					}
				} else if(dbCode2.equalsIgnoreCase("")){
					if(!partKeyList.contains(sortPlanItem) && (!partKeySlotList.contains(String.valueOf(slot)))){
						partKeySlotList.add(String.valueOf(slot));
						partKeyList.add(sortPlanItem);
					}
				}
			}
			
			// Matches on Code2 take precedence over rows with no Code2.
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
			// The exception is logged and swallowed; the return value is isFindPlan as it stood
			// when the exception occurred.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort plan departure : " + ex.getMessage(), 2));
		}
		return isFindPlan;
    }	
}
