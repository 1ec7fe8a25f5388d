/*
 * Starts the server process through one shared manager. init loads startup parameters and logging,
 * opens the MySQL pool and initializes the decoder, JSON service, web-socket service and sorter
 * singletons. It then starts three network listeners and three background tasks, and last runs
 * each service manager's post-init step. setRunMode must be called before init, because initParam
 * compares runMode to choose a log configuration. The listeners take their addresses and ports
 * from ServerParam, which is filled while parameters load, so that step has to come first.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.PadFrameserver.PadFrameChannelManager;
import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.database.DbPoolInterface;
import com.brameto.common.frameserver.FrameChannelHandler;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.frameserver.TwoBFrameServer;
import com.brameto.common.jsonserver.JsonChannelHandler;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonserver.JsonServer;
import com.brameto.common.log.LogHelper;
import com.brameto.common.log.LogUtil;
import com.brameto.common.processor.FrameProcessor;
import com.brameto.common.processor.JsonProcessor;
import com.brameto.common.processor.MessageProcessor;
import com.brameto.common.processor.WebSocketProcessor;
import com.brameto.common.websocket.WebSocketChannelHandler;
import com.brameto.common.websocket.WebSocketChannelManager;
import com.brameto.common.websocket.WebSocketServer;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.WebUserInfoManager;
import com.brameto.server.components.task.ClearOldDBThread;
import com.brameto.server.components.task.KeepAliveThread;
import com.brameto.server.components.task.TestMsgThread;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.jsonservice.JsonServiceManager;
import com.brameto.server.websocket.WebServiceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;

public class ServerManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, and the private
     * constructor keeps this the only instance.
     */
    private static ServerManager instance = new ServerManager() ;
    private static final String LOG_HEADERS_CONFIG_FILE = "simba-log-header.xml";
    private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
    private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
    private static final Logger logger = Logger.getLogger(ServerManager.class) ;
    private static final String MYSQL_CONFIG_FILE = "simba-mysql-config.xml" ;
    private static final String PLC_CROSS_CONFIG_FILE = "simba-plc-config.xml";

    /**
     * The three task objects are built with the manager and started by startSingleThreadTasks near
     * the end of init.
     */
    private final ClearOldDBThread clearOldDBTask = new ClearOldDBThread();
    private final KeepAliveThread keepAliveTask = new KeepAliveThread();
    private final TestMsgThread testMsgThread = new TestMsgThread();

    //for time format
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by buildFrameServer; stays null if building the server throws before setFrameServer
     * runs.
     */
    private TwoBFrameServer frameServer;
    private WebSocketServer webServer;
    private JsonServer jsonServer;
    private String runMode ;
    /**
     * Built from the MySQL config file name when the manager is created, but not opened until
     * initDbPool calls init during startup.
     */
    private final DbPoolInterface mysqlDbPool = new DbPool(MYSQL_CONFIG_FILE,"mysql") ;

    public String getRunMode() {
        return runMode;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public static ServerManager getInstance() {
        return instance;
    }

    private ServerManager() {

    }

    public SimpleDateFormat getDateformat() {
        return dateFormat;
    }

    public TwoBFrameServer getFrameServer() {
        return frameServer;
    }

    public void setFrameServer(TwoBFrameServer frameSorterServer) {
        this.frameServer = frameSorterServer;
    }

    public DbPoolInterface getMysqlDbPool() {
        return mysqlDbPool;
    }

    //helper function for xml loader

    public Document getXmlDocFromFile(File fp) throws Exception {
        Document xmlDoc = null;
        try {
            SAXBuilder builder = null;
            String driver = "org.apache.crimson.parser.XMLReaderImpl";
            // The first argument turns validation off; the named XMLReader class must be on the
            // classpath, or building the document throws.
            builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));
            xmlDoc = builder.build(fp);
        } catch (Exception ex) {
            // xmlDoc is assigned only after build returns, so it is still null here and every
            // exception is passed on to the caller.
            if (xmlDoc == null) {
                throw ex;
            }
        }
        return xmlDoc;
    }

    /**
     * Runs startup in a fixed order: parameters and logging, database, service singletons, network
     * servers, background tasks, banner, then post-init hooks. Later steps rely on state set by
     * earlier ones, such as the server addresses read in initParam and the pool handed to
     * SQLCommandExecutor.
     */
    public void init() {
        // 1. Init the key parameter
        initParam();
        // 2. Init the database
        initDatabase();
        // 3. Init the server rest part
        initServerInstance();
        // 4. Start all servers
        buildAllServers();
        // 5. Start all tasks
        startSingleThreadTasks();
        // 6. Print the init information of the server
        ServerParam.printStartedInfo();

        // Post-init steps run last, after all servers and tasks have been started, in the same
        // order the three managers were initialized.
        postInitProcess();
    }

    public void initDatabaseMySQL() {

    }

    /**
     * Each builder catches its own exceptions, so a listener that fails to start is logged and the
     * remaining ones are still started.
     */
    protected void buildAllServers() {
        buildJsonServer();
        buildFrameServer();
        buildWebSocketServer();
    }

    /**
     * Sets the IPv4 preference before any socket is opened, then configures logging, then reads
     * the server configuration that later steps use for addresses, ports and thread counts.
     */
    protected void initParam() {
        //init the socket config
        System.setProperty("java.net.preferIPv4Stack", "true");
        //init the log config
        if(runMode.equals("debug")){
            // Any run mode other than exactly "debug", including other letter case, selects the
            // verbose log4j file; runMode must be non-null or equals throws.
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_DEBUG);
        }else {
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_VERBOSE);
        }

        //init the global param
        ServerParam.initGlobalConfiguration();

    }

    /**
     * Wires FrameProcessor to the decoder and channel managers, wraps it in a handler and binds
     * TwoBFrameServer to the frame-sorter address and port with the configured I/O and event pool
     * sizes.
     */
    private void buildFrameServer() {
        System.out.println("[Server Init] Starting the frame sorters of frame message ...");
        try {
            //bind the process thread pool and encoder and decoder
            FrameProcessor frameMessageProcessor = new FrameProcessor(FrameDecoderManager.getInstance(), FrameChannelManager.getInstance());
            //init the handler
            FrameChannelHandler handler = new FrameChannelHandler(frameMessageProcessor);

            //init the server
            setFrameServer(new TwoBFrameServer(
                    ServerParam.getServerInfo().getDefaultServerAddress(),
                    ServerParam.getServerInfo().getDefaultServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE,
                    ServerParam.EVENT_THREAD_POOL_SIZE,
                    handler));
            //start running
            this.getFrameServer().start();

            // The address is read after start, so the printed value is the one the running server
            // reports.
            String printInfo = "[Server Init] Starting the frame sorter server on: " + this.getFrameServer().getInetSocketAddress().toString();
            LogUtil.LogInfo(logger, printInfo);
            System.out.println(printInfo);
        } catch (Exception e) {
            // Errors here go through LogHelper rather than the class logger; startup continues
            // without a frame server.
            LogHelper.error(e.toString());
        }
    }

    /**
     * Same wiring as the frame server, but with JsonProcessor over JsonServiceManager and
     * JsonChannelManager, bound to the json-content-server address and port.
     */
    private void buildJsonServer(){
        System.out.println("[Server Init] Starting the json server for service ...");
        try {
            //bind the process thread pool and encoder and decoder
            MessageProcessor jsonMessageProcessor = new JsonProcessor(JsonServiceManager.getInstance(), JsonChannelManager.getInstance());
            //init the handler
            JsonChannelHandler handler = new JsonChannelHandler(jsonMessageProcessor);

            //init the server
            jsonServer = new JsonServer(
                    ServerParam.getServerInfo().getJsonServerAddress(),
                    ServerParam.getServerInfo().getJsonServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE,
                    ServerParam.EVENT_THREAD_POOL_SIZE,
                    handler);
            //start running
            this.jsonServer.start();

            String printInfo = "[Server Init] Starting the json server on: " + this.jsonServer.getInetSocketAddress().toString();
            LogUtil.LogInfo(logger, printInfo);
            System.out.println(printInfo);
        } catch (Exception e) {
            LogUtil.LogError(logger, e.toString());
        }
    }

    /**
     * Binds the web-socket listener to the websocket-content-server settings, which ServerParam
     * stores under the HTTP names; unlike the other builders, it prints the started address
     * without logging it.
     */
    private void buildWebSocketServer() {
        System.out.println("[Server Init] Starting the web-socket server for service ...");
        try {

            //bind the process thread pool and encoder and decoder
            MessageProcessor webSocketProcessor = new WebSocketProcessor(WebServiceManager.getInstance(),WebSocketChannelManager.getInstance());
            //init the handler
            WebSocketChannelHandler handler = new WebSocketChannelHandler(webSocketProcessor);

            //init the server
            webServer = new WebSocketServer(
                    ServerParam.getServerInfo().getHttpServerAddress(),
                    ServerParam.getServerInfo().getHttpServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE,
                    ServerParam.EVENT_THREAD_POOL_SIZE,
                    handler);
            //start running
            this.webServer.start();

            String printInfo = "[Server Init] Starting the web-socket server on: " + this.webServer.getInetSocketAddress().toString();
            System.out.println(printInfo);
        } catch (Exception e) {
            LogUtil.LogError(logger, e.toString());
        }
    }

    /**
     * Reads the value attribute of every child of the Headers element and registers it with both
     * the frame and the pad frame channel managers, so both receive the same headers in file
     * order.
     */
    private void initSendHeaders() {
        try {
            Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File("etc"+GlobalParam.PATH_SEP+LOG_HEADERS_CONFIG_FILE));
            Element root = rootDoc.getRootElement();
            final Element headersElement = root.getChild("Headers");
            final List<Element> headers = headersElement.getChildren();
            for (Element element: headers) {
                String value = element.getAttributeValue("value");
                FrameChannelManager.getInstance().addHeader(value);
                PadFrameChannelManager.getInstance().addHeader(value);
            }
        } catch (Exception ex) {
            // A missing file, a missing Headers element or a parse error lands here; it is logged
            // and startup continues with whatever headers were added before the failure.
            LogUtil.LogError(logger, "Send headers init error : " + ex.getMessage());
        }
    }

    private void initDatabase() {
        initDbPool();
    }

    /**
     * Opens the pool first and then hands it to SQLCommandExecutor, so SQL commands cannot use the
     * pool before this step.
     */
    private void initDbPool() {
        mysqlDbPool.init(true);
        SQLCommandExecutor.getInstance().setDbPool( mysqlDbPool );
    }

    private void initFrameDecodeManager(){
        FrameDecoderManager.getInstance().init();
    }

    private void initJsonServiceManager(){
        JsonServiceManager.getInstance().init();
    }

    private void initWebScoketManager(){
        WebServiceManager.getInstance().init();
    }

    private void initCommandParams(){
        CommandParams.getInstance().init();
    }

    /**
     * Initializes the decoder, JSON and web-socket service managers, then the sorter from the PLC
     * config file, command parameters, send headers and web users, all before any listener starts.
     */
    private void initServerInstance(){
        initFrameDecodeManager();
        initJsonServiceManager();
        initWebScoketManager();

        SorterManager.getInstance().init(PLC_CROSS_CONFIG_FILE);

        initCommandParams();
        initSendHeaders();
        initWebUser();
    }

    private void initWebUser(){
        WebUserInfoManager.getInstance().init();
    }

    private void postInitProcess(){
        FrameDecoderManager.getInstance().postInitProcess();
        JsonServiceManager.getInstance().postInitProcess();
        WebServiceManager.getInstance().postInitProcess();
    }


    /**
     * Starts the keep-alive, old-database cleanup and test message tasks after all three server
     * builders have run.
     */
    private void startSingleThreadTasks() {
        keepAliveTask.start();
        clearOldDBTask.start();
        testMsgThread.start();
    }
}
