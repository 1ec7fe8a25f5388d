/*
 * Reads the lowest-id box record for a slot whose batchFlag is 0 and copies its columns into the
 * BoxInfo held by that SlotInfo. The slot id from the SlotInfo is the query parameter and the
 * result lands in the same object, so the caller reads it back through slotInfo.getBoxInfo().
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;

public class FetchBoxInfoCmd implements ICommand{

	public static final String NAME = "FetchBoxInfoCmd";
	private final SlotInfo slotInfo;
	/**
	 * Ordering by ascending id with limit 1 picks the matching row with the smallest id; only rows
	 * with batchFlag 0 qualify.
	 */
	private final String sql = "select * from tt_box_info where slotId=? and batchFlag=0 order by id asc limit 1;";
	
	public FetchBoxInfoCmd(SlotInfo slotInfo) {
		this.slotInfo = slotInfo;
	}
	
	@Override
	public String getName() {
		return FetchBoxInfoCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			dbOperator.setString(1, slotInfo.getSlotId());
			ResultSet boxObj = dbOperator.executeQuery();
			if (boxObj.next()) {
				// The existing BoxInfo is filled in place rather than replaced, so any field not
				// read below keeps its previous value.
				BoxInfo boxInfo = slotInfo.getBoxInfo();
				//ID
				int id = boxObj.getInt("id");
				boxInfo.setId(id);
				
				//boxCode
				String boxCode = boxObj.getString("boxCode");
				boxInfo.setBoxCode(boxCode);
				
				//boxType
				String boxType = boxObj.getString("boxType");
				boxInfo.setBoxType(boxType);
				
				//receiveSiteCode
				String recieveSiteCode = boxObj.getString("receiveSiteCode");
				boxInfo.setReceiveSiteCode(recieveSiteCode);
				
				//receiveSiteName
				String receiveSiteName = boxObj.getString("receiveSiteName");
				boxInfo.setReceiveSiteName(receiveSiteName);
				
				//createSiteName
				String createSiteName = boxObj.getString("createSiteName");
				boxInfo.setCreateSiteName(createSiteName);
				
				//categoryText
				String categoryText = boxObj.getString("categoryText");
				boxInfo.setCategoryText(categoryText);
				
				//mixBoxTypeText
				String mixBoxTypeText = boxObj.getString("mixBoxTypeText");
				boxInfo.setMixBoxTypeText(mixBoxTypeText);
				
				//router
				String routers = boxObj.getString("router");
				boxInfo.setRouter(routers);
				
				//routerNum
				String routerNum = boxObj.getString("routerNum");
				boxInfo.setRouterNum(routerNum);
				
				//slotId
				String slotId = boxObj.getString("slotId");
				// slotId and chuteCode are taken from this box row, not from the SlotInfo.
				boxInfo.setSlotId(slotId);
				
				//chuteCode
				String chuteCode = boxObj.getString("chuteCode");
				boxInfo.setChuteCode(chuteCode);
				
				// true only when a row was found and every column was read; no matching row and
				// any exception both return false.
				ret = true;
			}
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
