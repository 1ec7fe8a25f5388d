/*
 * Holds the settings of one named database pool and, after Init(), the pool and helper built on
 * them. fromFile maps the type name to a DatabaseType, and then init copies each setting from a
 * type-specific params object read from the config file. Init must run after that, because the
 * DbPool is built from these settings. getHelper returns null until Init, and it stays null for
 * Oracle and SQL Server pools.
 */
package com.brameto.common.common.database.factory;

import com.brameto.common.common.database.helper.IDatabaseHelper;
import com.brameto.common.common.database.helper.MysqlDatabaseHelper;
import com.brameto.common.common.database.type.DatabaseType;
import com.brameto.common.database.DatabaseParamsBase;
import com.brameto.common.database.MysqlPoolParams;
import com.brameto.common.database.OraclePoolParams;
import com.brameto.common.database.SqlserverPoolParams;

/**
 * Settings of one named database pool, and after Init() the pool and its helper.
 */
public class DatabaseParams extends DatabaseParamsBase {
	private final String key;
	private final DatabaseType type;
	private DbPool pool;
	private IDatabaseHelper helper;

	public DatabaseParams(String key, DatabaseType type) {
		this.key = key;
		this.type = type;
	}

	/**
	 * Reads the settings of the given type ("mysql", "oracle", "sqlserver") from a config file.
	 */
	public static DatabaseParams fromFile(String type, String configFilePath) {
		// Any other type, null included, falls back to MySQL: "Oracle" gives Oracle, "postgres"
		// gives Mysql.
		DatabaseType dbType = "oracle".equalsIgnoreCase(type) ? DatabaseType.Oracle
				: "sqlserver".equalsIgnoreCase(type) ? DatabaseType.Sqlserver : DatabaseType.Mysql;
		// The raw type string, not the mapped enum, becomes the key.
		DatabaseParams params = new DatabaseParams(type, dbType);
		params.init(configFilePath);
		return params;
	}

	@Override
	public void init(String configFilePath) {
		DatabaseParamsBase read = type == DatabaseType.Oracle ? new OraclePoolParams()
				: type == DatabaseType.Sqlserver ? new SqlserverPoolParams() : new MysqlPoolParams();
		read.init(configFilePath);
		setAlias(read.getAlias());
		setAliasPrefix(read.getAliasPrefix());
		setDatabaseAddress(read.getDatabaseAddress());
		setDatabaseHost(read.getDatabaseHost());
		setDatabaseName(read.getDatabaseName());
		setDatabasePassword(read.getDatabasePassword());
		setDatabasePort(read.getDatabasePort());
		setDatabaseSid(read.getDatabaseSid());
		setDatabaseUser(read.getDatabaseUser());
		setHouseKeepingTestSql(read.getHouseKeepingTestSql());
		setJdbcDriver(read.getJdbcDriver());
		setJdbcURL(read.getJdbcURL());
	}

	public String getKey() {
		return key;
	}

	public DatabaseType getType() {
		return type;
	}

	public IDatabaseHelper getHelper() {
		return helper;
	}

	/**
	 * Opens the pool; a MySQL pool also gets its helper.
	 */
	public void Init() {
		pool = new DbPool(this);
		pool.init(false);
		if (type == DatabaseType.Mysql) {
			helper = new MysqlDatabaseHelper(this, pool);
		}
	}

	public void ShutDown() {
		// If Init was never called, the pool is null and ShutDown does nothing.
		if (pool != null) {
			pool.shutdown();
		}
	}
}
