/*
 * Loads MySQL and Oracle pool settings from one XML file into a map of DatabaseParams, keyed by
 * each entry's database-key. It initializes each pool and picks a current helper, which DbHelper
 * hands out. The singleton is created lazily. Init must run at startup before any helper is
 * requested, and ShutDown runs at exit. Init reads the MySQL entries first and the Oracle entries
 * second, so an Oracle entry with the same key replaces the MySQL one. Errors are logged and not
 * thrown, which can leave the map partly filled and the current helper null.
 */
package com.brameto.common.common.database;

import com.brameto.common.CommonParam;
import com.brameto.common.common.database.factory.DatabaseParams;
import com.brameto.common.common.database.helper.IDatabaseHelper;
import com.brameto.common.common.database.type.DatabaseType;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.XmlTools;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/*******************************************************************************
 * 类说明 : 管理所有数据库连接池对象，目前使用两种连接池： 1、Oracle连接池
 * 
 * 2、MySQL连接池
 ******************************************************************************/

public class DbManager
{
	private final static Logger logger = Logger.getLogger(DbManager.class);

	/**
	 * Built from "etc", the platform path separator and simba-mysql-config.xml, relative to the
	 * working directory; the MySQL and Oracle entries are both read from this one file.
	 */
	private final String configFileName;

	// SQL参数占位符
	public static final String PARAMETER_OCCUPY_PREFIX = "?";
	// 模糊查询的关键字，*更多，_一个
	public static final String KEY_VAGUE_MORE = "*";
	public static final String KEY_VAGUE_ONE = "_";

	// 所有数据库的参数对象，包含数据库连接信息
	private Map<String, DatabaseParams> databases = new HashMap<String, DatabaseParams>();

	// 当前连接池的帮助对象
	private IDatabaseHelper currentDbHelper;

	// 唯一实例
	private static DbManager instance = null;

	// 获取当前连接池的帮助对象的
	public IDatabaseHelper GetDbHelper()
	{
		return this.currentDbHelper;
	}

	// 获取唯一实例
	public static DbManager GetInstance()
	{
		// The instance is created on the first call, and every later call returns that same
		// object.
		if (null == instance)
			instance = new DbManager();
		return instance;
	}

	// 私有构造函数
	private DbManager()
	{
		configFileName = "etc" + CommonParam.PATH_SEP + "simba-mysql-config.xml";
	}

	// 需要在程序启动时调用
	public void Init()
	{
		// Each reader catches and logs its own exceptions, so a failure in the MySQL section does
		// not stop the Oracle section from loading.
		try
		{
			// 初始化MYSQL数据库
			ReadMysqlConfiguration(configFileName);
			// 初始化ORACLE数据库
			ReadOracleConfiguration(configFileName);

			// 设置当前连接池帮助对象，为第一个连接池帮助对象
			Iterator<DatabaseParams> iter = databases.values().iterator();
			// HashMap iteration order is unspecified, so the pool chosen here is not necessarily
			// the first one in the file. The loop stops after one element, and an empty map leaves
			// the helper null.
			while (iter.hasNext())
			{
				DatabaseParams dp = iter.next();
				currentDbHelper = dp.getHelper();
				break;
			}

		} catch (Exception ex)
		{
			LogUtil.LogError(logger, "DbManager.Init Error -- Exception : " + ex);
		}
	}

	// 根据数据库标识符获取相应连接池帮助对象
	public IDatabaseHelper GetHelper(String dbIdentifier)
	{
		// 如果指定的数据库 Map中有，则获取其帮助对象，没有返回null
		if (this.databases.containsKey(dbIdentifier))
			return this.databases.get(dbIdentifier).getHelper();
		else
			return null;
	}

	// 根据数据库标识符获取设置默认连接池帮助信息
	public void SetDefaultDbHelper(String dbIdentifier)
	{
		// 如果存在此key的数据库参数对象则设为其帮助对象
		if (this.databases.containsKey(dbIdentifier))
		{
			this.currentDbHelper = this.databases.get(dbIdentifier).getHelper();
			// The early return keeps a known identifier from falling through to the arbitrary pick
			// below.
			return;
		}

		// 否则设为第一个参数对象的帮助对象
		for (DatabaseParams dp : this.databases.values())
		{
			// For an unknown identifier, this takes whichever pool the map yields first. An empty
			// map leaves the previous helper unchanged.
			this.currentDbHelper = dp.getHelper();
			break;
		}
	}

