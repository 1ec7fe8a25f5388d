/*
 * Holds the server's process-wide settings as static fields and fills them at startup from an XML
 * file read through JDOM. initGlobalConfiguration detects the operating system and creates the
 * shared DefaultServerInfo. It then reads the Connection section into that object, and the Global
 * section into these fields and into the SorterParams singleton; any failure ends the process.
 * initRootLogger prepares the directory named by LOG_PATH and hands three log file paths to
 * LogHelper, so it uses a configured log-path only when it runs after the XML has been read. The
 * rest is a startup banner and a path separator normaliser.
 */
package com.brameto.server;

import com.brameto.server.GlobalParam;
import com.brameto.common.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.components.SorterParams;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 
 * 全局参数类
 *
 */
public class ServerParam {
	public final static String SERVER_VERSION = "1.0";

	/**
	 * Default only: initGlobalSectionConfiguration overwrites it with the car-number element, so
	 * 500 applies only while that method has not run.
	 */
	public static int CAR_NUMBER = 500;

	/**
	 * 小车丢失判断阈值 (008). Stays 0 unless set; 1 keeps STO trash results from the PLC.
	 */
	public static int TRASH_STOP = 0;

	/**
	 * These three pool sizes are defaults, replaced by event-threads, io-workers and
	 * decoder-workers from the Global section; this class only stores them.
	 */
	public static int EVENT_THREAD_POOL_SIZE = 5;
	public static int IO_THREAD_POOL_SIZE = 5;
	public static int DECODER_THREAD_POOL_SIZE = 10;

	/**
	 * A relative directory, which java.io.File resolves against the process working directory. The
	 * log-path element replaces it, and initRootLogger joins it with the three file names below.
	 */
	public static String LOG_PATH = "logs";
	public static String VERBOSE_LOG = "verbose.log";
	public static String ACCESS_LOG = "access.log";
	public static String ERROR_LOG = "error.log";

	/**
	 * Set by initGlobalConfiguration from the first three letters of the os.name property,
	 * compared ignoring case, so an os.name such as Windows 10 gives true.
	 */
	public static boolean IS_WINDOWS_SERVER = false;

	/**
	 * Registration state (001): set only by SorterStatusTask's check; false until that check
	 * finds a valid date.
	 */
	public static boolean isCodeValid;
	public static String endDate;

	public final static String TRUE_STRING = "true";
	public final static String FALSE_STRING = "false";

	/**
	 * Kept as the raw text of need-debug rather than a boolean, so whatever text the element
	 * holds, not just true or false, ends up here as written.
	 */
	public static String NEED_DEBUG = FALSE_STRING;

	/**
	 * These three stay null until the Global section is read, which copies machine-code,
	 * server-host and server-port both here and into SorterParams; the port stays a string.
	 */
	public static String SERVER_HOST;
	public static String SERVER_PORT;
	public static String MACHINE_CODE;

	/**
	 * Relative to the working directory, like the other etc paths below, so they resolve only when
	 * the process starts in the folder that holds etc.
	 */
	public static String CONFIG_XML_FILE = "etc" + GlobalParam.PATH_SEP
			+ "simba-server-config.xml";

	public final static String DEFAULT_ENCODING = "UTF-8";
	
	public static String SCREEN_JSON_FILE = "etc" + GlobalParam.PATH_SEP
			+ "linespacing.json";
	
	public static String SCREEN_JSON_Template = "etc" + GlobalParam.PATH_SEP
			+ "emergencyStopTemplate.json";

	/**
	 * The turn count is not read from the XML; initGlobalSectionConfiguration always passes this 3
	 * to SorterParams.
	 */
	private final static int DEFAULT_TURN_NUMBER = 3;
	
	/**
	 * Null until initGlobalConfiguration runs, so getServerInfo returns null before then; the
	 * Connection section writes the three address and port pairs into it.
	 */
	private static DefaultServerInfo serverInfo;

