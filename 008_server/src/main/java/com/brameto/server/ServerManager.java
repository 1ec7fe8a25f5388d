/*
 * Starts the sorter server process from one instance created when the class loads. init reads
 * configuration and sets up logging, opens two database pools, initialises the component
 * singletons, then starts three network servers (frame, HTTP, JSON) and four background tasks
 * before the post-init hooks run. setRunMode must be called before init, because initParam reads
 * runMode to choose the log4j file. initSendHeaders collects send headers into logHeaders during
 * initServerInstance, and buildFrameServer later hands that list to the frame processor, so this
 * order is required.
 */
package com.brameto.server;

import com.brameto.GlobalParam;
import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.database.DbPoolInterface;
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
import com.brameto.common.processor.FrameProcessor;
import com.brameto.common.processor.HttpProcessor;
import com.brameto.common.processor.JsonProcessor;
import com.brameto.common.processor.MessageProcessor;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.task.DataUploadCheckTask;
import com.brameto.server.components.task.SortResultStaticTask;
import com.brameto.server.components.task.SorterStatusTask;
import com.brameto.server.components.task.SynTimeTask;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.httpservice.HttpServiceManager;
import com.brameto.server.jsonservice.JsonServiceManager;
import com.brameto.server.netclient.DefaultBootstrapManager;
import com.brameto.server.netclient.DefaultClientManager;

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
 * 服务器部分的初始化
 */
public class ServerManager {
	private static final String CLIENT_CONFIG_FILE = "simba-client-config.xml";
	/**
	 * Created when the class loads; the private constructor does nothing, so all real setup waits
	 * for init.
	 */
	private static ServerManager instance = new ServerManager();
	private static final String LOG_HEADERS_CONFIG_FILE = "simba-header-config.xml";
	private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
	private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
	private static final Logger logger = Logger.getLogger(ServerManager.class);
	private static final String MYSQL_DATABASE_CONFIG_FILE = "simba-mysql-config.xml";
	private static final String MYSQL_STO_DATABASE_CONFIG_FILE = "sto-mysql-config.xml";
	private static final String PLAT_CONFIG_FILE = "simba-plat-config.xml";

	public static ServerManager getInstance() {
		return ServerManager.instance;
	}

	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private OneBFrameServer frameServer;
	private HttpServer httpServer;
	private JsonServer jsonServer;
	/**
	 * Both pools are built here from their config file names but are opened only in initDbPool;
	 * until then neither is handed to an executor.
	 */
	private final DbPoolInterface mysqlDbPool = new DbPool(
			MYSQL_DATABASE_CONFIG_FILE, "mysql");
	private final DbPoolInterface stoMysqlDbPool = new DbPool(
			MYSQL_STO_DATABASE_CONFIG_FILE, "mysql");
	/**
	 * Stays null until setRunMode is called; calling init before that fails with a
	 * NullPointerException inside initParam.
	 */
	private String runMode;
	private int serialNumber;
	private final SorterStatusTask sorterStatusTask = new SorterStatusTask();
	private final SortResultStaticTask sortResultStaticTask = new SortResultStaticTask();
	public final DataUploadCheckTask dataUploadCheckTask = new DataUploadCheckTask();
	public final SynTimeTask synTimeTask = new SynTimeTask();

	/**
	 * Used to save the sending headers which will be used to send to client.
	 */
	private final List<String> logHeaders = new LinkedList<String>();

	private ServerManager() {
	}

	public SimpleDateFormat getDateformat() {
		return dateFormat;
	}

	public OneBFrameServer getFrameServer() {
		return frameServer;
	}

