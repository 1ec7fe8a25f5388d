/*
 * Picks the lowest-id slot-pack row not yet uploaded whose upload count is below the configured
 * limit, and copies its columns into the given BoxInfo. The limit is read from the SorterParams
 * singleton on each run and bound as the only query parameter.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.BoxInfo;

import java.sql.ResultSet;

public class FetchBoxPackCmd implements ICommand{

	public static final String NAME = "FetchBoxPackCmd";
	private final BoxInfo boxInfo;
	/**
	 * Rows qualify only while uploadFlag is 0 and uploadNum is under the limit; with a limit of 3,
	 * a row already tried 3 times is skipped.
	 */
	private final String sql = "select id,boxCode,uploadNum,mailCount,slotId,boxType,receiveSiteCode,createTime from tt_slot_pack_info where uploadFlag=0 and uploadNum<? order by id asc limit 1;";
	
	public FetchBoxPackCmd(BoxInfo boxInfo) {
		this.boxInfo = boxInfo;
	}
	
	@Override
	public String getName() {
		return FetchBoxPackCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try
		{
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			dbOperator.setInt(1, SorterParams.getInstance().getUploadNum());
			ResultSet rs = dbOperator.executeQuery();
			if (rs.next()) {
				//Id
				int id = rs.getInt("id");
				boxInfo.setId(id);
				
				//boxCode
				String boxCode = rs.getString("boxCode");
				boxInfo.setBoxCode(boxCode);
				
				//uploadNum
				int uploadNum = rs.getInt("uploadNum");
				boxInfo.setUploadNum(uploadNum);
				
				//mailCount
				int count = rs.getInt("mailCount");
				boxInfo.setMailCount(count);
				
				//chuteCode
				String chuteCode = rs.getString("slotId");
				boxInfo.setChuteCode(chuteCode);
				
				//boxType
				String boxType = rs.getString("boxType");
				boxInfo.setBoxType(boxType);
				
				//receiveSiteCode
				String receiveSiteCode = rs.getString("receiveSiteCode");
				boxInfo.setReceiveSiteCode(receiveSiteCode);
				
				//createTime
				String createTime = rs.getString("createTime");
				boxInfo.setCreateTime(createTime);
			}
			// true is returned whether or not a row matched, so the return value alone does not
			// show that a row was found; with no match BoxInfo keeps its earlier values.
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
