/*
 * Boots the whole server through one singleton. init runs a fixed sequence: it reads the global
 * config and configures logging, loads the log headers from XML and opens the MySQL pool. It then
 * starts three listeners (binary frame, JSON and HTTP), initializes the decoder, service and
 * sorter component singletons, and starts four background tasks. Last, it prints a banner and
 * gives each component a post-init pass. The run mode must be set through setRunMode before init,
 * because initParam compares it to choose the log4j file. Each listener start has its own
 * try/catch, so a failed start is logged and startup goes on.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.database.DbPoolInterface;
import com.brameto.common.frameserver.FrameChannelHandler;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.frameserver.TwoBFrameServer;
import com.brameto.common.httpserver.HttpChannelHandler;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.httpserver.HttpServer;
import com.brameto.common.jsonserver.JsonChannelHandler;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonserver.JsonServer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.processor.FrameProcessor;
import com.brameto.common.processor.HttpProcessor;
import com.brameto.common.processor.JsonProcessor;
import com.brameto.common.processor.MessageProcessor;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.SorterParams;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.httpservice.HttpServiceManager;
import com.brameto.server.jsonservice.JsonServiceManager;
import com.brameto.server.task.DataClearTask;
import com.brameto.server.task.DataRestoreTask;
import com.brameto.server.task.SortResultOfferTask;
import com.brameto.server.task.SorterStatusTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;

/**
 * Holds the server-wide state that other classes reach through getInstance: the three listener
 * servers, the MySQL pool, the log header list and the background task objects.
 */
public class ServerManager {

    /**
     * <p/>
     * <p>
     * <b>注明:</b>创建ServerManager的单例
     * </p>
     * <p/>
     */
    public static ServerManager getInstance() {
        // Returns the object created once by the static field initializer when the class loads, so
        // every caller shares the same instance.
        return instance;
    }

    /**
     * This runs before the static constants declared below it. That works because the instance
     * field initializers use only compile-time String constants, which are inlined, and never
     * touch logger, which is still null at this moment.
     */
    private static ServerManager instance = new ServerManager();
    /**
     * Only the header file is read here, from the etc directory by initLogHeaders. The other file
     * names are handed to ServerParam, DbPool, PlatManager and SorterManager, which resolve them
     * themselves.
     */
    private static final String LOG_HEADERS_CONFIG_FILE = "simba-header-config.xml";
    private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
    private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
    private static final Logger logger = Logger.getLogger(ServerManager.class);
    private static final String MYSQL_DATABASE_CONFIG_FILE = "simba-mysql-config.xml";
    private static final String PLAT_CONFIG_FILE = "simba-plat-config.xml";
    private static final String PLC_CONFIG_FILE = "simba-plc-config.xml";

    //数据清除任务
    private final DataClearTask dataClearTask = new DataClearTask();
    //数据自动重传任务
    private final DataRestoreTask dataRestoreTask = new DataRestoreTask();
    //时间格式化类
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //定义连接客户端的二进制协议监听服务器
    private TwoBFrameServer frameServer;
    /**
     * json协议服务监听
     */
    private JsonServer jsonServer;

    /**
     * Http格式的接口服务
     */
    private HttpServer httpServer;
    //定义日志发送头
    private final List<String> logHeaders = new LinkedList<String>();
    //**************************************************************************
    //              数据库相关
    //**************************************************************************
    private final DbPoolInterface mysqlDbPool = new DbPool(MYSQL_DATABASE_CONFIG_FILE, "mysql");
    private final String privateKey = "PRIVATE_KEY_PLACEHOLDER";
    /**
     * 运行模式
     */
    private String runMode;
    private int serialNumber;
    //分拣机状态查询线程
    private final SorterStatusTask sorterStatusTask = new SorterStatusTask();
    private final SortResultOfferTask sortResultOfferTask = new SortResultOfferTask();

    /**
     * Private constructor of the singleton.
     */
    private ServerManager() {
    }

    /**
     * @return the dataRestoreTask
     */
    public DataRestoreTask getDataRestoreTask() {
        return dataRestoreTask;
    }

    /**
     * @return the dateformat
     */
    public SimpleDateFormat getDateformat() {
        return dateFormat;
    }

    public com.brameto.common.frameserver.TwoBFrameServer getFrameServer() {
        return frameServer;
    }

    /**
     * @return the privateKey
     */
    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * @return the runMode
     */
    public String getRunMode() {
        return runMode;
    }

