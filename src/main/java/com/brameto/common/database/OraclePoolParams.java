/*
 * Loads Oracle pool settings from the Oracle element of an XML configuration file and builds a
 * JDBC URL whose form depends on the element's mode attribute. A missing element or attribute, or
 * a non-numeric port, throws an exception. That exception is only logged, which leaves the object
 * partly filled.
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

public class OraclePoolParams extends DatabaseParamsBase {
	private static final Logger logger = Logger.getLogger(OraclePoolParams.class);

	public OraclePoolParams() {
		super();
	}

	@Override
	public void init(String configFilePath) {
		try {
			Document rootDoc = getXmlDocFromFile(new File(configFilePath));
			Element root = rootDoc.getRootElement();
			Element rootElement = root.getChild("Oracle");
			String mode = rootElement.getAttribute("mode").getValue();
			String jdbcURL = "";

			String aliasPrefix = rootElement.getChild("alias-prefix").getText();
			this.setAliasPrefix(aliasPrefix);

			String databaseUser = rootElement.getChild("database-user").getText();
			this.setDatabaseUser(databaseUser);
			String databasePassword = rootElement.getChild("database-password").getText();
			this.setDatabasePassword(databasePassword);
			String databaseHouseKeepingSql = rootElement.getChild("database-house-keeping").getText();
			this.setHouseKeepingTestSql(databaseHouseKeepingSql);

			// The alias is set before the mode branch, so it exists even when the mode-specific
			// part fails.
			String alias = this.getAliasPrefix() + UUID.randomUUID().toString();
			this.setAlias(alias);

			// Mode matching ignores case; a mode other than thin or oci sets no host, port or SID
			// and leaves the URL empty.
			if (mode.equalsIgnoreCase("thin")) {
				Element thinMessage = rootElement.getChild("thin");

				String databaseHost = thinMessage.getChild("database-host").getText();
				this.setDatabaseHost(databaseHost);
				String databasePort = thinMessage.getChild("database-port").getText();
				this.setDatabasePort(Integer.parseInt(databasePort));
				String databaseSid = thinMessage.getChild("database-sid").getText();
				this.setDatabaseSid(databaseSid);
				
				// Example: host dbhost, port 1521 and SID ORCL give
				// jdbc:oracle:thin:@dbhost:1521:ORCL.
				jdbcURL = "jdbc:oracle:thin:@" + databaseHost + ":" + databasePort + ":" + databaseSid;
			} else if (mode.equalsIgnoreCase("oci")) {
				// OCI mode reads only the service name, so host, port and SID keep the base class
				// defaults.
				Element ociElement = rootElement.getChild("oci");

				String serviceName = ociElement.getChild("service-name").getText();
				jdbcURL = "jdbc:oracle:oci8:@" + serviceName;
			}

			this.setJdbcURL(jdbcURL);

			this.setJdbcDriver("oracle.jdbc.driver.OracleDriver");
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Init Oracle Parameters Error -- Exception : " + ex, 2));
		}
	}

}
