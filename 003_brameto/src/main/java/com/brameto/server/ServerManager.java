/*
 * Holds one eagerly created instance that boots the sorting server. init runs these steps in
 * order: read parameters and set up logging, open the MySQL pool, initialize the manager
 * singletons, start the frame, delimiter, HTTP and JSON listeners, start the background tasks,
 * print the startup info, and run the managers' post-init hooks. setRunMode must be called before
 * init, because initParam reads runMode. Log headers and stale-data rules are read from XML under
 * the etc directory through getXmlDocFromFile and pushed into FrameChannelManager, the frame
 * processor and OrderManager. Each listener is built in its own try block, so one failure is
 * logged and the later steps still run.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.database.DbPoolInterface;
import com.brameto.common.delimiterserver.DelimiterChannelHandler;
import com.brameto.common.delimiterserver.DelimiterServer;
import com.brameto.common.frameserver.FrameChannelHandler;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.frameserver.OneBFrameServer;
import com.brameto.common.httpserver.HttpChannelHandler;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.httpserver.HttpServer;
import com.brameto.common.jsonserver.JsonChannelHandler;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonserver.JsonServer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogHelper;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.processor.DelimiterProcessor;
import com.brameto.common.processor.FrameProcessor;
import com.brameto.common.processor.HttpProcessor;
import com.brameto.common.processor.JsonProcessor;
import com.brameto.common.processor.MessageProcessor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.DeleteData;
import com.brameto.server.components.task.DataUploadCheckTask;
import com.brameto.server.components.task.DataUploadTask;
import com.brameto.server.components.task.DelStaleDataTask;
import com.brameto.server.components.task.LpnStatusCheckTask;
import com.brameto.server.components.task.OrderDataResotreMysqlTask;
import com.brameto.server.components.task.PollModeTask;
import com.brameto.server.components.task.ReturnInfoResotreMysqlTask;
import com.brameto.server.components.task.SortResultStaticTask;
import com.brameto.server.components.task.SorterStatusTask;
import com.brameto.server.components.task.SynTimeTask;
import com.brameto.server.delimterdecoder.DelimiterDecoderManager;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.httpservice.HttpServiceManager;
import com.brameto.server.jsonservice.JsonServiceManager;
import com.brameto.server.netclient.DefaultBootstrapManager;
import com.brameto.server.netclient.DefaultClientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;

public class ServerManager {
    /**
     * These are bare file names. The pools, client manager, plat manager and log4j setup resolve
     * them themselves, while the header and stale-data files are opened here under the etc
     * directory.
     */
    private static final String CLIENT_CONFIG_FILE = "simba-client-config.xml";
    private static final String LOG_HEADERS_CONFIG_FILE = "simba-header-config.xml";
    private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
    private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
    /**
     * Log4j Logger
     */
    private static final Logger logger = Logger.getLogger(ServerManager.class);
    private static final String MYSQL_DATABASE_CONFIG_FILE = "simba-mysql-config.xml";
    private static final String MYSQL_STO_DATABASE_CONFIG_FILE = "sto-mysql-config.xml";
    private static final String PLAT_CONFIG_FILE = "simba-plat-config.xml";
    private static final String STALE_DATA_FILE = "simba-staleData-config.xml";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Frame 消息服务器
     */
    private OneBFrameServer frameServer;
    private DelimiterServer delimiterServer;
    /**
     * Http 消息服务器
     */
    private HttpServer httpServer;
    /**
     * Json 消息服务器
     */
    private JsonServer jsonServer;
    /**
     * 1B 帧协议日志头
     */
    private final List<String> logHeaders = new LinkedList<String>();
    // 数据库池

    /*** MYSQL 数据库实例池 */
    private final DbPoolInterface mysqlDbPool = new DbPool(MYSQL_DATABASE_CONFIG_FILE, "mysql");
    private final DbPoolInterface stoMysqlDbPool = new DbPool(MYSQL_STO_DATABASE_CONFIG_FILE, "mysql");
    /**
     * 日志与分拣服务运行模式，release或debug。由此变量控制选用的log4j配置。
     */
    private String runMode;
    /**
     * 分拣系统固定的编码
     */
    private int serialNumber;

    /**
     * Task objects are created along with the singleton and are started only by
     * startSingleThreadTasks. Several are public, so other components read them directly.
     */
    private final SorterStatusTask sorterStatusTask = new SorterStatusTask();
    private final SortResultStaticTask sortResultStaticTask = new SortResultStaticTask();
    public final DataUploadCheckTask dataUploadCheckTask = new DataUploadCheckTask();
    public final OrderDataResotreMysqlTask orderDataRestoreTask = new OrderDataResotreMysqlTask();
    public final DelStaleDataTask delStaleDataTask = new DelStaleDataTask();
    private final DataUploadTask dataUploadTask = new DataUploadTask();
    private final ReturnInfoResotreMysqlTask returnInfoResotreMysqlTask = new ReturnInfoResotreMysqlTask();
    private final LpnStatusCheckTask lpnStatusTask = new LpnStatusCheckTask();

    public final SynTimeTask synTimeTask = new SynTimeTask();
    public final PollModeTask pollModeTask = new PollModeTask();
    public final DeleteData deleteData = new DeleteData();
    /**
     * ServerManager 单例实例
     */
    private static ServerManager instance = new ServerManager();

    /**
     * 取得ServerManager实例，该实例在类加载时生成
     *
     * @return ServerManager 单例实例
     */
    public static ServerManager getInstance() {
        // The instance is created during class initialization. Its field initializers, including
        // both DbPool constructions and every task object, therefore run at that moment rather
        // than in init.
        return instance;
    }

    private ServerManager() {
    }

    public SimpleDateFormat getDateformat() {
        return dateFormat;
    }

    /**
     * 取得Frame消息服务器实例
     *
     * @return
     */
    public OneBFrameServer getFrameServer() {
        // Null until buildFrameServer assigns it. It stays null if constructing OneBFrameServer
        // throws there.
        return frameServer;
    }

    public String getRunMode() {
        return runMode;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Parses the file with a SAX2 reader loaded by class name. Any failure, including that class
     * being absent from the classpath, reaches the caller as an exception.
     */
    public Document getXmlDocFromFile(File fp) throws Exception {
        Document xmlDoc = null;
        try {
            SAXBuilder builder = null;

            String driver = "org.apache.crimson.parser.XMLReaderImpl";
            // The false argument makes the reader non-validating, so the document is not checked
            // against a DTD.
            builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));

            xmlDoc = builder.build(fp);
        } catch (Exception ex) {
            // xmlDoc is assigned only after build returns, so it is still null whenever this catch
            // runs, and every exception is rethrown.
            if (xmlDoc == null)
                throw ex;
        }
        return xmlDoc;
    }

    /**
     * 初始化所有的参数与服务器实例，并启动服务器实例监听，服务器启动标志也在该方法结束
     */
    public void init() {
        // 初始化所有服务器参数至GlobalParam与ServerParam中，以便后期使用。
        initParam();

        // 初始化所有的数据库参数配置
        initDatabase();

        // 初始化所有的服务与服务器实例
        initServerInstance();

        //初始化Server
        buildAllServers();

        // 启动各单线程任务
        startSingleThreadTasks();

        // 打印启动信息，开始服务
        ServerParam.printStartedInfo();

        // 执行初始化过程中需要后续执行的任务
        postInitProcess();
    }

    /**
     * 设置Frame消息服务器实例
     *
     * @param frameSorterServer
     */
    public void setFrameMessageServer(OneBFrameServer frameSorterServer) {
        this.frameServer = frameSorterServer;
    }

    /**
     * 设置程序运行模式
     *
     * @param runMode
     */
    public void setRunMode(String runMode) {
        // initParam calls equals on this value, so it must be set before init; a null value throws
        // there.
        this.runMode = runMode;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    // 启动本地的服务器端口监听
    protected void buildAllServers() {
        // Frame协议服务器初始化
        buildFrameServer();

        // Delimter协议服务器初始化
        buildDelimterServer();

        // 内部Http服务器初始化
        buildHttpServer();

        // 内部Json服务器初始化
        buildJsonServer();
    }

    /**
     * Initializes the main MySQL pool with init(true), then hands it to the SQLCommandExecutor
     * singleton so commands run through that executor use this pool. init reaches this via
     * initDatabase before any manager is initialized.
     */
    protected void initDbPool() {
        // 初始化数据库操作池
        mysqlDbPool.init(true);
        SQLCommandExecutor.getInstance().setDbPool(mysqlDbPool);
    }

    /**
     * The IPv4 preference is set before any server socket is opened, because the JDK reads it when
     * networking is first used. A runMode of exactly "debug" selects the debug log4j file; any
     * other value selects the verbose one.
     */
    protected void initParam() {
        // 设置为IPV4的网络栈
        System.setProperty("java.net.preferIPv4Stack", "true");
        // 初始化log4j log 参数
        if (runMode.equals("debug"))
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_DEBUG);
        else
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_VERBOSE);
        // 初始化分拣服务参数
        ServerParam.initGlobalConfiguration();
    }

    /**
     * delimter协议服务器初始化，端口为默认服务器端口减一
     */
    private void buildDelimterServer() {
        System.out.println("【Server Init】 Starting the tcp server of delimter message ...");

        try {
            // The delimiter processor is given FrameChannelManager as its channel manager, shared
            // with the frame processor rather than having a manager of its own.
            final DelimiterProcessor delimiterMessageProcessor = new DelimiterProcessor(
                    DelimiterDecoderManager.getInstance(), FrameChannelManager.getInstance());
             DelimiterChannelHandler handler = new  DelimiterChannelHandler(
                    delimiterMessageProcessor);

            // Listens on the frame server's address, one port below the default server port; for
            // example, a default of 9000 gives 8999. The frame server takes the default port
            // itself.
            setDelimiterServer(new DelimiterServer(ServerParam.getServerInfo().getDefaultServerAddress(),
                    ServerParam.getServerInfo().getDefaultServerPort()-1,
                    ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler));
            // 启动服务器端口监听
            this.getDelimiterServer().start();
            // 打印日志
            String printInfo = "【Server Init】"
                    + "Starting the delimter sorter server on: "
                    + ServerParam.getServerInfo().getDefaultServerAddress()
                    + ":" + (ServerParam.getServerInfo().getDefaultServerPort()-1);
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), printInfo,
                            1));
            System.out.println(printInfo);
        } catch (Exception e) {
            // Errors are only logged, so init goes on. delimiterServer stays null if construction
            // failed, or holds a server whose start failed.
            LogHelper.error(e.toString());
        }
    }

    /**
     * Frame协议服务器初始化
     */
    private void buildFrameServer() {
        System.out.println("【Server Init】 Starting the tcp server of frame message ...");

        try {
            final FrameProcessor frameMessageProcessor = new FrameProcessor(
                    FrameDecoderManager.getInstance(), FrameChannelManager.getInstance());
             FrameChannelHandler handler = new  FrameChannelHandler(
                    frameMessageProcessor);

            // The server is stored before start, so getFrameServer works in the log line below,
            // and the field is already set even if start then throws.
            setFrameMessageServer(new OneBFrameServer(ServerParam.getServerInfo().getDefaultServerAddress(),
                    ServerParam.getServerInfo().getDefaultServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler));
            // Passes the list that initSendHeaders filled during initServerInstance, which init
            // runs before buildAllServers.
            frameMessageProcessor.setLogHeaders(logHeaders);
            // 启动服务器端口监听
            this.getFrameServer().start();
            // 打印日志
            String printInfo = "【Server Init】"
                    + "Starting the frame sorter server on: "
                    + this.getFrameServer().getInetSocketAddress().toString();
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), printInfo,
                            1));
            System.out.println(printInfo);
        } catch (Exception e) {
            LogHelper.error(e.toString());
        }
    }

    /**
     * Http协议服务器初始化
     */
    private void buildHttpServer() {
        System.out.println("【Server Init】 Starting the http server for http-json-data ...");

        try {
            final MessageProcessor httpMessageProcessor = new HttpProcessor(
                    HttpServiceManager.getInstance(), HttpChannelManager.getInstance());
             HttpChannelHandler handler = new  HttpChannelHandler(
                    httpMessageProcessor);

            // The HTTP listener uses its own address and port from the server info, independent of
            // the frame server's.
            this.httpServer = new HttpServer(ServerParam.getServerInfo().getHttpServerAddress(),
                    ServerParam.getServerInfo().getHttpServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler);
            // 启动服务器端口监听
            this.httpServer.start();
            // 打印日志
            String printInfo = "【Server Init】"
                    + "Starting the http server on: "
                    + this.httpServer.getInetSocketAddress().toString();
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), printInfo,
                            1));
            System.out.println(printInfo);
        } catch (Exception e) {
            LogHelper.error(e.toString());
        }
    }

    /**
     * Json协议服务器初始化
     */
    private void buildJsonServer() {
        System.out.println("【Server Init】 Starting the json server for service ...");

        try {
            final MessageProcessor jsonMessageProcessor = new JsonProcessor(
                    JsonServiceManager.getInstance(), JsonChannelManager.getInstance());
            final JsonChannelHandler handler = new JsonChannelHandler(
                    jsonMessageProcessor);

            // The JSON listener likewise takes its own address and port from the server info.
            jsonServer = new JsonServer(ServerParam.getServerInfo().getJsonServerAddress(),
                    ServerParam.getServerInfo().getJsonServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler);
            // 启动服务器端口监听
            this.jsonServer.start();
            // 打印日志
            String printInfo = "【Server Init】"
                    + "Starting the json server on: "
                    + jsonServer.getInetSocketAddress().toString();
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), printInfo,
                            1));
            System.out.println(printInfo);
        } catch (Exception e) {
            LogHelper.error(e.toString());
        }
    }

    private void initClientBootstrap() {
        // 初始化客户端连接控制
        DefaultBootstrapManager.getInstance().init();
    }

    // 初始化客户端管理
    private void initClientManager() {
        DefaultClientManager.getInstance().init(CLIENT_CONFIG_FILE);
    }

    // 初始化命令参数
    private void initCommandParams() {
        // 初始化命令配置信息
        CommandParams.getInstance().init();
    }

    private void initDatabase() {
        // 初始化数据库连接池
        initDbPool();
    }

    private void initFrameDecodeManager() {
        FrameDecoderManager.getInstance().init();
    }

    private void initHttpServiceManager() {
        HttpServiceManager.getInstance().init();
    }

    private void initJsonServiceManager() {
        JsonServiceManager.getInstance().init();
    }

    private void initDelimiterServiceManager() {
        DelimiterDecoderManager.getInstance().init();
    }

    private void initPlatInstanceManager() {
        // 初始化所有的Plat实例
        PlatInstanceManager.getInstance().init(PLAT_CONFIG_FILE);
    }

    private void initSendHeaders() {
        Document rootDoc;
        try {
            // The path is relative to the working directory, e.g. etc followed by
            // GlobalParam.PATH_SEP and the header config file name.
            rootDoc = ServerManager.getInstance().getXmlDocFromFile(
                    new File("etc" + GlobalParam.PATH_SEP + LOG_HEADERS_CONFIG_FILE));

            Element root = rootDoc.getRootElement();
            // getChild returns null when there is no Headers element, so the next line throws. The
            // catch then logs the error and leaves both header lists empty.
            Element headersElement = root.getChild("Headers");
            List<Element> headers = headersElement.getChildren();

            for (Iterator<Element> iterator = headers.iterator(); iterator.hasNext();) {
                Element element = iterator.next();
                // A child without a value attribute yields null, which is still added to both
                // destinations.
                String value = element.getAttributeValue("value");
                // 将解析的log header信息加入FrameChannelManager
                FrameChannelManager.getInstance().addHeader(value);
                // The frame processor later receives this same list in buildFrameServer, so
                // headers must be loaded here first.
                logHeaders.add(value);

            }

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "Send headers init error : "
                            + ex.getMessage(), 2));
        }
    }

    private void initStaleData() {
        Document rootDoc;
        try {
            rootDoc = ServerManager.getInstance().getXmlDocFromFile(
                    new File("etc" + GlobalParam.PATH_SEP + STALE_DATA_FILE));

            Element root = rootDoc.getRootElement();
            // A missing StaleDatas element makes getChildren throw, so no rules are registered and
            // only a log entry results.
            Element StaleDataElement = root.getChild("StaleDatas");
            List<Element> staleData = StaleDataElement.getChildren();

            for (Iterator<Element> iterator = staleData.iterator(); iterator.hasNext();) {
                Element element = iterator.next();
                String name = element.getAttributeValue("name");
                // parseInt throws on a missing or non-numeric days attribute. The catch ends the
                // loop but keeps rules already added; for example, with days "30" then "x", only
                // the first rule is registered.
                int days = Integer.parseInt(element.getAttributeValue("days"));
               // Each entry gets its own DeleteData, separate from the deleteData field, so every
               // rule keeps its own name and days.
               DeleteData deleteData = new DeleteData();
                deleteData.setDelName(name);
                deleteData.setDelDays(days);
                // Rules are appended to OrderManager's list while initServerInstance runs, which
                // is before startSingleThreadTasks starts delStaleDataTask.
                OrderManager.getInstance().getDelDataList().add(deleteData);
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "Send headers init error : "
                            + ex.getMessage(), 2));
        }
    }

    // 初始化所有的管理实例
    private void initServerInstance() {
        // Decoder and service managers are initialized here because buildAllServers, which init
        // runs next, hands their singletons to the message processors. Header and stale-data
        // loading also happen at this stage, ahead of server and task startup.
        initFrameDecodeManager();
        initJsonServiceManager();
        initDelimiterServiceManager();
        initHttpServiceManager();
        initCommandParams();
        initPlatInstanceManager();
        initSlotManager();
        initSortControllerManager();
        initSortCommandManager();
        initClientBootstrap();
        initClientManager();
        initSendHeaders();
        initSorterParameters();
        initStaleData();
    }

    private void initSlotManager() {
        SlotManager.getInstance().init();
    }

    private void initSortCommandManager() {
        SorterProtocolCreator.getInstance().init();
    }

    private void initSortControllerManager() {
        SortControllerManager.getInstance().init();
    }

    private void initSorterParameters() {
        SorterCommonParams.getInstance().init();
    }

    /**
     * Runs after every listener and task has been started, so these hooks execute against a
     * running server.
     */
    private void postInitProcess() {
        FrameDecoderManager.getInstance().postInitProcess();
        JsonServiceManager.getInstance().postInitProcess();
        PlatInstanceManager.getInstance().postInitProcess();
        SlotManager.getInstance().postInitProcess();

        // 执行初始化结束后的处理流程
        whenInitProcessEnd();
    }

    /**
     * Starts all ten task fields in this fixed order, after the listeners have been built.
     */
    private void startSingleThreadTasks() {
        pollModeTask.start();
        sorterStatusTask.start();
        sortResultStaticTask.start();
        dataUploadCheckTask.start();
        orderDataRestoreTask.start();
        dataUploadTask.start();
        lpnStatusTask.start();
        returnInfoResotreMysqlTask.start();
        synTimeTask.start();
        delStaleDataTask.start();
    }

    private void whenInitProcessEnd() {

    }

    /**
     * These accessors expose the task objects that were started in startSingleThreadTasks.
     */
    public SortResultStaticTask getSortResultStaticTask() {
        return sortResultStaticTask;
    }

    public OrderDataResotreMysqlTask getOrderRestoreTask() {
        return orderDataRestoreTask;
    }

    public ReturnInfoResotreMysqlTask getReturnRestoreTask() {
        return returnInfoResotreMysqlTask;
    }

    /**
     * Null until buildDelimterServer assigns it. It stays null if constructing DelimiterServer
     * throws.
     */
    public DelimiterServer getDelimiterServer() {
        return delimiterServer;
    }

    public void setDelimiterServer(DelimiterServer delimiterServer) {
        this.delimiterServer = delimiterServer;
    }
}
