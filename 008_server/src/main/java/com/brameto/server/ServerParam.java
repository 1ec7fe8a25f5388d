/*
 * Holds process-wide settings as mutable static fields whose initial values are defaults;
 * initGlobalConfiguration overwrites them from etc/simba-server-config.xml. That method also fills
 * a DefaultServerInfo with the three server addresses and ports, and pushes sorting and STO values
 * into the SorterCommonParams and STOCommonParams singletons. initRootLogger prepares the log
 * directory and configures logging, and ServerManager calls it before initGlobalConfiguration.
 * getServerInfo returns null until initGlobalConfiguration has run.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 *存放各个配置文件默认的配置，用户可以自行进行修改
 * 全部为static，为了方便初始化生成
 * 
 */
public class ServerParam {
	public static String ACCESS_LOG = "access.log";//解码访问日志
	public static int CAR_NUMBER = 500;//默认多少辆笼车
	public static String CONFIG_XML_FILE = "etc" + GlobalParam.PATH_SEP
			+ "simba-server-config.xml";//服务器配置文件路径
	public static int DECODER_THREAD_POOL_SIZE = 10;//默认解码线程数
	public static final String DEFAULT_ENCODING = "UTF-8";//默认编码方式
	public static String ERROR_LOG = "error.log";
	public static int EVENT_THREAD_POOL_SIZE = 5;
	public static final String FALSE_STRING = "false";
	public static int IO_THREAD_POOL_SIZE = 5;
	public static boolean IS_WINDOWS_SERVER = false;
	public static String LOG_PATH = "logs";
	public static String NEED_DEBUG = "false";
	public static final String SERVER_VERSION = "1.0";
	public static final String TRUE_STRING = "true";
	public static String VERBOSE_LOG = "verbose.log";
	/**
	 * Never read from the config file; initGlobalSectionConfiguration always sets the turn number
	 * to this value.
	 */
	private static final int DEFAULT_TURN_NUMBER = 3;//默认多少圈
	public static int TRASH_STOP=0;//小车丢失判断阈值
	/**
	 * Created afresh on each initGlobalConfiguration call and filled by
	 * initConnectionSectionConfiguration.
	 */
	private static DefaultServerInfo serverInfo;

	public static DefaultServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * @Description:
	 *                   初始化全局配置表，提供全局访问
	 */
	public static void initGlobalConfiguration() {
		try {
			// 获取操作系统的名称
			String os = System.getProperty("os.name");
			// Compares the first three characters of os.name: "Windows 10" gives "Win" and true,
			// while "Linux" gives "Lin" and false. A name shorter than three characters throws and
			// ends in the exit below.
			IS_WINDOWS_SERVER = os.substring(0, 3).equalsIgnoreCase("win");
			serverInfo = new DefaultServerInfo();
			Document rootMessage = ServerManager.getInstance()
					.getXmlDocFromFile(new File(ServerParam.CONFIG_XML_FILE));
			Element rootElement = rootMessage.getRootElement();
			initConnectionSectionConfiguration(rootElement);
			initGlobalSectionConfiguration(rootElement);
		} catch (Exception ex) {
			System.out.println("Init global server configuration "
					+ ServerParam.CONFIG_XML_FILE + " error: " + ex);
			System.out.println("Server Started failed");
			// Any exception here ends the process with status 5000 instead of letting it start
			// with partial settings. This includes a missing element (NullPointerException) or a
			// non-numeric value (NumberFormatException) from the section readers.
			System.exit(5000);
		}
	}

	/**
	 * @Description: 初始化日志服务
	 * 
	 */
	public static void initRootLogger(String configFile) {
		//判断日志根目录是否存在，若不存在，新建目录
		java.io.File fp = new java.io.File(LOG_PATH);
		// An existing path must be writable. A missing one is created with mkdir, which makes only
		// the last directory, so a LOG_PATH whose parent does not exist fails and exits with 5000.
		if (fp.exists()) {
			boolean canWrite = fp.canWrite();
			if (!canWrite) {
				System.out.println("Fatal Error: Log path: " + LOG_PATH
						+ " can't write");
				System.exit(5000);
			}
		} else if (!fp.mkdir()) {
			System.out.println("Fatal Error: Data path: " + LOG_PATH
					+ " can't create");
			System.exit(5000);
		}
		//拼接各日志文件路径
		String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP + ACCESS_LOG;
		// With the defaults and a "/" separator, these paths are logs/access.log, logs/error.log
		// and logs/verbose.log.
		String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP + ERROR_LOG;
		String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP + VERBOSE_LOG;
		//通过日志处理帮助类配置日志输出
		try {
			// Exceptions from configuring logging are discarded, so startup continues in whatever
			// logging state LogHelper is left in.
			LogHelper.configure(configFile,verboseLogPath, accessLogPath,errorLogPath);
		} catch (Exception ex) {
		}
	}

