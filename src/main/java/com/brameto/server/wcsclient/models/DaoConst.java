/*
 * A lazily created singleton for tt_const. It answers with the table name and leaves both the
 * keyword and the order columns null, so anything beyond these three answers is inherited from
 * DaoBaseClass.
 */
package com.brameto.server.wcsclient.models;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

/**
 * DAO for tt_const: constants, among them the system modules (type_code 1001) seeded by BasePermissionManager.
 */
public class DaoConst extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_const";

	private static DaoConst instance = null;

	public static DaoConst GetInstance() {
		if (instance == null) {
			instance = new DaoConst();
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
