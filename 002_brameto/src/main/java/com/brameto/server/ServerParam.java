/*
 * Holds server-wide settings as mutable static fields that start with built-in defaults and are
 * then filled from the server config XML under etc. initGlobalConfiguration parses that file,
 * records whether the OS is Windows and builds a fresh DefaultServerInfo from the Connection
 * section. It also overwrites pool sizes, log path and debug flag from the Global section and
 * pushes sorter settings into SorterParams. Any failure while loading prints a message and ends
 * the process with status 5000. ServerManager.initParam calls initRootLogger first, which checks
 * or creates the log directory and passes three log file paths to LogHelper, and then
 * initGlobalConfiguration.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.components.SorterParams;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

public class ServerParam {

	/**
	 * These defaults hold only until initGlobalSectionConfiguration overwrites event-threads,
	 * io-workers, decoder-workers, car-number, log-path and need-debug. The three log file names
	 * are never read from the file.
	 */
	public static String ACCESS_LOG = "access.log";
	public static int CAR_NUMBER = 500;
	public static String CONFIG_XML_FILE = "etc" + GlobalParam.PATH_SEP + "simba-server-config.xml";
	public static int DECODER_THREAD_POOL_SIZE = 10;
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static String ERROR_LOG = "error.log";
	public static int EVENT_THREAD_POOL_SIZE = 5;
	public static final String FALSE_STRING = "false";
	public static int IO_THREAD_POOL_SIZE = 5;
	public static boolean IS_WINDOWS_SERVER = false;
	public static String LOG_PATH = "logs";
	/**
	 * Kept as the raw text of need-debug rather than parsed to a boolean; TRUE_STRING and
	 * FALSE_STRING are the literal values.
	 */
	public static String NEED_DEBUG = FALSE_STRING;
	public static final String SERVER_VERSION = "1.0";
	public static final String TRUE_STRING = "true";
	public static String VERBOSE_LOG = "verbose.log";

	/**
	 * 默认分拣轮数
	 */
	private static final int DEFAULT_TURN_NUMBER = 3;
	/**
	 * Stays null until initGlobalConfiguration runs, so the ServerManager listener builds depend
	 * on that call happening first.
	 */
	private static DefaultServerInfo serverInfo;

	public static DefaultServerInfo getServerInfo() {

		return serverInfo;
	}

	public static void initGlobalConfiguration() {
		// Windows is detected when the first three letters of os.name equal win, ignoring case. An
		// os.name shorter than three characters makes substring throw, and that also ends in the
		// catch below.
		try {
			//定义操作系统名称
			String os = System.getProperty("os.name");
			//判断当前操作系统是否为win系统
			IS_WINDOWS_SERVER = os.substring(0, 3).equalsIgnoreCase("win");
			//实例化serverInfo
			serverInfo = new DefaultServerInfo();
			//获取xml文档
			Document rootMessage = ServerManager.getInstance().getXmlDocFromFile(new File(CONFIG_XML_FILE));
			//获取该document文件的根目录节点
			Element rootElement = rootMessage.getRootElement();
			//初始化连接部分配置信息
			initConnectionSectionConfiguration(rootElement);
			//初始化全局部分配置信息
			initGlobalSectionConfiguration(rootElement);
		} catch (Exception ex) {

			// Any parse error, missing element, bad number or file failure from the whole load
			// ends here. Fields assigned before the failure keep their new values, but the process
			// exits instead of starting.
			System.out.println("Init global server configuration " + CONFIG_XML_FILE + " error: " + ex);
			System.out.println("Server Started failed");
			System.exit(5000);
		}
	}



	public static void initRootLogger(String configFile) {
		// Uses the current LOG_PATH. When called from ServerManager.initParam, this is still the
		// default logs, because the config file is read afterwards.
		File fp = new File(LOG_PATH);
		if (fp.exists()) {
			boolean canWrite = fp.canWrite();
			if (!canWrite) {
				System.out.println("Fatal Error: Log path: " + LOG_PATH + " can't write");
				System.exit(5000);
			}
		} else {
			// mkdir creates only the last path element, so a LOG_PATH whose parent directory does
			// not exist also ends in exit 5000.
			boolean canMkdir = fp.mkdir();
			if (!canMkdir) {
				System.out.println("Fatal Error: Data path: " + LOG_PATH + " can't create");
				System.exit(5000);
			}
		}
		//访问日志
		String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP + ACCESS_LOG;
		//错误日志
		String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP + ERROR_LOG;
		//需要记录的日志
		String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP + VERBOSE_LOG;
		try {
			// With the default names and a slash separator, this passes logs/verbose.log,
			// logs/access.log and logs/error.log along with the chosen log4j file. Any exception
			// from configure is ignored and startup continues.
			LogHelper.configure(configFile, verboseLogPath, accessLogPath, errorLogPath);
		} catch (Exception e) {
		}
	}

	public static void printStartedInfo() {
		System.out.println("Simba Server has been Started!");
		System.out.println("*****************************************");
		System.out.println("*                                       *");
		System.out.println("*                                       *");
		System.out.println("*         Simba-Sample-Sorter-Server    *");
		System.out.println("*                                       *");
		System.out.println("*                                       *");
		System.out.println("*****************************************");
		System.out.println(" ");

	}

	/**
	 * Converts every separator to GlobalParam.PATH_SEP and drops one trailing separator. With a
	 * backslash separator, a/b/ becomes a\b\ and then a\b; with a slash separator, a\b\ becomes
	 * a/b. An empty path makes substring(-1) throw StringIndexOutOfBoundsException.
	 */
	public static String replaceSlash(String path) {
		String result = path;
		if (GlobalParam.PATH_SEP.equals("\\")) {
			// The four-backslash Java literal is a two-character string. replaceAll treats
			// backslash as an escape in both the regex and the replacement, so it stands for a
			// single backslash in each.
			result = result.replaceAll("/", "\\\\");
		} else {
			result = result.replaceAll("\\\\", "/");
		}

		// Only one trailing separator is removed, so a path ending in two separators keeps one.
		if (result.substring(result.length() - 1).equals(GlobalParam.PATH_SEP)) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 初始化Connection部分配置信息
	 */
	private static void initConnectionSectionConfiguration(Element rootElement){
		// Each of the three listener elements must exist with ip and port attributes. A missing
		// one throws NullPointerException and a non-numeric port throws NumberFormatException;
		// both reach the catch in initGlobalConfiguration.
		Element connElement = rootElement.getChild("Connection");
		String frameServerAddress = connElement.getChild("frame-sorter-server").getAttribute("ip").getValue();
		serverInfo.setDefaultServerAddress(frameServerAddress);
		serverInfo.setDefaultServerPort(Integer.parseInt(connElement.getChild("frame-sorter-server").getAttribute("port").getValue()));

		String jsonServerAddress = connElement.getChild("json-content-server").getAttribute("ip").getValue();
		serverInfo.setJsonServerAddress(jsonServerAddress);
		serverInfo.setJsonServerPort(Integer.parseInt(connElement.getChild("json-content-server").getAttribute("port").getValue()));

		String httpServerAddress = connElement.getChild("http-json-server").getAttribute("ip").getValue();
		serverInfo.setHttpServerAddress(httpServerAddress);
		serverInfo.setHttpServerPort(Integer.parseInt(connElement.getChild("http-json-server").getAttribute("port").getValue()));
	}

	/**
	 * 初始化Global部分配置信息
	 */
	private static void initGlobalSectionConfiguration(Element rootElement) throws Exception{
		Element globalElement = rootElement.getChild("Global");
		// Every child read in this method is required: getChild returns null for a missing
		// element, so getText throws. Integer values go through parseInt with no range checks.
		EVENT_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("event-threads").getText());
		IO_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("io-workers").getText());
		DECODER_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("decoder-workers").getText());
		CAR_NUMBER = Integer.parseInt(globalElement.getChild("car-number").getText());
		LOG_PATH = globalElement.getChild("log-path").getText();
		NEED_DEBUG = globalElement.getChild("need-debug").getText();
		//读取分拣机型参数配置
		String slotNumberStr = globalElement.getChild("slot-number").getText();
		// slot-number must parse as an int. The turn number that follows is not read from the
		// file; it is always set to DEFAULT_TURN_NUMBER, which is 3.
		int slotNumber = Integer.parseInt(slotNumberStr);
		//保存分拣滑槽个数
		SorterParams.getInstance().setSlotNumber(slotNumber);
		//保存分拣机型默认的分拣轮数
		SorterParams.getInstance().setTurnNumber(DEFAULT_TURN_NUMBER);
		//获取是否每个请求新建线程
		String newThreadEachReq = globalElement.getChild("new-thread-each-request").getText();
		// Only true, in any letter case, enables the flag; any other text, such as yes or 1, sets
		// it false. need-data-upload below follows the same rule.
		if (newThreadEachReq.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNewThreadEachRequest(true);
		} else {
			SorterParams.getInstance().setNewThreadEachRequest(false);
		}
		//获取是否需要数据上送的配置信息
		String needDataUpload = globalElement.getChild("need-data-upload").getText();
		if (needDataUpload.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNeedDataUpload(true);
		} else {
			SorterParams.getInstance().setNeedDataUpload(false);
		}
		//获取分拣机服务器的配置地址及端口
		String serverAddress = globalElement.getChild("server-host").getText();
		SorterParams.getInstance().setServerHost(serverAddress);
		// The port is stored as text, unlike the listener ports in the Connection section, which
		// are parsed to int.
		String serverPort = globalElement.getChild("server-port").getText();
		SorterParams.getInstance().setServerPort(serverPort);

		//获取调试服务器的配置信息
		String debugServerAddress = globalElement.getChild("debug-server-host").getText();
		SorterParams.getInstance().setDebugServerHost(debugServerAddress);
		String debugServerPort = globalElement.getChild("debug-server-port").getText();
		SorterParams.getInstance().setDebugServerPort(debugServerPort);

		//需要数据上送的条数
		String uploadNum = globalElement.getChild("upload-num").getText();
		// upload-num, restore-days-data and delete-data-time must all parse as ints, or the load
		// fails and the process exits.
		SorterParams.getInstance().setUploadNum(Integer.parseInt(uploadNum));
		//错过包重传保留数据的天数
		String restoreDaysPacketOff = globalElement.getChild("restore-days-data").getText();
		SorterParams.getInstance().setRestoreDaysData(Integer.parseInt(restoreDaysPacketOff));
		//数据自动删除的时间
		String deleteDataTime = globalElement.getChild("delete-data-time").getText();
		SorterParams.getInstance().setDeleteDataTime(Integer.parseInt(deleteDataTime));

	}
}
