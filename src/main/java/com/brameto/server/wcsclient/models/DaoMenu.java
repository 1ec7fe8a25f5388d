/*
 * A lazily created singleton for tt_menu. It gives only the table name, with null for keyword and
 * order columns, and inherits the rest from DaoBaseClass.
 */
package com.brameto.server.wcsclient.models;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

/**
 * DAO for tt_menu: menu items of the client, seeded by BaseMenuManager.
 */
public class DaoMenu extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_menu";

	private static DaoMenu instance = null;

	public static DaoMenu GetInstance() {
		if (instance == null) {
			instance = new DaoMenu();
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
