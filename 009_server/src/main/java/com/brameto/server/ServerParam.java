/*
 * Loads the server's global settings into static fields that ServerManager and other classes read.
 * ServerManager.initParam calls initRootLogger first, so logging uses LOG_PATH's default value
 * before initGlobalConfiguration parses the XML file. That parse fills serverInfo from the
 * Connection section and then overwrites the thread-pool sizes, LOG_PATH and NEED_DEBUG from the
 * Global section. It also passes field code and printer type to PrinterManager before
 * ServerManager initializes that manager. Any failure during configuration prints a message and
 * exits the process.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.printers.PrinterManager;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Global server parameters
 */
public class ServerParam {
	public static String ACCESS_LOG = "access.log";
	public static int CAR_NUMBER = 500;
	/**
	 * A relative path, so it is resolved against the process working directory.
	 */
	public static String CONFIG_XML_FILE = "etc" + GlobalParam.PATH_SEP + "simba-server-config.xml";
	public static int DECODER_THREAD_POOL_SIZE = 10;
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static String ERROR_LOG = "error.log";
	/**
	 * Defaults that initGlobalSectionConfiguration overwrites from event-threads and io-workers
	 * before buildFrameServer uses them.
	 */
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
	 * Stays null until initGlobalConfiguration runs, so getServerInfo returns null before that.
	 */
	private static DefaultServerInfo serverInfo;

	public static DefaultServerInfo getServerInfo() {
		return serverInfo;
	}

	/**
	 * Initialize all the global configuration parameters for the server
	 * instance
	 */
	public static void initGlobalConfiguration() {
		try {
			// detect if the OS is Windows Server
			String os = System.getProperty("os.name");
			// An OS name shorter than three characters makes substring throw, and the catch below
			// turns that into an exit.
			if (os.substring(0, 3).equalsIgnoreCase("win")) {
				IS_WINDOWS_SERVER = true;
			} else {
				IS_WINDOWS_SERVER = false;
			}
			// Created before parsing so the two section readers below can fill it; the connection
			// section runs before the global section.
			serverInfo = new DefaultServerInfo();
			Document rootMessage = ServerManager.getInstance().getXmlDocFromFile(new File(CONFIG_XML_FILE));
			Element rootElement = rootMessage.getRootElement();
			initConnectionSectionConfiguration(rootElement);
			initGlobalSectionConfiguration(rootElement);
		} catch (Exception ex) {
			// Catches parse errors, missing elements or attributes (a null from getChild or
			// getAttribute) and non-numeric values from both section readers.
			System.out.println("Init global server configuration " + CONFIG_XML_FILE + " error: " + ex);
			System.out.println("Server Started failed");
			System.exit(5000);
		}
	}

	/**
	 * Init log4j settings
	 * 
	 * @param configFile
	 */
	public static void initRootLogger(String configFile) {
		// check the log-path directory
		File fp = new File(LOG_PATH);
		// Only the last path level is created, because mkdir does not make missing parent
		// directories.
		if (fp.exists()) {
			boolean canWrite = fp.canWrite();
			if (!canWrite) {
				System.out.println("Fatal Error: Log path: " + LOG_PATH + " can't write");
				System.exit(5000);
			}
		} else if (!fp.mkdir()) {
			System.out.println("Fatal Error: Data path: " + LOG_PATH + " can't create");
			System.exit(5000);
		}
		String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP + ACCESS_LOG;
		String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP + ERROR_LOG;
		String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP + VERBOSE_LOG;
		// Any exception from LogHelper.configure is swallowed, so startup continues with logging
		// as it was.
		try {
			LogHelper.configure(configFile, verboseLogPath, accessLogPath, errorLogPath);
		} catch (Exception ex) {
		}
	}

	/**
	 * Print the started information
	 */
	public static void printStartedInfo() {
		System.out.println("Simba moiiom server has been started!");
		System.out.println("******************************************");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("*       Simba-YunTu-printer-Server       *");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("******************************************");
		System.out.println(" ");
	}

	/**
	 * Replace the path with slash
	 * 
	 * @param cacheDir
	 * @return
	 */
	public static String replaceSlash(String cacheDir) {
		String result = cacheDir;
		// The regexes match one backslash or one slash; with "\\" as separator "a/b/" becomes
		// "a\b\", then the trailing check gives "a\b".
		if (GlobalParam.PATH_SEP.equals("\\")) {
			result = result.replaceAll("/", "\\\\");
		} else {
			result = result.replaceAll("\\\\", "/");
		}
		// Removes only one trailing separator, so "a//" becomes "a/"; an empty input makes
		// substring(-1) throw.
		if (result.substring(result.length() - 1).equals(GlobalParam.PATH_SEP)) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private static void initConnectionSectionConfiguration(Element rootElement) {
		Element connElement = rootElement.getChild("Connection");
        // frame server configuration
		String frameServerAddress = connElement.getChild("frame-sorter-server").getAttribute("ip").getValue();
		serverInfo.setDefaultServerAddress(frameServerAddress);
		// parseInt on an empty or non-numeric port attribute throws NumberFormatException, which
		// initGlobalConfiguration turns into an exit.
		serverInfo.setDefaultServerPort(Integer.parseInt(connElement.getChild("frame-sorter-server").getAttribute("port").getValue()));
        //json server configuration
		String jsonServerAddress = connElement.getChild("json-content-server").getAttribute("ip").getValue();
		serverInfo.setJsonServerAddress(jsonServerAddress);
		serverInfo.setJsonServerPort(Integer.parseInt(connElement.getChild("json-content-server").getAttribute("port").getValue()));
		//http server configuration
		String httpServerAddress = connElement.getChild("http-json-server").getAttribute("ip").getValue();
		serverInfo.setHttpServerAddress(httpServerAddress);
		serverInfo.setHttpServerPort(Integer.parseInt(connElement.getChild("http-json-server").getAttribute("port").getValue()));
	}

	private static void initGlobalSectionConfiguration(Element rootElement) throws Exception {
		Element globalElement = rootElement.getChild("Global");
		// getText is not trimmed, and parseInt rejects surrounding whitespace, so the element must
		// hold digits only.
		EVENT_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("event-threads").getText());
		IO_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("io-workers").getText());
		LOG_PATH = globalElement.getChild("log-path").getText();
		NEED_DEBUG = globalElement.getChild("need-debug").getText();
		// The element name is looked up exactly as written, so the XML must use the same spelling.
		String fieldCode = globalElement.getChild("filedCode").getText();
		PrinterManager.getInstance().setFieldCode(fieldCode);
		String printerType = globalElement.getChild("printerType").getText();
		PrinterManager.getInstance().setPrinterType(printerType);
	}
}