	/*************************************************************************
	 * MySQL数据库的初始化
	 * 
	 * @param configFilePath
	 *            String 配置文件名
	 ************************************************************************/
	public void ReadMysqlConfiguration(String configFilePath)
	{
		try
		{
			// The file is parsed again on every call, so Init reads it twice.
			Document rootDoc = XmlTools.getXmlDocFromFile(new File(configFilePath));
			Element root = rootDoc.getRootElement();

			// Only direct children of the root element named Mysql are taken; nested elements are
			// ignored.
			List<Element> ndList = root.getChildren("Mysql");

			// jdom2 getChild returns null for a missing element, so a missing tag throws
			// NullPointerException. Because the catch is outside the loop, that ends the remaining
			// MySQL entries, while entries already stored stay in the map.
			for (Element nd : ndList)
			{
				// 获取数据库访问关键字
				String dbKey = nd.getChild("database-key").getText();
				DatabaseParams dp = new DatabaseParams(dbKey, DatabaseType.Mysql);

				// 设置数据库连接参数
				dp.setAliasPrefix(nd.getChild("alias-prefix").getText());
				dp.setDatabaseAddress(nd.getChild("database-address").getText());
				dp.setDatabaseHost(nd.getChild("database-host").getText());
				dp.setDatabaseName(nd.getChild("database-name").getText());
				dp.setDatabasePassword(nd.getChild("database-password").getText());
				dp.setHouseKeepingTestSql(nd.getChild("database-house-keeping").getText());
				// A port that is not numeric throws NumberFormatException and stops the loop the
				// same way.
				dp.setDatabasePort(Integer.parseInt(nd.getChild("database-port").getText()));
				dp.setDatabaseUser(nd.getChild("database-user").getText());

				// 自动产生连接的别名
				dp.setAlias(dp.getAliasPrefix() + UUID.randomUUID().toString());
				// 设置连接池参数
				dp.setJdbcDriver("com.mysql.jdbc.Driver");
				// Address is read but not used in the URL; the port is added unless the host text
				// already carries one.
				String mysqlHost = dp.getDatabaseHost();
				// Host db1 with port 3306 gives db1:3306; host db1:3307 is kept as it is, and the
				// port field is ignored.
				if (mysqlHost.indexOf(':') < 0)
					mysqlHost = mysqlHost + ":" + dp.getDatabasePort();
				dp.setJdbcURL(
						"jdbc:mysql://" + mysqlHost + "/" + dp.getDatabaseName() + "?"
								+ "autoReconnect=true&"
								+ "failOverReadOnly=false&"
								+ "useUnicode=true&" + "characterEncoding=utf-8&"
								+ "connectTimeout=5000&" + "socketTimeout=5000&"
								+ "useOldAliasMetadataBehavior=true");
				// 初始化连接池对象
				dp.Init();

				// 放入连接池对象List
				databases.put(dbKey, dp);
			}

		} catch (Exception ex)
		{
			LogUtil.LogError(logger,
					"Init MySQL Parameters Error -- Exception : " + ex);
		}
	}

	/*************************************************************************
	 * Oracle数据库的初始化
	 * 
	 * @param configFilePath
	 *            String 配置文件名
	 ************************************************************************/
	public void ReadOracleConfiguration(String configFilePath)
	{
		try
		{
			Document rootDoc = XmlTools.getXmlDocFromFile(new File(configFilePath));
			Element root = rootDoc.getRootElement();

			List<Element> ndList = root.getChildren("Oracle");

			for (Element nd : ndList)
			{
				// 获取数据库访问关键字
				String dbKey = nd.getChild("database-key").getText();
				DatabaseParams dp = new DatabaseParams(dbKey, DatabaseType.Oracle);

				// A missing mode attribute makes getAttribute return null, and getValue then
				// throws, which ends the reading of Oracle entries.
				String mode = nd.getAttribute("mode").getValue();
				// Stays empty when mode is neither thin nor oci (case-insensitive); such an entry
				// is still initialized and stored with an empty URL.
				String jdbcURL = "";

				// 设置数据库连接参数
				dp.setAliasPrefix(nd.getChild("alias-prefix").getText());
				dp.setDatabaseUser(nd.getChild("database-user").getText());
				dp.setDatabasePassword(nd.getChild("database-password").getText());
				dp.setHouseKeepingTestSql(nd.getChild("database-house-keeping").getText());
				dp.setAlias(dp.getAliasPrefix() + UUID.randomUUID().toString());

				// Host h, port 1521 and sid ORCL give jdbc:oracle:thin:@h:1521:ORCL; the port text
				// is also parsed so the params object holds a number.
				if (mode.equalsIgnoreCase("thin"))
				{
					Element thinMessage = nd.getChild("thin");
					String databaseHost = thinMessage.getChild("database-host").getText();
					dp.setDatabaseHost(databaseHost);

					String databasePort = thinMessage.getChild("database-port").getText();
					dp.setDatabasePort(Integer.parseInt(databasePort));

					String databaseSid = thinMessage.getChild("database-sid").getText();

					dp.setDatabaseSid(databaseSid);
					jdbcURL = "jdbc:oracle:thin:@" + databaseHost + ":" + databasePort + ":" + databaseSid;
				}
				// 当模式为OCI时，只需要填写TNS服务名称即可
				else if (mode.equalsIgnoreCase("oci"))
				{
					Element ociElement = nd.getChild("oci");
					String serviceName = ociElement.getChild("services-name").getText();

					// In this mode the host, port and sid of dp are left unset; service name SVC
					// gives jdbc:oracle:oci8:@SVC.
					jdbcURL = "jdbc:oracle:oci8:@" + serviceName;
				}

				// 设置Oracle连接池参数
				dp.setJdbcURL(jdbcURL);
				// The driver class is set after the URL and before dp.Init, so both values are in
				// place when the pool is initialized.
				dp.setJdbcDriver("oracle.jdbc.driver.OracleDriver");

				// 初始化连接池
				dp.Init();

				// 放入连接池对象列表
				databases.put(dbKey, dp);
			}

		} catch (Exception ex)
		{
			LogUtil.LogError(logger,
					"Init Oracle Parameters Error -- Exception : " + ex);
		}
	}

	// 关闭数据库连接池,需要在程序关闭时调用
	public void ShutDown()
	{
		// Calls ShutDown on every stored entry; the map and the current helper are left in place,
		// so later lookups still return those helpers.
		for (DatabaseParams db : databases.values())
			db.ShutDown();
	}
}
