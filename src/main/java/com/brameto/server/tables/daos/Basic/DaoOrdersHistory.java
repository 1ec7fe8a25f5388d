/*
 * Ties the OrdersHistory key to tt_orders_history, a table separate from tt_orders, through one
 * DAO that GetInstance creates on first call; both column lists are returned as null.
 */
package com.brameto.server.tables.daos.Basic;

import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

public class DaoOrdersHistory extends DaoBaseClass implements IDaoBaseClass {
	public final static String DATABASE_TABLE_NAME = "tt_orders_history";

	private static DaoOrdersHistory instance = null;

	public static DaoOrdersHistory GetInstance() {
		if (instance == null) {
			instance = new DaoOrdersHistory();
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
