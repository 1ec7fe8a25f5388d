/*
 * Holds the server's process-wide settings as static fields and loads them from an XML file under
 * etc. initGlobalConfiguration detects a Windows host, parses the file through ServerManager's XML
 * loader and fills a new DefaultServerInfo from the Connection section. It then overwrites thread
 * pool sizes, log path and debug flags from the Global section and pushes sorter settings into
 * SorterParameter. initRootLogger makes sure the log directory exists and is writable before
 * handing three log file paths to LogHelper. Missing or invalid configuration and an unusable log
 * directory end the process with exit status 5000.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.DefaultServerInfo;
import com.brameto.common.log.LogHelper;
import com.brameto.server.components.SorterParameter;

import java.io.File;

import org.jdom2.Document;
import org.jdom2.Element;

public class ServerParam {
    /**
     * Relative to the working directory, for example etc/simba-server-config.xml when PATH_SEP is
     * "/".
     */
    public static String CONFIG_XML_FILE = "etc"+GlobalParam.PATH_SEP+"simba-server-config.xml";
    /**
     * The three pool sizes start at these defaults and are replaced by event-threads, io-workers
     * and decoder-workers when the Global section is read.
     */
    public static int DECODER_THREAD_POOL_SIZE = 10;
    public static int IO_THREAD_POOL_SIZE = 5;
    public static int EVENT_THREAD_POOL_SIZE = 5;
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String TRUE_STRING = "true";
    public static final String FALSE_STRING = "false";
    public static boolean IS_WINDOWS_SERVER = false;
    /**
     * Keeps the raw need-debug text, while SorterParameter receives the parsed boolean.
     */
    public static String NEED_DEBUG = FALSE_STRING;
    public static final String SERVER_VERSION = "1.0";
    /**
     * Default log directory; the Global section's log-path replaces it.
     */
    public static String LOG_PATH = "logs" ;
    public static String ERROR_LOG = "error.log";
    public static String ACCESS_LOG = "access.log";
    public static String VERBOSE_LOG = "verbose.log";
    /**
     * Null until initGlobalConfiguration runs; the server builders read their addresses and ports
     * from it.
     */
    private static DefaultServerInfo serverInfo;

    public static String DefaultPadServerAddress = "0.0.0.0";
    public static int DefaultPadServerPort = 59000;

    public static DefaultServerInfo getServerInfo(){
        return serverInfo;
    }

    public static void initGlobalConfiguration(){
        try {
            String os = System.getProperty("os.name");
            // Compares the first three characters of os.name: "Windows 11" gives "Win" and true,
            // "Linux" gives "Lin" and false; an os.name shorter than three characters throws and
            // leads to the exit below.
            IS_WINDOWS_SERVER = os.substring(0, 3).equalsIgnoreCase("win");
            serverInfo = new DefaultServerInfo() ;
            // Parser configuration file.
            Document rootMessage = ServerManager.getInstance().getXmlDocFromFile(new File(ServerParam.CONFIG_XML_FILE));
            org.jdom2.Element rootElement = rootMessage.getRootElement();

            // Connection is read before Global; both methods end the process themselves on bad
            // input.
            initConnectionSectionConfiguration(rootElement);
            initGlobalSectionConfiguration(rootElement);
        }catch(Exception ex){
            System.out.println("Init global server configuration "+ ServerParam.CONFIG_XML_FILE +" error: " + ex.toString());
            System.out.println("Server Started failed");
            // Every fatal path in this class exits with the same status 5000.
            System.exit(5000);
        }
    }

    /**
     * Checks LOG_PATH as it stands at call time and creates it with mkdir if absent; mkdir creates
     * only the last directory, so a nested path needs its parent to exist already.
     */
    public static void initRootLogger(String configFile){
        File fp = new File(LOG_PATH);
        if (fp.exists()) {
            boolean canWrite = fp.canWrite();
            if (canWrite == false) {
                System.out.println("Fatal Error: Log path: " + LOG_PATH + " can't write");
                System.exit(5000);
            }
        } else {
            if (fp.mkdir() == false) {
                System.out.println("Fatal Error: Data path: " + LOG_PATH + " can't create");
                System.exit(5000);
            }
        }

        // With LOG_PATH "logs" and PATH_SEP "/", these become logs/access.log, logs/error.log and
        // logs/verbose.log.
        String accessLogPath = LOG_PATH + GlobalParam.PATH_SEP +  ACCESS_LOG;
        String errorLogPath = LOG_PATH + GlobalParam.PATH_SEP  + ERROR_LOG;
        String verboseLogPath = LOG_PATH + GlobalParam.PATH_SEP  + VERBOSE_LOG;

        try{
            // Any exception from configure is discarded, so startup carries on even if the log4j
            // file cannot be applied.
            LogHelper.configure(configFile, verboseLogPath, accessLogPath, errorLogPath);
        }catch(Exception e){

        }
    }

    public static void printStartedInfo(){
        System.out.println("	");
        System.out.println("Simba Server has been Started!");
        System.out.println("*******************************************");
        System.out.println("*                                         *");
        System.out.println("*                                         *");
        System.out.println("*       Simba-General-Monitor-Server      *");
        System.out.println("*                                         *");
        System.out.println("*                                         *");
        System.out.println("*******************************************");
        System.out.println("	");
    }

    /**
     * Converts every slash to the platform separator and drops one trailing separator: with
     * PATH_SEP "/", a\b\ becomes a/b/ and then a/b. The arguments are regular expressions, so one
     * backslash is written as four characters in source. The path must be non-empty, since the
     * last-character check calls substring(length - 1).
     */
    public static String replaceSlash(String path) {
        String result = path;
        if (GlobalParam.PATH_SEP.equals("\\")) {
            result = result.replaceAll("/", "\\\\");
        } else {
            result = result.replaceAll("\\\\", "/");
        }
        if (result.substring(result.length() - 1).equals(GlobalParam.PATH_SEP)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    //private initGlobalConfiguration
    private static void initConnectionSectionConfiguration(Element rootElement) {
        try {
            // Each of frame-sorter-server, json-content-server and websocket-content-server needs
            // ip and port attributes; a missing element or attribute throws NullPointerException
            // and a non-numeric port throws NumberFormatException, and both end the process.
            Element connElement = rootElement.getChild("Connection");
            String frameServerAddress = connElement.getChild("frame-sorter-server").getAttribute("ip").getValue();
            serverInfo.setDefaultServerAddress(frameServerAddress);

            int frameServerPort = Integer.parseInt(connElement.getChild("frame-sorter-server").getAttribute("port").getValue());
            serverInfo.setDefaultServerPort(frameServerPort);

            String jsonServerAddress = connElement.getChild("json-content-server").getAttribute("ip").getValue();
            serverInfo.setJsonServerAddress(jsonServerAddress);

            int jsonServerPort = Integer.parseInt(connElement.getChild("json-content-server").getAttribute("port").getValue());
            serverInfo.setJsonServerPort(jsonServerPort);

            String websocketServerAddress = connElement.getChild("websocket-content-server").getAttribute("ip").getValue();
            // The web-socket listener's settings are stored under the HTTP names of
            // DefaultServerInfo.
            serverInfo.setHttpServerAddress(websocketServerAddress);

            int websocketServerPort = Integer.parseInt(connElement.getChild("websocket-content-server").getAttribute("port").getValue());
            serverInfo.setHttpServerPort(websocketServerPort);

        }catch(Exception ex){
            System.out.println("[ServerParam.initConnectionSectionConfiguration] Catch an Exception:" + ex.toString());
            System.exit(5000);
        }
    }

    /**
     * Although the method declares a checked exception, every exception is caught here and ends
     * the process.
     */
    private static void initGlobalSectionConfiguration(Element rootElement) throws Exception {
        try{
            Element globalElement = rootElement.getChild("Global");
            // Element text is parsed as given, so whitespace around a number in the XML makes
            // parseInt throw.
            EVENT_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("event-threads").getText());
            IO_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("io-workers").getText());
            DECODER_THREAD_POOL_SIZE = Integer.parseInt(globalElement.getChild("decoder-workers").getText());
            LOG_PATH = globalElement.getChild("log-path").getText();
            NEED_DEBUG = globalElement.getChild("need-debug").getText();

            String newThreadEachReq = globalElement.getChild("new-thread-each-request").getText();
            // Only the text true, in any letter case, enables a new thread per request; any other
            // value, including empty text, disables it.
            if (newThreadEachReq.equalsIgnoreCase(TRUE_STRING)) {
                SorterParameter.getInstance().setNewThreadEachRequest(true);
            } else {
                SorterParameter.getInstance().setNewThreadEachRequest(false);
            }

            String needDebug = globalElement.getChild("need-debug").getText();
            SorterParameter.getInstance().setNeedDebug(needDebug.equalsIgnoreCase(TRUE_STRING));

            String debugServerHost = globalElement.getChild("debug-server-host").getText();
            if (debugServerHost.equalsIgnoreCase("")) {
                SorterParameter.getInstance().setDebugServerHost("127.0.0.1");
            } else {
                SorterParameter.getInstance().setDebugServerHost(debugServerHost);
            }

            String debugServerPort = globalElement.getChild("debug-server-port").getText();
            if (debugServerPort.equalsIgnoreCase("")) {
                SorterParameter.getInstance().setDebugServerPort("80");
            } else {
                SorterParameter.getInstance().setDebugServerPort(debugServerPort);
            }

            String serverHost = globalElement.getChild("server-host").getText();
            // server-host and server-port use the same fallbacks; text that is only whitespace is
            // not empty and is stored as given.
            if (serverHost.equalsIgnoreCase("")) {
                SorterParameter.getInstance().setServerHost("127.0.0.1");
            } else {
                SorterParameter.getInstance().setServerHost(serverHost);
            }

            String serverPort = globalElement.getChild("server-port").getText();
            if (serverPort.equalsIgnoreCase("")) {
                SorterParameter.getInstance().setServerPort("80");
            } else {
                SorterParameter.getInstance().setServerPort(serverPort);
            }

        }catch(Exception ex){
            System.out.println("[ServerParam.initGlobalSectionConfiguration] Catch an Exception:" + ex.toString());
            System.exit(5000);
        }
    }
}