	public static DefaultServerInfo getServerInfo() {
		return serverInfo;
	}

	public static void initGlobalConfiguration() {
		try {
			String os = System.getProperty("os.name");
			// An os.name shorter than three characters makes substring throw, which the catch
			// below turns into a process exit.
			IS_WINDOWS_SERVER = os.substring(0, 3).equalsIgnoreCase("win");
			
			// Created before initConnectionSectionConfiguration, which writes into it with no null
			// check.
			serverInfo = new DefaultServerInfo();
			
			Document rootMessage = ServerManager.getInstance().getXmlDocFromFile(new File(CONFIG_XML_FILE));
			
			// 获取配置文件根结点
			Element rootElement = rootMessage.getRootElement();
			
			// Connection is read before Global; if either throws, nothing after it runs and the
			// catch ends the process.
			initConnectionSectionConfiguration(rootElement);
			
			initGlobalSectionConfiguration(rootElement);
			
		} catch (Exception ex) {
			// Every failure lands here and exits with status 5000. That includes an unreadable
			// file, a missing element (JDOM getChild returns null, which then leads to a
			// NullPointerException) and a number that does not parse. Output goes only to standard
			// output, since logging may not be configured yet.
			System.out.println("Init global server configuration " + CONFIG_XML_FILE + " error: " + ex);

			System.out.println("Server Started failed");

			System.exit(5000);

		}

	}

	public static void initRootLogger(String configFile) {
		File fp = new File(LOG_PATH);
		// An existing path is only checked for write access. A missing one is created with mkdir,
		// which makes just the last directory, so for a path like data/logs the data folder must
		// already exist.
		if (fp.exists()) {
			boolean canWrite = fp.canWrite();

			if (!canWrite) {
				System.out.println("Fatal Error: Log path: " + LOG_PATH
						+ " can't write");

				System.exit(5000);
			}
		} else {

			if (!fp.mkdir()) {
				System.out.println("Fatal Error: Data path: " + LOG_PATH
						+ " can't create");

				System.exit(5000);
			}
		}
		String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP + ACCESS_LOG;
		String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP + ERROR_LOG;
		String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP + VERBOSE_LOG;
		// Exceptions from LogHelper.configure are discarded, so startup continues even when
		// logging could not be set up.
		try {
			LogHelper.configure(configFile, verboseLogPath, accessLogPath,
					errorLogPath);
		} catch (Exception e) {
		}
	}

	/**
	 * Prints to standard output only; the banner text is fixed and does not read SERVER_VERSION.
	 */
	public static void printStartedInfo() {
		System.out.println("Simba Server has been Started!");
		
		System.out.println("*****************************************");
		
		System.out.println("*                                       *");
		System.out.println("*                                       *");
	    System.out.println("* Simba-Yun-Express-Sorter-Server-1.3   *");
	    System.out.println("* update 2020-06-10 15:13               *");
	    System.out.println("*                                       *");
	    System.out.println("*****************************************");
	    System.out.println(" ");
	}

