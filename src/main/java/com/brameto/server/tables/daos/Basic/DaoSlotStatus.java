/*
 * Ties the SlotStatus key, under the Data menu group, to tt_slot_status through one DAO that
 * GetInstance builds on first call and reuses.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoSlotStatus extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_slot_status";

	private static DaoSlotStatus instance = null;

	public static DaoSlotStatus GetInstance() {
		if (instance == null) {
			instance = new DaoSlotStatus();
		}
		return instance;
	}

	@Override
	public String GetDataBaseName() {
		return DATABASE_TABLE_NAME;
	}

	@Override
	public String[] GetKeywordsColumn() {
		// Returns a new empty array per call, while GetOrderColumn returns null.
		return new String[0];
	}

	@Override
	public String[] GetOrderColumn() {
		return null;
	}
}