	public static void printStartedInfo() {
		System.out.println("Simba Server has been Started!");
		System.out.println("*****************************************");
		System.out.println("*      Simba-STO-sorter-Server-V1.8.6   *");
		System.out.println("*         use wutong upload flag        *");
		System.out.println("*         add slot workerNum map(table) *");
		System.out.println("*                                       *");
		System.out.println("*                                       *");
		System.out.println("*****************************************");
		System.out.println(" ");
	}

	/**
	 * Converts separators to GlobalParam.PATH_SEP and drops one trailing separator. With "/",
	 * "C:\data\" becomes "C:/data/" and then "C:/data"; with "\", "a/b/" becomes "a\b". Only one
	 * trailing separator is removed, so "a//" gives "a/". An empty path throws
	 * StringIndexOutOfBoundsException at substring(length - 1).
	 */
	public static String replaceSlash(String path) {
		String result = path;
		if (GlobalParam.PATH_SEP.equals("\\")) {
			// Both patterns are regular expressions: "\\\\" matches one backslash, and as a
			// replacement it inserts one backslash.
			result = result.replaceAll("/", "\\\\");
		} else {
			result = result.replaceAll("\\\\", "/");
		}
		if (result.substring(result.length() - 1).equals(
				GlobalParam.PATH_SEP)) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	/**
	 *
	 * 初始化三个服务端IP和端口
	 */
	private static void initConnectionSectionConfiguration(Element rootElement) {
		// Each of the three child elements must exist with ip and port attributes. A missing one
		// throws NullPointerException and a non-numeric port throws NumberFormatException; both
		// are caught in initGlobalConfiguration.
		Element connElement = rootElement.getChild("Connection");

		String frameServerAddress = connElement
				.getChild("frame-sorter-server").getAttribute("ip").getValue();
		serverInfo.setDefaultServerAddress(frameServerAddress);
		serverInfo.setDefaultServerPort(Integer.parseInt(connElement
				.getChild("frame-sorter-server").getAttribute("port")
				.getValue()));

		String jsonServerAddress = connElement
				.getChild("json-content-server").getAttribute("ip").getValue();
		serverInfo.setJsonServerAddress(jsonServerAddress);
		serverInfo.setJsonServerPort(Integer.parseInt(connElement
				.getChild("json-content-server").getAttribute("port")
				.getValue()));

		String httpServerAddress = connElement
				.getChild("http-json-server").getAttribute("ip").getValue();
		serverInfo.setHttpServerAddress(httpServerAddress);
		serverInfo.setHttpServerPort(Integer.parseInt(connElement
				.getChild("http-json-server").getAttribute("port")
				.getValue()));
	}

	private static void initGlobalSectionConfiguration(Element rootElement)
			throws Exception {
		Element globalElement = rootElement.getChild("Global");
		/**
		 * 初始化线程池 解码器
		 *
		 */
		EVENT_THREAD_POOL_SIZE = Integer.parseInt(globalElement
				.getChild("event-threads").getText());
		// getText returns the text untrimmed, so a number with surrounding whitespace or newlines
		// makes Integer.parseInt throw and stops startup. The IO and event sizes read here are
		// passed by ServerManager to all three servers.
		IO_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild(
				"io-workers").getText());
		DECODER_THREAD_POOL_SIZE = Integer.parseInt(globalElement
				.getChild("decoder-workers").getText());

		CAR_NUMBER = Integer
				.parseInt(globalElement.getChild("car-number").getText());
		// ServerManager calls initRootLogger before this method, so the log directory was already
		// set up with the earlier LOG_PATH value; this assignment only affects later reads.
		LOG_PATH = globalElement.getChild("log-path").getText();
		NEED_DEBUG = globalElement.getChild("need-debug").getText();

		String pipeline = globalElement.getChild("pipeline").getText();
		SorterCommonParams.getInstance().setPipeline(pipeline);

		String slotNumberStr = globalElement.getChild("slot-number").getText();
		int slotNumber = Integer.parseInt(slotNumberStr);
		SorterCommonParams.getInstance().setSlotNumber(slotNumber);
		
		SorterCommonParams.getInstance().setTurnNumber(DEFAULT_TURN_NUMBER);

		String simulateMode = globalElement.getChild("simulate-mode").getText();
		// Only "true", in any letter case, turns simulate mode on; any other text, including an
		// empty element, turns it off. newThreadEachReq below follows the same rule.
		if (simulateMode.equalsIgnoreCase(TRUE_STRING)) {
			SorterCommonParams.getInstance().setSimulateMode(true);
		} else {
			SorterCommonParams.getInstance().setSimulateMode(false);
		}
		String newThreadEachReq = globalElement.getChild("newThreadEachReq")
				.getText();
		if (newThreadEachReq.equalsIgnoreCase(TRUE_STRING)) {
			SorterCommonParams.getInstance().setNewThreadEachRequest(true);
		} else {
			SorterCommonParams.getInstance().setNewThreadEachRequest(false);
		}
		
		
		
		/**初始化STO客户端服务端的口号等通信信息*/

		String stoStiteCode = globalElement.getChild("StoSiteCode").getText();
		STOCommonParams.getInstance().setStoSiteCode(stoStiteCode);
		
		String stoSuppilerID = globalElement.getChild("supplierID").getText();
		STOCommonParams.getInstance().setStoSupplierID(stoSuppilerID);
		
		String stoSuppilerType = globalElement.getChild("supplierType").getText();
		STOCommonParams.getInstance().setStoSupplierType(stoSuppilerType);
		
		String stoStaticHost = globalElement.getChild("static-server-host").getText();
		STOCommonParams.getInstance().setStoServerStaticHost(stoStaticHost);
		
		String stoStaticPort = globalElement.getChild("static-server-port").getText();
		STOCommonParams.getInstance().setStoServerStaticPort(stoStaticPort);

		/**
		 * 小车丢失判断阈值
		 */
		String trashStop = globalElement.getChild("trashStop").getText();
		// Replaces the default of 0; a non-numeric value aborts startup through the catch in
		// initGlobalConfiguration, as do provideNumber and isUseVC below.
		TRASH_STOP = Integer.parseInt(trashStop);
		/**
		 * 初始化服务商标识
		 */
		String provideNumber = globalElement.getChild("provideNumber").getText();
		STOCommonParams.getInstance().setProvideNumber(Integer.parseInt(provideNumber));
		/**
		 * 初始化是否使用语音播报标识
		 */
		String isUseVC = globalElement.getChild("isUseVC").getText();
		STOCommonParams.getInstance().setIsUseVC(Integer.parseInt(isUseVC));

		/**
		 * 初始化FTP相关参数
		 */
		String ftpUrl = globalElement.getChild("ftpUrl").getText();
		STOCommonParams.getInstance().setFtpUrl("ftp://"+ftpUrl+"/");

		String ftpUser = globalElement.getChild("ftpUser").getText();
		STOCommonParams.getInstance().setFtpUser(ftpUser);

		String ftpPwd = globalElement.getChild("ftpPwd").getText();
		STOCommonParams.getInstance().setFtpPwd(ftpPwd);

		String PictureExpire = globalElement.getChild("PictureExpire").getText();
		STOCommonParams.getInstance().setPictureExpire(PictureExpire);
		/**
		 * 初始化分拣模式标识
		 */
		String initSortMode = globalElement.getChild("initSortMode").getText();
		STOCommonParams.getInstance().setInitSortMode(initSortMode);

		/**
		 * 初始化短信通知号码、站点名称和阈值
		 */
		String smsPhoneNumber = globalElement.getChild("SmsPhoneNumber").getText();
		STOCommonParams.getInstance().setSmsPhoneNumber(smsPhoneNumber);

		String siteName = globalElement.getChild("SiteName").getText();
		STOCommonParams.getInstance().setSiteName(siteName);

		String threshold = globalElement.getChild("Threshold").getText();
		STOCommonParams.getInstance().setThreshold(threshold);
		STOCommonParams.getInstance().setServerFtpUrl(ftpUrl);


		String remoteServer = globalElement.getChild("RemoteStoServer").getText();
		STOCommonParams.getInstance().setRemoteStoServer(remoteServer);
		
		String remotePort = globalElement.getChild("RemoteStoPort").getText();
		STOCommonParams.getInstance().setRemotePort(remotePort);
		
		String productID=globalElement.getChild("productId").getText();
		STOCommonParams.getInstance().setProductID(productID);
		String deviceID=globalElement.getChild("deviceId").getText();
		STOCommonParams.getInstance().setDeviceID(deviceID);
		
	}
}
