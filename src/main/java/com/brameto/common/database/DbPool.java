package com.brameto.common.database;

import com.brameto.common.CommonParam;
import com.brameto.common.common.database.factory.DatabaseParams;

/**
 * The Proxool pool of one database described in etc/&lt;configFile&gt;; type is "mysql", "oracle" or
 * "sqlserver".
 */
public class DbPool extends com.brameto.common.common.database.factory.DbPool {
	public DbPool(String configFile, String type) {
		super(DatabaseParams.fromFile(type, "etc" + CommonParam.PATH_SEP + configFile));
	}
}
