/*
 * Ties the LpnSlot key in DatabaseManager to the table tt_lpn_slot, through one DAO object that
 * GetInstance creates on its first call and reuses afterwards.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoLpnSlot extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_lpn_slot";

	private static DaoLpnSlot instance = null;

	public static DaoLpnSlot GetInstance() {
		if (instance == null) {
			instance = new DaoLpnSlot();
		}
		return instance;
	}

	@Override
	public String GetDataBaseName() {
		return DATABASE_TABLE_NAME;
	}

	@Override
	public String[] GetKeywordsColumn() {
		// An empty array, unlike the null that DaoOrders and several other DAOs return here.
		return new String[0];
	}

	@Override
	public String[] GetOrderColumn() {
		return null;
	}
}
