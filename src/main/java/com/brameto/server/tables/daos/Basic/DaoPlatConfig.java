/*
 * Ties the PlatConfig key, listed under the Config menu group, to the table tt_plat_config through
 * one DAO object that GetInstance creates on first call; keyword and order columns are both null.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoPlatConfig extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_plat_config";

	private static DaoPlatConfig instance = null;

	public static DaoPlatConfig GetInstance() {
		if (instance == null) {
			instance = new DaoPlatConfig();
		}
		return instance;
	}

	@Override
	public String GetDataBaseName() {
		return DATABASE_TABLE_NAME;
	}

	@Override
	public String[] GetKeywordsColumn() {
		return null;
	}

	@Override
	public String[] GetOrderColumn() {
		return null;
	}
}
