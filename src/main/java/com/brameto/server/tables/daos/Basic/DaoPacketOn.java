/*
 * Ties the PacketOn key to the table tt_packet_on through one lazily created DAO; both column
 * lists come back null, unlike DaoPacketOff, whose order list holds its recordDate column.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoPacketOn extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_packet_on";
	public final static String COLUMN_RECORD_DATE = "recordDate";

	private static DaoPacketOn instance = null;

	public static DaoPacketOn GetInstance() {
		if (instance == null) {
			instance = new DaoPacketOn();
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
