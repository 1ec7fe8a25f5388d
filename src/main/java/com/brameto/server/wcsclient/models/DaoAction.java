/*
 * A lazily created singleton whose only table-specific answers are the tt_action table name and
 * null keyword and order columns. Everything else is inherited from DaoBaseClass.
 */
package com.brameto.server.wcsclient.models;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

/**
 * DAO for tt_action: permission actions (buttons), seeded by BasePermissionManager.
 */
public class DaoAction extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_action";

	private static DaoAction instance = null;

	public static DaoAction GetInstance() {
		if (instance == null) {
			instance = new DaoAction();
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