	/**
	 * 替换路径文件夹分隔符
	 */
	public static String replaceSlash(String path) {
		// Example with PATH_SEP as a backslash: etc/data/ becomes etc\data\, then etc\data once
		// the trailing separator is cut. replaceAll takes regular expressions, so the pattern \\\\
		// matches one backslash, and the replacement \\\\ writes one.
		String result = path;
		if (GlobalParam.PATH_SEP.equals("\\")) {
			result = result.replaceAll("/", "\\\\");
		} else {
			result = result.replaceAll("\\\\", "/");
		}
		// Only one trailing separator is removed, so a// ends as a/. An empty path makes substring
		// throw StringIndexOutOfBoundsException.
		if (result.substring(result.length() - 1).equals(GlobalParam.PATH_SEP)) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	private static void initConnectionSectionConfiguration(Element rootElement) {
		// Each server element needs both ip and port attributes. A missing element or attribute
		// raises a NullPointerException, and a non-numeric port raises a NumberFormatException;
		// either ends startup through initGlobalConfiguration's catch.
		Element connElement = rootElement.getChild("Connection");
		
		// 解析分拣下位机地址
		String frameServerAddress= connElement.getChild("frame-sorter-server").getAttribute("ip").getValue();
		serverInfo.setDefaultServerAddress(frameServerAddress);
		serverInfo.setDefaultServerPort(Integer.parseInt(connElement.getChild("frame-sorter-server").getAttribute("port").getValue()));
		
		// 解析json格式内容分拣下位机地址
		String jsonServerAddress= connElement.getChild("json-content-server").getAttribute("ip").getValue();
		serverInfo.setJsonServerAddress(jsonServerAddress);
		serverInfo.setJsonServerPort(Integer.parseInt(connElement.getChild("json-content-server").getAttribute("port").getValue()));
		
		// 解析Http服务下位机地址
		String httpServerAddress= connElement.getChild("http-json-server").getAttribute("ip").getValue();
		serverInfo.setHttpServerAddress(httpServerAddress);
		serverInfo.setHttpServerPort(Integer.parseInt(connElement.getChild("http-json-server").getAttribute("port").getValue()));
	}
	
	private static void initGlobalSectionConfiguration(Element rootElement) throws Exception{
		// A missing Global element leaves this null, so the first getChild below throws. getText
		// returns the text as written, and Integer.parseInt does not trim, so a number with
		// surrounding spaces or newlines fails to parse.
		Element globalElement = rootElement.getChild("Global");
		
		// root config
		EVENT_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("event-threads").getText());
		IO_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("io-workers").getText());
		DECODER_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("decoder-workers").getText());
		CAR_NUMBER = Integer.parseInt(globalElement.getChild("car-number").getText());
		// Replacing LOG_PATH here affects initRootLogger only if that method runs after this one.
		LOG_PATH = globalElement.getChild("log-path").getText();
		NEED_DEBUG = globalElement.getChild("need-debug").getText();
		
		// logic param config
		String slotNumberStr = globalElement.getChild("slot-number").getText();
		int slotNumber = Integer.parseInt(slotNumberStr);
		SorterParams.getInstance().setSlotNumber(slotNumber);
		
		// 圈数 =3
		int turnNumber = DEFAULT_TURN_NUMBER;
		SorterParams.getInstance().setTurnNumber(turnNumber);	
		
		String simulateMode = globalElement.getChild("simulate-mode").getText();
		// Each flag below is true only for the text true in any letter case, such as TRUE.
		// Anything else, including yes or 1, sets false.
		if (simulateMode.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setSimulateMode(true);	
		} else {
			SorterParams.getInstance().setSimulateMode(false);	
		}
		
		String newThreadEachReq = globalElement.getChild("new-thread-each-request").getText();
		if (newThreadEachReq.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNewThreadEachRequest(true);	
		} else {
			SorterParams.getInstance().setNewThreadEachRequest(false);	
		}
		
		String multiCodeCheck = globalElement.getChild("multi-code-check").getText();
		if (multiCodeCheck.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setMultiCodeCheck(true);	
		} else {
			SorterParams.getInstance().setMultiCodeCheck(false);	
		}
		
		// 是否规划单
		String needSortPlan = globalElement.getChild("need-sort-plan").getText();
		if (needSortPlan.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNeedSortPlan(true);	
		} else {
			SorterParams.getInstance().setNeedSortPlan(false);	
		}
		
		// 是否上传箱信息
		String needBoxInfo = globalElement.getChild("need-box-info").getText();
		if (needBoxInfo.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNeedBoxInfo(true);	
		} else {
			SorterParams.getInstance().setNeedBoxInfo(false);	
		}
		
		String needDataUpload = globalElement.getChild("need-data-upload").getText();
		if (needDataUpload.equalsIgnoreCase(TRUE_STRING)) {
			SorterParams.getInstance().setNeedDataUpload(true);	
		} else {
			SorterParams.getInstance().setNeedDataUpload(false);	
		}
		
		// communication param
		String machineCode = globalElement.getChild("machine-code").getText();
		// Machine code, host and port go to SorterParams and are mirrored in the static fields,
		// kept as strings unlike the numeric settings parsed below.
		SorterParams.getInstance().setMachineCode(machineCode);
		MACHINE_CODE = machineCode;
		
		String serverAddress = globalElement.getChild("server-host").getText();
		SorterParams.getInstance().setServerHost(serverAddress);
		SERVER_HOST = serverAddress;
		
		String serverPort = globalElement.getChild("server-port").getText();
		SorterParams.getInstance().setServerPort(serverPort);
		SERVER_PORT = serverPort;
		
		String debugServerAddress = globalElement.getChild("debug-server-host").getText();
		SorterParams.getInstance().setDebugServerHost(debugServerAddress);
		
		String debugServerPort = globalElement.getChild("debug-server-port").getText();
		SorterParams.getInstance().setDebugServerPort(debugServerPort);
		
		// These counts and times go through Integer.parseInt, so an empty element, whose getText
		// is the empty string, stops startup.
		String uploadNum = globalElement.getChild("upload-num").getText();
		SorterParams.getInstance().setUploadNum(Integer.parseInt(uploadNum));
		
		String restoreDaysPacketOff = globalElement.getChild("restore-days-packet-off").getText();
		SorterParams.getInstance().setRestoreDaysPacketOff(Integer.parseInt(restoreDaysPacketOff));
		
		String restoreDaysSlotPack = globalElement.getChild("restore-days-slot-pack").getText();
		SorterParams.getInstance().setRestoreDaysSlotPack(Integer.parseInt(restoreDaysSlotPack));
		
		String restoreDaysBoxInfo = globalElement.getChild("restore-days-box-info").getText();
		SorterParams.getInstance().setRestoreDaysBoxInfo(Integer.parseInt(restoreDaysBoxInfo));
		
		// 本地数据清理时间
		String deleteDataTime = globalElement.getChild("delete-data-time").getText();
		SorterParams.getInstance().setDeleteDataTime(Integer.parseInt(deleteDataTime));
		
		String sortPlanReqTime = globalElement.getChild("sort-plan-request-time").getText();
		SorterParams.getInstance().setSortPlanRequestTime(Integer.parseInt(sortPlanReqTime));
		
		// 设置机构代码
		String strOrgCode = globalElement.getChild("org-code").getText();
		SorterParams.getInstance().setOrgCode(strOrgCode);
		
		// 版本
		String strVersion = globalElement.getChild("version").getText();
		SorterParams.getInstance().setVersion(strVersion);
		
		// 公司
		String strCompany = globalElement.getChild("company-name").getText();
		SorterParams.getInstance().setCompany(strCompany);
		
		// 设备型号
		String strDevType = globalElement.getChild("dev-type").getText();
		SorterParams.getInstance().setDevType(strDevType);
		
		// isUseVC is parsed as an integer, not read as a true or false flag like the switches
		// above.
		String isUserVC = globalElement.getChild("isUseVC").getText();
		SorterParams.getInstance().setIsUseVC(Integer.parseInt(isUserVC));
		
		String strFtpUrl = globalElement.getChild("ftpUrl").getText();
		SorterParams.getInstance().setFtpUrl(strFtpUrl);
		
		String strFtpUser = globalElement.getChild("ftpUser").getText();
		SorterParams.getInstance().setFtpUser(strFtpUser);
		
		String strFtpPwd = globalElement.getChild("ftpPwd").getText();
		SorterParams.getInstance().setFtpPwd(strFtpPwd);
		
	}
}
