/*
 * Loads every row of tt_plc_config into PlcInfo objects and stores them in the caller's map, keyed
 * by PLC address. While it does so, it also writes the plate count and the speed into the
 * LuolaiCommonParams singleton. run needs a DbOperator and returns true once it has read at least
 * one row.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.sql.ResultSet;
import java.util.HashMap;

public class FetchPlcConfigCmd implements ICommand {

	private final String sql = "select * from tt_plc_config;";
	
	/**
	 * Holds the same map object the constructor receives, so run fills the caller's map in place
	 * instead of a copy.
	 */
	private final HashMap<String, PlcInfo> stoPlcMap;
	

	@SuppressWarnings("rawtypes")
	public FetchPlcConfigCmd(HashMap plcMap) {
		
		this.stoPlcMap = plcMap;
	}

	@Override
	public String getName() {

		return "FetchPlcConfig";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;
		
		if(!(params instanceof DbOperator)) {
			
			return ret;
		}

		try {
			
			DbOperator dbOperator = (DbOperator) params;
			dbOperator.prepareStatement(sql);

			ResultSet rs = dbOperator.executeQuery();
			
			while(rs.next()) {
				
				String pipLine = rs.getString("pipLine");
				String plcAddr = rs.getString("plcAddr");
				String carFlag = rs.getString("carFlag");
				int slotCanLock = rs.getInt("slotCanLock");
				int minPlatID = rs.getInt("minPlatID");
				int maxPlatID = rs.getInt("maxPlatID");
				int adjustPlatNumber = rs.getInt("adjustPlatNumber");
				int adjustSlotNumber = rs.getInt("adjustSlotNumber");
				int platNum = rs.getInt("platNum");
				// This is set again on every row, so with several rows the singleton keeps the
				// last row's platNum.
				LuolaiCommonParams.getInstance().setEachLayerPlatNums(platNum);
				
				PlcInfo plcInfo = new PlcInfo();
				
				plcInfo.setPipLine(pipLine);
				plcInfo.setPlcAddr(plcAddr);
				// The stored car flag is pipLine joined to carFlag, e.g. pipLine "A" and carFlag
				// "1" give "A1".
				plcInfo.setCarFlag(pipLine+carFlag);
				plcInfo.setMinPlatID(minPlatID);
				plcInfo.setMaxPlatID(maxPlatID);
				plcInfo.setSlotCanLock(slotCanLock);
				plcInfo.setAdjustPlatNumber(adjustPlatNumber);
				plcInfo.setAdjustSlotNumber(adjustSlotNumber);
				
				// The first row for a given plcAddr wins. A later row with the same address builds
				// a PlcInfo, and its layer below, that never reaches the map.
				if(!stoPlcMap.containsKey(plcAddr)) {
					
					stoPlcMap.put(plcAddr, plcInfo);
				}
				
				float speed = rs.getFloat("speed");
				int layer = rs.getInt("layer");
				
				plcInfo.setLayer(layer);
				
				// speeds below 1.0 fall back to the default of 2.0
				if(speed<1.0f) {
					
					speed = 2.0f;
				}
				
				// Each row overwrites the global speed, so the last row read decides it.
				LuolaiCommonParams.getInstance().setSpeed(speed);
				
				// An empty table leaves ret false.
				ret = true;
			}
		}
		
		catch(Exception ex) {
			
			// No logging here. Entries already put into the map before the failure stay there even
			// though run returns false.
			ret = false;
		}
		
		return ret;
	}
}
