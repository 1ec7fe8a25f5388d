/*
 * Loads SQL Server pool settings from the Sqlserver element of an XML configuration file and
 * builds the JDBC URL from host, port and database name. Each child element read must exist and
 * the port must be numeric. Otherwise the exception is only logged, and later fields keep the base
 * class defaults.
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

public class SqlserverPoolParams extends DatabaseParamsBase {
	private static final Logger logger = Logger.getLogger(SqlserverPoolParams.class);

	public SqlserverPoolParams() {
		super();
	}

	@Override
	public void init(String configFilePath) {
		try {
			Document rootDoc = getXmlDocFromFile(new File(configFilePath));
			Element root = rootDoc.getRootElement();
			Element rootElement = root.getChild("Sqlserver");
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
			int databasePort = Integer.parseInt(rootElement.getChild("database-port").getText());
			setDatabasePort(databasePort);
			String databaseUser = rootElement.getChild("database-user").getText();
			setDatabaseUser(databaseUser);

			// Each init call produces a new alias, because the UUID is random.
			String alias = getAliasPrefix() + UUID.randomUUID().toString();
			setAlias(alias);
			setJdbcDriver("com.microsoft.sqlserver.jdbc.SQLServerDriver");

			this.setJdbcURL("jdbc:sqlserver://" + this.getDatabaseHost() + ":"
					+ databasePort + ";DatabaseName=" + this.getDatabaseName() + "");
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Init jdbc:sqlserver Parameters Error -- Exception : " + ex, 2));
		}
	}

}
