/*
 * Loads the sort pattern for one custom value from tt_pattern and stores it in the STOCommonParams
 * singleton. run expects a DbOperator and returns true when at least one row matches.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.sql.ResultSet;

/**
 * get sort pattern from tt_pattern
 * 
 */
public class STOPatternCmd implements ICommand {

	private final String custom;
	String sql = "SELECT * from tt_pattern where custom=?;";

	public STOPatternCmd(String custom) {

		this.custom = custom;
	}

	@Override
	public String getName() {
		return "STOPattern";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try {
			DbOperator dbOperator = (DbOperator) params;
			dbOperator.prepareStatement(sql);
			dbOperator.setString(1, custom);

			ResultSet rs = dbOperator.executeQuery();
			// Every matching row is visited, so when several rows have a pattern longer than 10
			// characters the last one read overwrites the earlier ones. A matching row with a
			// shorter pattern still makes run return true but leaves the stored pattern unchanged.
			while (rs.next()) {
				String pattern = rs.getString("pattern");
				if (pattern.length() > 10) {
					STOCommonParams.getInstance().setStoPattern(pattern);
				}
				ret = true;
			}
		} catch (Exception ex) {

			ret = false;
		}
		return ret;
	}
}
