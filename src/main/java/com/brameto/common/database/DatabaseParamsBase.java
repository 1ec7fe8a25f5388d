/*
 * Holds the connection settings for a database pool and parses the XML configuration files they
 * come from. Each subclass implements init to read one element of the file through
 * getXmlDocFromFile. It fills the protected fields through the setters and then derives the JDBC
 * driver class and URL from them. The constructor sets every string field to an empty value, the
 * prefix to a fixed value and the port to 3306, so getters return these defaults for any field an
 * init does not reach.
 */
package com.brameto.common.database;

import java.io.File;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class DatabaseParamsBase {
	public static final String FATAL_SQL_EXCEPTION = "Fatal error";

    public static final long HOUSE_KEPPING_SLEEP_TIME = 5000L;

    public static final long MAX_ACTIVE_TIMEA = 60000L;

    public static final int MAX_CONNECTION_COUNT = 500;

    public static final long MAX_CONNECTION_LIVE_TIME = 18000000L;

    public static final int MIN_CONNECTION_COUNT = 10;

    public static final long OVERLOAD_WITHOUT_REFUSAL_LIFE_TIME = 50000L;

    public static final int PROTOTYPE_COUNT = 10;

    public static final int RECENTLY_STARTED_THREHOLD = 40000;

    public static final int SIMULTANEOUS_BUILD_THROTTLE = 30;

    public static final boolean TRACE = false;

    public static final boolean VERBOSE = false;

 	/**
 	 * Unique pool name; the subclasses set it to aliasPrefix followed by a random UUID.
 	 */
 	protected String alias;

 	protected String aliasPrefix;

 	protected String databaseAddress;

 	protected String databaseHost;

 	protected String databaseName;

 	protected String databasePassword;

 	/**
 	 * Defaults to 3306; the MySQL and SQL Server inits put it in the URL, the Oracle init only in
 	 * thin mode.
 	 */
 	protected int databasePort;

 	protected String databaseSid;

 	protected String databaseUser;

 	protected String houseKeepingTestSql;

 	protected String jdbcDriver;

 	/**
 	 * Built by each subclass's init from the other fields; stays empty if init fails before
 	 * reaching it.
 	 */
 	protected String jdbcURL;

	public DatabaseParamsBase() {
		this.alias = "";
		this.aliasPrefix = "simba-database-";
		this.databaseAddress = "";
		this.databaseHost = "";
		this.databaseName = "";
		this.databasePassword = "";
		this.databasePort = 3306;
		this.databaseSid = "";
		this.databaseUser = "";
		this.houseKeepingTestSql = "";
		this.jdbcDriver = "";
		this.jdbcURL = "";
	}

	public String getAlias() {
		return this.alias;
	}

	public String getAliasPrefix() {
		return this.aliasPrefix;
	}

	public String getDatabaseAddress() {
		return this.databaseAddress;
	}

	public String getDatabaseHost() {
		return this.databaseHost;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	public String getDatabasePassword() {
		return this.databasePassword;
	}

	public int getDatabasePort() {
		return this.databasePort;
	}

	public String getDatabaseSid() {
		return this.databaseSid;
	}

	public String getDatabaseUser() {
		return this.databaseUser;
	}

	/**
	 * Always returns the shared constant (5000); no field or setter can change it.
	 */
	public long getHouseKeepingSleepTime() {
		return DatabaseParamsBase.HOUSE_KEPPING_SLEEP_TIME;
	}

	public String getHouseKeepingTestSql() {
		return this.houseKeepingTestSql;
	}

	public String getJdbcDriver() {
		return this.jdbcDriver;
	}

	public String getJdbcURL() {
		return this.jdbcURL;
	}

	public abstract void init(String configFilePath);

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAliasPrefix(String aliasPrefix) {
		this.aliasPrefix = aliasPrefix;
	}

	public void setDatabaseAddress(String databaseAddress) {
		this.databaseAddress = databaseAddress;
	}

	public void setDatabaseHost(String databaseHost) {
		this.databaseHost = databaseHost;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public void setDatabasePassword(String databasePassword) {
		this.databasePassword = databasePassword;
	}

	public void setDatabasePort(int databasePort) {
		this.databasePort = databasePort;
	}

	public void setDatabaseSid(String _databaseSid) {
		this.databaseSid = _databaseSid;
	}

	public void setDatabaseUser(String databaseUser) {
		this.databaseUser = databaseUser;
	}

	public void setHouseKeepingTestSql(String houseKeepingTestSql) {
		this.houseKeepingTestSql = houseKeepingTestSql;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	/**
	 * Parses fp with a SAX builder backed by the named SAX2 driver class. Any parse or I/O failure
	 * leaves xmlDoc null, so the exception is rethrown unchanged to the caller; the subclass inits
	 * catch and log it.
	 */
	protected Document getXmlDocFromFile(File fp) throws Exception {
		Document xmlDoc = null;
		try {
			try {
				SAXBuilder builder = null;
				String driver = "org.apache.crimson.parser.XMLReaderImpl";
				// The false argument turns DTD validation off.
				builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));
				// external entities resolve to nothing
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xmlDoc = builder.build(fp);
			} catch (Exception ex) {
				if (xmlDoc == null) {
					throw ex;
				}
			}
			return xmlDoc;
		} catch (Throwable e) {
			throw e;
		}

	}
}
