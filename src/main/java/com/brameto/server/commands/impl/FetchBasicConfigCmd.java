/*
 * Loads every key/value row of the basic config table into the caller's map, with basicKey as key
 * and basicValue as value.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

import java.sql.ResultSet;
import java.util.HashMap;

public class FetchBasicConfigCmd implements ICommand{

	public static final String NAME = "FetchBasicConfigCmd";
	private final HashMap<String, String> retMap;
	String sql = "select * from tt_basic_config;";
	
	public FetchBasicConfigCmd(HashMap<String, String> resultMap) {
		retMap = resultMap;
	}
	
	@Override
	public String getName() {
		return FetchBasicConfigCmd.NAME;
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
			ResultSet rs = dbOperator.executeQuery();
			// Rows are added with put, so a duplicate basicKey keeps the value of the last row
			// read, and entries already in the map stay unless a row overwrites them.
			while (rs.next()) {
				String key = rs.getString("basicKey");
				String value = rs.getString("basicValue");
				retMap.put(key, value);
			}
			// An empty table still returns true, leaving the map as it was.
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
