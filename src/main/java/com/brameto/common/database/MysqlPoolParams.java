/*
 * Loads MySQL pool settings from the Mysql element of an XML configuration file and builds the
 * matching JDBC URL. Each child element read below must exist. If one is missing, getChild returns
 * null and the getText call throws. The exception is only logged, so fields set before that point
 * keep their new values and the rest keep the base class defaults.
 */
package com.brameto.common.database;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.io.File;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class MysqlPoolParams extends DatabaseParamsBase {
	private static final Logger logger = Logger.getLogger(MysqlPoolParams.class);

	public MysqlPoolParams() {
		super();
	}

	@Override
	public void init(String configFilePath) {
		try {
			Document rootDoc = getXmlDocFromFile(new File(configFilePath));
			Element root = rootDoc.getRootElement();
			Element rootElement = root.getChild("Mysql");
			String aliasPrefix = rootElement.getChild("alias-prefix").getText();
			setAliasPrefix(aliasPrefix);
			String databaseAddress = rootElement.getChild("database-address").getText();
			setDatabaseAddress(databaseAddress);
			String databaseHost = rootElement.getChild("database-host").getText();
			setDatabaseHost(databaseHost);
			String databaseName = rootElement.getChild("database-name").getText();
			setDatabaseName(databaseName);
			String databasePassword = rootElement.getChild("database-password").getText();
			setDatabasePassword(databasePassword);
			String databaseHouseKeepingSql = rootElement.getChild("database-house-keeping").getText();
			setHouseKeepingTestSql(databaseHouseKeepingSql);
			// A non-numeric port throws NumberFormatException here, which is also caught and
			// logged.
			int databasePort = Integer.parseInt(rootElement.getChild("database-port").getText());
			setDatabasePort(databasePort);
			String databaseUser = rootElement.getChild("database-user").getText();
			setDatabaseUser(databaseUser);

			String alias = getAliasPrefix() + UUID.randomUUID().toString();
			setAlias(alias);
			setJdbcDriver("com.mysql.jdbc.Driver");

			// The port read above is appended unless the host value already carries one.
			String jdbcHost = this.getDatabaseHost();
			if (jdbcHost.indexOf(':') < 0) {
				jdbcHost = jdbcHost + ":" + databasePort;
			}
			// The query string adds reconnection, UTF-8 encoding, and 5000 ms connect and socket
			// timeouts.
			setJdbcURL("jdbc:mysql://" + jdbcHost + "/" + this.getDatabaseName()
					+ "?autoReconnect=true&useUnicode=true&characterEncoding=utf-8&connectTimeout=5000&socketTimeout=5000");

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Init MySQL Parameters Error -- Exception : " + ex, 2));
		}
	}

}
