/*
 * Loads each screen config row into a ScreenInfo with its id and IP and puts it into the caller's
 * concurrent map, keyed by screen id.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.ScreenInfo;

import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

public class FetchScreenInfoCmd implements ICommand{

	public static final String NAME = "FetchScreenInfoCmd";
	/**
	 * The map created here is replaced by the constructor argument, so the caller's map is the one
	 * filled.
	 */
	private ConcurrentHashMap<String, ScreenInfo> screenInfos = new ConcurrentHashMap<String, ScreenInfo>();
	private final String sql = "select * from tt_screen_config;";
	
	public FetchScreenInfoCmd(ConcurrentHashMap<String, ScreenInfo> screenInfos) {
		this.screenInfos = screenInfos;
	}
	
	@Override
	public String getName() {
		return FetchScreenInfoCmd.NAME;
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
			while (rs.next()) {
				String screenId = rs.getString("screenID");
				String screenIp = rs.getString("IP");
				ScreenInfo screen = new ScreenInfo();
				screen.setScreenId(screenId);
				screen.setScreenIp(screenIp);
				// A repeated screenID overwrites the earlier entry, so the last row read wins;
				// entries with other ids are kept, and a null screenID makes put throw, which ends
				// the run with false.
				screenInfos.put(screenId, screen);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
