/*
 * Ties the PacketOffDws key to the table tt_dws_packet_off through one lazily created DAO, with an
 * empty keyword-column array and one order column.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoPacketOffDws extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_dws_packet_off";
	/**
	 * Holds recordTime, not recordDate as in DaoPacketOff, even though the constant has the same
	 * name; GetOrderColumn returns it.
	 */
	public final static String COLUMN_RECORD_DATE = "recordTime";

	private static DaoPacketOffDws instance = null;

	public static DaoPacketOffDws GetInstance() {
		if (instance == null) {
			instance = new DaoPacketOffDws();
		}
		return instance;
	}

	@Override
	public String GetDataBaseName() {
		return DATABASE_TABLE_NAME;
	}

	@Override
	public String[] GetKeywordsColumn() {
		return new String[0];
	}

	@Override
	public String[] GetOrderColumn() {
		return new String[] {COLUMN_RECORD_DATE};
	}
}
