/*
 * Fetches the lowest-id packet-off record that still awaits upload, has fewer upload attempts than
 * the SorterParams limit and has errorCodeSVR 0, and copies its columns into the caller's
 * SortInfo. The row id becomes the sort result id, and several numeric columns are turned into
 * strings on the way in.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchPacketOffCmd implements ICommand{

	public static final String NAME = "FetchPacketOffCmd";
	protected static final Logger logger =
	        Logger.getLogger(FetchPacketOffCmd.class);
	private final SortInfo sortInfo;
	/**
	 * With a limit of 3, a row whose uploadNum is 2 is selected and one whose uploadNum is 3 is
	 * not; rows with a non-zero errorCodeSVR are never picked here.
	 */
	private final String sql = "select * from tt_packet_off_info where uploadFlag=0 and uploadNum<? and errorCodeSVR = 0 order by id asc limit 1;";
	
	public FetchPacketOffCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}
	
	@Override
	public String getName() {
		return FetchPacketOffCmd.NAME;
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
				//sortResultId
				int sortResultId = rs.getInt("id");
				sortInfo.setSortResultId(sortResultId);
				//barcode
				String barcode = rs.getString("barcode");
				sortInfo.setBarcode(barcode);
				//droppedSlotId
				int droppedSlot = rs.getInt("droppedSlot");
				sortInfo.setDroppedSlotId(droppedSlot);
				//boxCode
				String boxCode = rs.getString("boxCode");
				sortInfo.setBoxCode(boxCode);
				//packetOffTime
				String packOffTime = rs.getString("packetOffTime");
				sortInfo.setTimePacketOff(packOffTime);
				//turnNumber
				int turnNumber = rs.getInt("turnNumber");
				// turnNumber, carId, platId, layer and sortSource are read as int and stored as
				// decimal strings, so a SQL NULL in any of them becomes "0".
				sortInfo.setTurnNumber(String.valueOf(turnNumber));
				//carID
				int carID = rs.getInt("carId");
				sortInfo.setCarId(String.valueOf(carID));
				//platID
				int platID = rs.getInt("platId");
				sortInfo.setPlatId(String.valueOf(platID));
				//layer
				int layer = rs.getInt("layer");
				sortInfo.setLayer(String.valueOf(layer));
				//complementCode
				String complementCode = rs.getString("complementCode");
				sortInfo.setComplementCode(complementCode);
				//sortSource
				int sortSource = rs.getInt("sortSource");
				sortInfo.setSortSource(String.valueOf(sortSource));
				//errorCodeSVR
				int errorCodeSVR = rs.getInt("errorCodeSVR");
				sortInfo.setErrorCodeSVR(errorCodeSVR);
				//depId
				String depID = rs.getString("depId");
				sortInfo.setDepId(depID);
				//uploadNum
				int uploadNum = rs.getInt("uploadNum");
				sortInfo.setUploadNum(uploadNum);
			}
			// Success is reported even when no row matched, in which case SortInfo keeps its
			// earlier values; only a wrong parameter or an exception yields false.
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