	public String getRunMode() {
		return runMode;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Parses the file with JDOM through a SAX2 factory that names a specific parser class and
	 * turns validation off (the false argument). Any exception from build is rethrown, because
	 * xmlDoc is still null whenever build fails. Callers therefore get either a parsed document or
	 * the original exception, never null.
	 */
	public Document getXmlDocFromFile(File fp) throws Exception {
		Document xmlDoc = null;
		try {
			SAXBuilder builder = null;
			String driver = "org.apache.crimson.parser.XMLReaderImpl";
			builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));
			xmlDoc = builder.build(fp);
		} catch (Exception ex) {
			if (xmlDoc == null) {
				throw ex;
			}
		}
		return xmlDoc;
	}

	/**
	 * The steps run in this fixed order. Configuration and logging come first, since later steps
	 * read ServerParam values such as addresses and thread pool sizes. Databases come before
	 * components, components before the servers that dispatch to them, and tasks and post-init
	 * hooks last.
	 */
	public void init() {
		initParam();

		initDatabase();

		initServerInstance();

		buildAllServers();

		startSingleThreadTasks();

		// Printed after the servers and tasks have been started, even if a server failed, because
		// each build method catches its own exceptions.
		ServerParam.printStartedInfo();

		postInitProcess();
	}

	/**
	 * 设置帧消息服务器
	 * 
	 * @param frameSorterServer
	 */
	public void setFrameMessageServer(OneBFrameServer frameSorterServer) {
		frameServer = frameSorterServer;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * 启动帧/HTTP/JSON三个服务端
	 */
	protected void buildAllServers() {
		buildFrameServer();
		buildHttpServer();
		buildJsonServer();
	}

	/**
	 * 初始化数据库连接，mysqlDbPool和stoMysqlDbPool是DBPoolInterface接口的实现，封装了对数据库的操作
	 */
	protected void initDbPool() {
		// Each pool is opened before it is given to its executor. The first goes to the shared
		// SQLCommandExecutor, the second to the executor field held by SlotManager.
		mysqlDbPool.init(true);
		SQLCommandExecutor.getInstance().setDbPool(mysqlDbPool);
		stoMysqlDbPool.init(true);
		SlotManager.getInstance().stoRemoteDbSQLCommandExecutor
				.setDbPool(stoMysqlDbPool);
	}

	/**
	 * 通过解析xml配置文件，初始化服务器参数
	 */
	protected void initParam() {
		/**
		 * 优先使用IPv4协议栈
		 */
		System.setProperty("java.net.preferIPv4Stack", "true");
		/**
		 *  initRootLogger初始化日志文件
		 */
		if (runMode.equals("debug")) {
			// Any runMode other than exactly "debug" (the match is case-sensitive) selects the
			// verbose config; for example, "Debug" gets the verbose file.
			ServerParam.initRootLogger(LOG4J_CONFIG_FILE_DEBUG);
		} else {
			ServerParam.initRootLogger(LOG4J_CONFIG_FILE_VERBOSE);
		}
/**
 * 日志配置完成，解析原始配置文件并提供全局访问方法
 */
		ServerParam.initGlobalConfiguration();
	}

	/**
	 * 01-初始化 主要分拣服务器，简称为OneB服务器
	 */
	private void buildFrameServer() {
		System.out.println("【Server Init】 Starting the tcp server of frame message ...");
		try {
			/**
			 * 02-实例化框架消息的处理者
			 */
			FrameProcessor frameMessageProcessor = new FrameProcessor(
					FrameDecoderManager.getInstance(),
					FrameChannelManager.getInstance());
			/**
			 * 03-注册处理者
			 */
			FrameChannelHandler handler = new FrameChannelHandler(
					frameMessageProcessor);
			/**
			 * 04-main主要分拣服务，其中IO_THREAD_POOL_SIZE和
			 * EVENT_THREAD_POOL_SIZE为中间通信线程池的大小，默认均为５
			 */
			setFrameMessageServer(new OneBFrameServer(ServerParam
					.getServerInfo().getDefaultServerAddress(), ServerParam
					.getServerInfo().getDefaultServerPort(),
					ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler));
			/**
			 * 05-设置消息处理者的发送头部
			 */
			frameMessageProcessor.setLogHeaders(logHeaders);
			// logHeaders is attached before start. It was already filled by initSendHeaders during
			// initServerInstance, so the list passed in holds the configured headers.
			getFrameServer().start();

			String printInfo = "【Server Init】Starting the frame sorter server on: "
					+ getFrameServer().getInetSocketAddress().toString();
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), printInfo, 1));
			System.out.println(printInfo);
		} catch (Exception e) {
			// Any exception from construction or start is only logged, and init goes on to the
			// HTTP and JSON servers. frameServer stays null if the constructor threw, or holds an
			// unstarted server if start threw.
			LogHelper.error(e.toString());
		}
	}

	/**
	 * Follows the same steps as buildFrameServer but uses the HTTP address, port and service
	 * manager. An exception is logged and leaves httpServer null or unstarted without stopping
	 * init.
	 */
	private void buildHttpServer() {
		System.out.println("【Server Init】 Starting the http server for http-json-data ...");
		try {
			MessageProcessor httpMessageProcessor = new HttpProcessor(
					HttpServiceManager.getInstance(),
					HttpChannelManager.getInstance());
			HttpChannelHandler handler = new HttpChannelHandler(
					httpMessageProcessor);
			httpServer = new HttpServer(ServerParam.getServerInfo()
					.getHttpServerAddress(), ServerParam.getServerInfo()
					.getHttpServerPort(), ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler);
			httpServer.start();

			String printInfo = "【Server Init】Starting the http server on: "
					+ httpServer.getInetSocketAddress().toString();
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), printInfo, 1));
			System.out.println(printInfo);
		} catch (Exception e) {
			LogHelper.error(e.toString());
		}
	}

	/**
	 * Same sequence again for the JSON address, port and service manager, with the same handling
	 * of failures.
	 */
	private void buildJsonServer() {
		System.out.println("【Server Init】 Starting the json server for service ...");
		try {
			MessageProcessor jsonMessageProcessor = new JsonProcessor(
					JsonServiceManager.getInstance(),
					JsonChannelManager.getInstance());
			JsonChannelHandler handler = new JsonChannelHandler(
					jsonMessageProcessor);
			jsonServer = new JsonServer(ServerParam.getServerInfo()
					.getJsonServerAddress(), ServerParam.getServerInfo()
					.getJsonServerPort(), ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler);
			jsonServer.start();

			String printInfo = "【Server Init】Starting the json server on: "
					+ jsonServer.getInetSocketAddress().toString();
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), printInfo, 1));
			System.out.println(printInfo);
		} catch (Exception e) {
			LogHelper.error(e.toString());
		}
	}

	private void initClientBootstrap() {
		DefaultBootstrapManager.getInstance().init();
	}

	private void initClientManager() {
		DefaultClientManager.getInstance().init(CLIENT_CONFIG_FILE);
	}

	/**
	 * 通过解析xml文件获得命令参数
	 */
	private void initCommandParams() {
		CommandParams.getInstance().init();
	}

	/**
	 * 01-服务器数据库连接池
	 */
	private void initDatabase() {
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

	private void initPlatInstanceManager() {
		PlatInstanceManager.getInstance().init(PLAT_CONFIG_FILE);
	}

	/**
	 * 读取发送头配置文件
	 */
	private void initSendHeaders() {
		try {
			// The path is "etc", then GlobalParam.PATH_SEP, then the header file name, resolved
			// against the working directory.
			Document rootDoc = getInstance().getXmlDocFromFile(
					new File("etc" + GlobalParam.PATH_SEP
							+ LOG_HEADERS_CONFIG_FILE));
			Element root = rootDoc.getRootElement();
			Element headersElement = root.getChild("Headers");
			// Every child of Headers is taken regardless of its tag name. A missing Headers
			// element causes a NullPointerException, which the catch below logs.
			List<Element> headers = headersElement.getChildren();
			for (Element element : headers) {
				String value = element.getAttributeValue("value");
				// Each value goes both to FrameChannelManager and to logHeaders, so the two keep
				// the same order. An element without a value attribute adds null to both.
				FrameChannelManager.getInstance().addHeader(value);
				logHeaders.add(value);
			}
		} catch (Exception ex) {
			// On failure, headers added before the exception stay in place, the rest are skipped,
			// and startup continues.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Send headers init error : " + ex.getMessage(), 2));
		}
	}

	/**
	 * 01-初始化服务实例
	 */
	private void initServerInstance() {
		initFrameDecodeManager();//01-解码器初始化
		initJsonServiceManager();
		initHttpServiceManager();
		initCommandParams();
		initPlatInstanceManager();
		initSlotManager(); // 02-笼车队列管理初始化
		initSortControllerManager();//03-初始化所有子系统实例 
		initSortCommandManager();//04-创建器，根据不同配置生成不同协议
		initClientBootstrap();
		initClientManager();
		// Must run before buildAllServers, which passes logHeaders to the frame processor.
		initSendHeaders();
		initSorterParameters();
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

	/**
	 * 初始化运行参数
	 */
	private void initSorterParameters() {
		SorterCommonParams.getInstance().init();
	}

	private void postInitProcess() {
		FrameDecoderManager.getInstance().postInitProcess();
		JsonServiceManager.getInstance().postInitProcess();
		PlatInstanceManager.getInstance().postInitProcess();
		SlotManager.getInstance().postInitProcess();
		whenInitProcessEnd();
		// Runs after the other post-init hooks and after the servers and tasks have started.
		STOSlotManager.getInstance().InitLastPackOffTime();//分拣口满时间逻辑部分
	}

	/**
	 * 单线程任务
	 */
	private void startSingleThreadTasks() {
		// Each task is started once here, after the servers. The last two are public fields, so
		// other code can reach them directly.
		sorterStatusTask.start();//02-线程-持续检测以便写入软件状态日志
		sortResultStaticTask.start();//01-线程-持续检测以便写入分配结果
		dataUploadCheckTask.start();
		synTimeTask.start();
	}

	/**
	 * Empty hook, called from postInitProcess between the component hooks and the STOSlotManager
	 * step.
	 */
	private void whenInitProcessEnd() {
	}

	public SortResultStaticTask getSortResultStaticTask() {
		return sortResultStaticTask;
	}

}
