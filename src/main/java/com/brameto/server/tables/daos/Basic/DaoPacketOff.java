/*
 * Ties the PacketOff key to the table tt_packet_off through one lazily created DAO whose order
 * columns name recordDate and whose keyword columns are null.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoPacketOff extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_packet_off";
	public final static String COLUMN_RECORD_DATE = "recordDate";

	private static DaoPacketOff instance = null;

	public static DaoPacketOff GetInstance() {
		if (instance == null) {
			instance = new DaoPacketOff();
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
		// A fresh one-element array on each call, built from COLUMN_RECORD_DATE.
		return new String[] {COLUMN_RECORD_DATE};
	}
}
