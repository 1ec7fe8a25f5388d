/*
 * Holds the server's process-wide settings as static fields, filled once at startup from an XML
 * file and then read by the rest of the server. initGlobalConfiguration detects Windows and loads
 * CONFIG_XML_FILE through ServerManager. It hands the root element first to the Connection reader,
 * which fills a new DefaultServerInfo, then to the Global reader, which overwrites the static
 * defaults and pushes sorter and site values into the SorterCommonParams and LuolaiCommonParams
 * singletons. initRootLogger builds its paths from LOG_PATH, so it uses a configured log-path only
 * when called after initGlobalConfiguration. Any failure while reading the configuration ends the
 * process.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

public class ServerParam {
	/**
	 * Fixed turn count given to SorterCommonParams on every load; unlike the slot number, it is
	 * not read from the XML.
	 */
	private static final int DEFAULT_TURN_NUMBER = 3;
	
    /**
     * Set to true by initGlobalConfiguration when os.name starts with "win" in any letter case,
     * e.g. "Windows Server" gives "Win"; nothing here sets it back to false.
     */
    public static boolean IS_WINDOWS_SERVER = false;
	
	public static final String DEFAULT_ENCODING = "UTF-8";
	public final static String SERVER_VERSION = "1.0";
	/**
	 * These pool sizes and CAR_NUMBER are defaults; initGlobalSectionConfiguration replaces each
	 * with the parsed text of its Global child element.
	 */
	public static int EVENT_THREAD_POOL_SIZE = 5;
	public static int IO_THREAD_POOL_SIZE = 5;
	public static int DECODER_THREAD_POOL_SIZE = 10;
	/**
	 * Relative path, so it resolves against the process working directory, e.g.
	 * etc/simba-server-config.xml when PATH_SEP is "/".
	 */
	public static String CONFIG_XML_FILE = "etc" + GlobalParam.PATH_SEP + "simba-server-config.xml";
	/**
	 * Default log directory, replaced by the log-path element; initRootLogger joins it with the
	 * three file names below.
	 */
	public static String LOG_PATH = "logs";
	public static String ACCESS_LOG = "access.log";
	public static String ERROR_LOG = "error.log";
	public static String VERBOSE_LOG = "verbose.log";
	/**
	 * Kept as the raw element text rather than a boolean, so readers compare the string
	 * themselves.
	 */
	public static String NEED_DEBUG = "false";
	
	public static int CAR_NUMBER = 500;
	public static int TRASH_STOP = 0;
	
	public static final String TRUE_STRING = "true";
	public static final String FALSE_STRING = "false";
	/**
	 * Created fresh on each initGlobalConfiguration call and filled by the Connection reader;
	 * getServerInfo returns null until then.
	 */
	private static DefaultServerInfo serverInfo;

	public static DefaultServerInfo getServerInfo()
	{
	    return serverInfo;
	}

	@SuppressWarnings("unchecked")
	public static void initGlobalConfiguration()
	{
	    try
	    {
	        String os = System.getProperty("os.name");
	        // substring(0, 3) needs an os.name of at least three characters; a shorter one throws
	        // StringIndexOutOfBoundsException, which the catch below turns into an exit.
	        if (os.substring(0, 3).equalsIgnoreCase("win"))
	        {
	            IS_WINDOWS_SERVER = true;
	        }

	        // read configuration file
	        serverInfo = new DefaultServerInfo();
	        // An exception during the load, or a null document reaching getRootElement, ends in
	        // the catch below.
	        Document confMessage = ServerManager.getInstance().getXmlDocFromFile(new File(CONFIG_XML_FILE));
	        Element rootElement = confMessage.getRootElement();

	        // Must run after serverInfo is created, because the Connection reader writes into it.
	        // Both readers throw on a missing element or a non-numeric value, so fields read
	        // earlier may already be set when the process exits.
	        initConnectionSectionConfiguration(rootElement);

	        initGlobalSectionConfiguration(rootElement);


	    }
	    catch (Exception ex)
	    {
	        // Reports on standard output and exits with status 5000; the server never falls back
	        // to defaults after a configuration error.
	        System.out.println("Init global server configuration "+CONFIG_XML_FILE+" error: " + ex);
	        System.out.println("Server Started failed");
	        System.exit(5000);
	    }
	}

	public static void initRootLogger(String rootLoggerName)
	{
	    File fp = new File(LOG_PATH);
	    // An existing path is only checked for write permission; nothing is created.
	    if (fp.exists())
	    {
	        boolean canWrite = fp.canWrite();
	        if (!canWrite)
	        {
	            System.out.println("Fatal Error: Log path: " + LOG_PATH + " can't write");
	            System.exit(5000);
	        }
	    }
	    else
	    {
	        // mkdir creates only the last path component, so a log-path whose parent directory is
	        // missing fails here and exits.
	        if (!fp.mkdir())
	        {
	            System.out.println("Fatal Error: Data path: " + LOG_PATH + " can't create");
	            System.exit(5000);
	        }
	    }

		// E.g. LOG_PATH "logs" and PATH_SEP "/" give logs/access.log, logs/error.log and
		// logs/verbose.log.
		String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP+ACCESS_LOG;
		String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP+ERROR_LOG;
		String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP + VERBOSE_LOG;
		
		try{
			// Arguments go in the order verbose, access, error. Any exception from configure is
			// dropped, so startup continues.
			LogHelper.configure(rootLoggerName, verboseLogPath, accessLogPath, errorLogPath);
		}catch(Exception ex){
			
		}		
	}

	public static void printStartedInfo(){
		System.out.println("Simba Server has been Started!");
		System.out.println("*****************************************");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("*    Simba-Zephyr-sorter-Server-V4.2     *");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("*                                        *");
		System.out.println("*****************************************");

		System.out.println(" ");
	}
	
	/**
	 * Converts every separator to GlobalParam.PATH_SEP and drops one trailing separator. With
	 * PATH_SEP "\" the input "a/b/" becomes "a\b"; with "/" the input "a\b\" becomes "a/b". str
	 * must be non-null and non-empty, because the trailing check calls substring(length-1).
	 */
	public static String replaceSlash(String str)
    {
        String val = str;
        if (GlobalParam.PATH_SEP.equals("\\"))
        {
            // In a replaceAll replacement a backslash must itself be escaped, so this literal puts
            // one backslash in place of each slash.
            val = val.replaceAll("/", "\\\\");
        }
        else
        {
            // The pattern literal is the regex for a single backslash, so each backslash becomes a
            // slash.
            val = val.replaceAll("\\\\", "/");
        }
        //if there's a slash at the end, remove it;
        if(val.substring(val.length()-1).equals(GlobalParam.PATH_SEP))
        {
        	val=val.substring(0, val.length()-1);
        }
        return val;
    }

	@SuppressWarnings("unchecked")
	private static void initConnectionSectionConfiguration(Element rootElt)
	{

        // A missing Connection element, child or attribute makes getChild or getAttribute return
        // null and the chain throw NullPointerException, which initGlobalConfiguration turns into
        // an exit.
        Element connectElt = rootElt.getChild("Connection");
        String address1 = connectElt.getChild("frame-sorter-server").getAttribute("ip").getValue();
        serverInfo.setDefaultServerAddress(address1);
        // The port text must parse as a decimal int; e.g. " 8080" with a leading space throws
        // NumberFormatException.
        serverInfo.setDefaultServerPort(Integer.parseInt(connectElt.getChild("frame-sorter-server")
                .getAttribute("port").getValue()));
        
        // The same ip and port pattern repeats for the JSON content and HTTP JSON servers, each
        // stored in its own pair of serverInfo fields.
        String address2 = connectElt.getChild("json-content-server").getAttribute("ip").getValue();
        serverInfo.setJsonServerAddress(address2);
        serverInfo.setJsonServerPort(Integer.parseInt(connectElt.getChild("json-content-server")
                .getAttribute("port").getValue()));
        
        String address3 = connectElt.getChild("http-json-server").getAttribute("ip").getValue();
        serverInfo.setHttpServerAddress(address3);
        serverInfo.setHttpServerPort(Integer.parseInt(connectElt.getChild("http-json-server")
                .getAttribute("port").getValue()));
	}

	/**
	 * Reads the Global element child by child in a fixed order. Every listed child must exist,
	 * because getChild returns null for a missing one and getText on it throws.
	 */
	private static void initGlobalSectionConfiguration(Element rootElt) throws Exception
	{
	    //read global section
	    Element serverElt = rootElt.getChild("Global");
        // getText is not trimmed, so whitespace around a number, e.g. "<event-threads> 5
        // </event-threads>", makes parseInt throw.
        EVENT_THREAD_POOL_SIZE = Integer.parseInt(serverElt.getChild("event-threads").getText());
        IO_THREAD_POOL_SIZE = Integer.parseInt(serverElt.getChild("io-workers").getText());
        DECODER_THREAD_POOL_SIZE = Integer.parseInt(serverElt.getChild("decoder-workers").getText());
        CAR_NUMBER = Integer.parseInt(serverElt.getChild("car-number").getText());

        // Overwrites the default "logs"; initRootLogger sees the new value only if it runs after
        // this method.
        LOG_PATH = serverElt.getChild("log-path").getText();
        NEED_DEBUG = serverElt.getChild("need-debug").getText();
        
        String pipelineStr = serverElt.getChild("pipeline").getText();
        SorterCommonParams.getInstance().setPipeline(pipelineStr);
        
        String slotNumberStr = serverElt.getChild("slot-number").getText();
        int slotNumber = Integer.parseInt(slotNumberStr);
        SorterCommonParams.getInstance().setSlotNumber(slotNumber);
        
        SorterCommonParams.getInstance().setTurnNumber(DEFAULT_TURN_NUMBER);
        
        String simulateModeStr = serverElt.getChild("simulate-mode").getText();
        // Only "true" in any letter case enables simulate mode; "yes", "1" or empty text all give
        // false.
        if (simulateModeStr.equalsIgnoreCase(TRUE_STRING)){
        	SorterCommonParams.getInstance().setSimulateMode(true);
        } else
        	SorterCommonParams.getInstance().setSimulateMode(false);
        
        String newThreadEachReq = serverElt.getChild("newThreadEachReq").getText();

		// Same rule as simulate-mode: anything other than a case-insensitive "true" turns it off.
		if (newThreadEachReq.equalsIgnoreCase(TRUE_STRING)) {
			SorterCommonParams.getInstance().setNewThreadEachRequest(true);
		} else
			SorterCommonParams.getInstance().setNewThreadEachRequest(false);
        
        String stoSiteCode = serverElt.getChild("StoSiteCode").getText();
        LuolaiCommonParams.getInstance().setStoSiteCode(stoSiteCode);
        
        String stoSuppilerID = serverElt.getChild("supplierID").getText();
        LuolaiCommonParams.getInstance().setStoSupplierID(stoSuppilerID);
        
        String stoSuppilerType = serverElt.getChild("supplierType").getText();
        LuolaiCommonParams.getInstance().setStoSupplierType(stoSuppilerType);


        
        String stoStaticHost = serverElt.getChild("static-server-host").getText();
        LuolaiCommonParams.getInstance().setStoServerStaticHost(stoStaticHost);
        
        String stoStaticPort = serverElt.getChild("static-server-port").getText();
        LuolaiCommonParams.getInstance().setStoServerStaticPort(stoStaticPort);
        
        String trashStop = serverElt.getChild("trashStop").getText();
        // TRASH_STOP is kept as a static int on this class rather than in a params singleton.
        TRASH_STOP = Integer.parseInt(trashStop);

        String provideNumber = serverElt.getChild("provideNumber").getText();
        LuolaiCommonParams.getInstance().setProvideNumber(Integer.parseInt(provideNumber));

        String isUseVC = serverElt.getChild("isUseVC").getText();
        LuolaiCommonParams.getInstance().setIsUseVC(Integer.parseInt(isUseVC));

        String ftpUrl = serverElt.getChild("ftpUrl").getText();
        LuolaiCommonParams.getInstance().setFtpUrl("ftp://"+ftpUrl+"/");

        String ftpUser = serverElt.getChild("ftpUser").getText();
        LuolaiCommonParams.getInstance().setFtpUser(ftpUser);

		String ftpPwd = serverElt.getChild("ftpPwd").getText();
		LuolaiCommonParams.getInstance().setFtpPwd(ftpPwd);
		
		// PictureExpire, initSortMode and Threshold are passed on as strings without parsing, so
		// their format is not checked at load.
		String PictureExpire = serverElt.getChild("PictureExpire").getText();
		LuolaiCommonParams.getInstance().setPictureExpire(PictureExpire);
		
		String initSortMode = serverElt.getChild("initSortMode").getText();
		LuolaiCommonParams.getInstance().setInitSortMode(initSortMode);

		String smsPhoneNumber = serverElt.getChild("SmsPhoneNumber").getText();
		LuolaiCommonParams.getInstance().setSmsPhoneNumber(smsPhoneNumber);
		
		String siteName = serverElt.getChild("SiteName").getText();
		LuolaiCommonParams.getInstance().setSiteName(siteName);
		
		String Threshold = serverElt.getChild("Threshold").getText();
		LuolaiCommonParams.getInstance().setThreshold(Threshold);
		
		LuolaiCommonParams.getInstance().setServerFtpUrl(ftpUrl);
		
		String RemoteStoServer = serverElt.getChild("RemoteStoServer").getText();
		LuolaiCommonParams.getInstance().setRemoteStoServer(RemoteStoServer);
		
		String RemoteStoPort = serverElt.getChild("RemoteStoPort").getText();
		LuolaiCommonParams.getInstance().setRemotePort(RemoteStoPort);
	}

}