    /**
     * @return the serialNumber
     */
    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Parses a file with a non-validating SAX2 reader created from the named Crimson XMLReader
     * class; if that class cannot be loaded, build throws and the exception reaches the caller.
     * ServerParam.initGlobalConfiguration and initLogHeaders both load their XML through this
     * method.
     */
    public Document getXmlDocFromFile(File fp) throws Exception {
        Document xmlDoc = null;
        SAXBuilder builder;
        try {
            String driver = "org.apache.crimson.parser.XMLReaderImpl";
            builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));
            xmlDoc = builder.build(fp);
        } catch (Exception ex) {
            // xmlDoc is assigned only when build returns, so after any failure it is still null
            // here and the original exception is rethrown unchanged.
            if (xmlDoc == null) {
                throw ex;
            }
        }
        return xmlDoc;
    }

    /**
     * <p/>
     * <p>
     * <b>说明:</b>初始化及启动Server端各项服务
     * </p>
     */
    public void init() {
        // Order matters here. initParam must come first because it fills serverInfo and the thread
        // pool sizes that initTransports reads. initLogHeaders must come before initTransports
        // because buildFrameServer copies logHeaders into the frame processor and channel manager.
        initParam();
        initLogHeaders();
        initDatabase();
        initTransports();
        initServerInstance();
        initThreadTasks();
        ServerParam.printStartedInfo();
        // This second pass over the components runs only after all init calls, the task starts and
        // the banner.
        postInitProcess();
    }

    /**
     * 设置二进制协议监听服务器
     *
     * @param frameSorterServer the frameServer to set
     */
    public void setFrameMessageServer(TwoBFrameServer frameSorterServer) {
        this.frameServer = frameSorterServer;
    }

    /**
     * @param runMode the runMode to set
     */
    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    protected void initDbPool() {
        // The pool is built at construction from the MySQL config file under the name mysql. Here
        // it is initialized and then handed to the SQLCommandExecutor singleton, so executor
        // queries go through this pool.
        mysqlDbPool.init(true);
        SQLCommandExecutor.getInstance().setDbPool(mysqlDbPool);
    }

    protected void initParam() {
        // Set before any listener socket is created, so the JVM networking classes see the IPv4
        // preference when they are first used.
        System.setProperty("java.net.preferIPv4Stack", "true");
        // runMode must be non-null here. Only the exact string debug selects the debug log4j file;
        // verbose, empty or any other value selects the verbose one. The root logger is configured
        // before initGlobalConfiguration reads log-path, so it uses LOG_PATH's default directory.
        if (runMode.equals("debug")) {
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_DEBUG);
        } else {
            ServerParam.initRootLogger(LOG4J_CONFIG_FILE_VERBOSE);
        }
        ServerParam.initGlobalConfiguration();
    }

    protected void initTransports() {
        // The three builds are independent: each catches and logs its own exception, so a failure
        // in one does not prevent the next from starting.
        buildFrameServer();
        buildJsonServer();
        buildHttpServer();
    }

    private void buildFrameServer() {

        System.out.println("[Server Init] Starting the tcp server of frame message ...");

        try {
            //初始化二进制协议处理监听，监听是所有协议的入口
            FrameProcessor frameMessageProcessor = new FrameProcessor(FrameDecoderManager.getInstance(),
                    FrameChannelManager.getInstance());
            FrameChannelHandler handler = new FrameChannelHandler(frameMessageProcessor);
            setFrameMessageServer(new TwoBFrameServer(ServerParam.getServerInfo().getDefaultServerAddress(),
                    ServerParam.getServerInfo().getDefaultServerPort(), ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler));
            // The processor and FrameChannelManager both receive the headers loaded by
            // initLogHeaders. If that load failed, the list is empty and the loop adds nothing.
            frameMessageProcessor.setLogHeaders(logHeaders);
            for (String header : logHeaders) {
                FrameChannelManager.getInstance().addHeader(header);
            }
            // Headers are registered before start, so they are already in place when the listener
            // comes up; the bound address is read only after start for the log line.
            getFrameServer().start();
            //定义打印信息
            String printInfo = "[Server Init] Starting the frame sorter server on: " + getFrameServer().getInetSocketAddress().toString();
            //记录日志信息
            LogUtil.LogDebug(logger, printInfo);
            //打印输出
            System.out.println(printInfo);
        } catch (Exception e) {
            //记录异常信息
            LogUtil.LogError(logger, e.toString());
        }
    }

    private void buildJsonServer() {

        System.out.println("[Server Init] Starting the json server for service ...");
        try {
            // Built like the frame listener but with no log headers. It uses the
            // json-content-server address and port and the same pool sizes.
            MessageProcessor jsonMessageProcessor = new JsonProcessor(JsonServiceManager.getInstance(), JsonChannelManager.getInstance());
            JsonChannelHandler handler = new JsonChannelHandler(jsonMessageProcessor);
            jsonServer = new JsonServer(ServerParam.getServerInfo().getJsonServerAddress(),
                    ServerParam.getServerInfo().getJsonServerPort(), ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE,
                    handler);
            jsonServer.start();
            //定义打印信息
            String printInfo = "[Server Init] Starting the json server on: " + jsonServer.getInetSocketAddress().toString();
            //记录日志
            LogUtil.LogDebug(logger, printInfo);
            //控制台输出
            System.out.println(printInfo);
        } catch (Exception e) {
            //记录异常信息
            LogUtil.LogError(logger, e.toString());
        }
    }

    private void buildHttpServer() {

        System.out.println("[Server Init] Starting the Http server for service ...");

        try {
            // The HTTP listener follows the same pattern on the http-json-server address and port,
            // with its processor tied to the HTTP service and channel manager singletons.
            MessageProcessor httpProcessor = new HttpProcessor(HttpServiceManager.getInstance(), HttpChannelManager.getInstance());
            HttpChannelHandler handler = new HttpChannelHandler(httpProcessor);
            httpServer = new HttpServer(ServerParam.getServerInfo().getHttpServerAddress(),
                    ServerParam.getServerInfo().getHttpServerPort(),
                    ServerParam.IO_THREAD_POOL_SIZE, ServerParam.EVENT_THREAD_POOL_SIZE, handler);
            httpServer.start();
            //定义打印信息
            String printInfo = "[Server Init] Starting the Http server on: " + httpServer.getInetSocketAddress().toString();
            //记录日志
            LogUtil.LogDebug(logger, printInfo);
            //控制台输出
            System.out.println(printInfo);
        } catch (Exception e) {
            //记录异常信息
            LogUtil.LogError(logger, e.toString());
        }
    }

    private void initBarcodeManager() {
        BarcodeManager.getInstance().init();
    }

    private void initPlcManager() {
        SorterManager.getInstance().init(PLC_CONFIG_FILE);
    }

    private void initCommandParams() {
        CommandParams.getInstance().init();
    }

    private void initDatabase() {
        //初始化数据库连接池
        initDbPool();
    }

    private void initFrameDecodeManager() {
        FrameDecoderManager.getInstance().init();
    }

    private void initJsonServiceManager() {
        JsonServiceManager.getInstance().init();
    }

    private void initHttpServiceManager() {
        HttpServiceManager.getInstance().init();
    }


    private void initLogHeaders() {
        try {
            // Builds the path etc, then GlobalParam's separator, then the header file name. It
            // appends the value attribute of every child of the root's Headers element, in
            // document order; a child without that attribute adds null.
            Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File("etc" +
                    GlobalParam.PATH_SEP + LOG_HEADERS_CONFIG_FILE));
            Element root = rootDoc.getRootElement();
            // If the Headers element is missing, getChildren throws a NullPointerException. The
            // catch below turns that into a log entry, logHeaders stays empty and startup
            // continues.
            Element headersElement = root.getChild("Headers");
            List<Element> headers = headersElement.getChildren();
            for (Element element : headers) {
                String value = element.getAttributeValue("value");
                // Values are appended to the existing list, so a second call would add every
                // header again.
                logHeaders.add(value);
            }
        } catch (Exception ex) {
            // The error goes through LoggerExecutor as a LogTask with level argument 2, not
            // straight to the logger.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "Send headers init error : " + ex.getMessage(), 2));
        }
    }

    private void initMachineParameters() {
        MachineParams.getInstance().loadBasicConfig();
    }

    private void initPlatInstanceManager() {
        PlatManager.getInstance().init(PLAT_CONFIG_FILE);
    }

    /**
     * The component singletons are initialized one after another in this fixed order, after the
     * listeners have started. SorterParams already holds the slot number and flags set by
     * ServerParam before its own init runs here.
     */
    private void initServerInstance() {
        //初始化帧解析层
        initFrameDecodeManager();
        //初始化Json内容解析层
        initJsonServiceManager();
        //初始化Http协议解析层
        initHttpServiceManager();
        //初始化服务参数
        initCommandParams();
        //初始化分拣实例管理
        initPlatInstanceManager();
        //初始化分拣机型参数
        initSorterParameters();
        //初始化机型信息
        initMachineParameters();
        //初始化滑块
        initSlotManager();
        //初始化控制器
        initSortControllerManager();
        //初始化分拣指令组合
        initSortCommandManager();
        //初始化条码管理
        initBarcodeManager();
        //初始化PLCServer模块
        initPlcManager();
    }

    private void initSlotManager() {
        SlotManager.getInstance().init();
    }

    private void initSortCommandManager() {
        SortProtocolCreator.getInstance().init();
    }

    private void initSortControllerManager() {
        SortControllerManager.getInstance().init();
    }

    private void initSorterParameters() {
        SorterParams.getInstance().init();
    }

    /**
     * Each task object is a final field created along with the singleton. init calls start on each
     * of them once, after every component has been initialized.
     */
    private void initThreadTasks() {
        //数据清除任务
        dataClearTask.start();
        //数据自动重传任务
        dataRestoreTask.start();
        // 开启分拣结果发送任务
        sortResultOfferTask.start();
        sorterStatusTask.start();
    }

    private void postInitProcess() {
        // Components get a second pass in a fixed order. SortInfoManager receives only this pass;
        // this class never calls an init method on it.
        FrameDecoderManager.getInstance().postInitProcess();
        JsonServiceManager.getInstance().postInitProcess();
        HttpServiceManager.getInstance().postInitProcess();
        PlatManager.getInstance().postInitProcess();
        SlotManager.getInstance().postInitProcess();
        SortInfoManager.getInstance().postInitProcess();
        whenInitProcessEnd();
    }

    private void whenInitProcessEnd() {
    }
}
