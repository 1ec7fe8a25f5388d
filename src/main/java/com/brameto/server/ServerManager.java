/*
 * Boots and holds the sorting server. init runs a fixed sequence: it sets up logging and global
 * configuration, reads log headers from XML, opens the MySQL pool and hands it to
 * SQLCommandExecutor, then starts the frame, JSON and HTTP servers. It then initialises the
 * component singletons, starts the background tasks, prints startup info, runs post-init hooks and
 * sends two web commands. One eagerly created instance is reached through getInstance, and
 * setRunMode must be called before init because initParam reads runMode. Each server starts inside
 * its own try block, so a server that fails to start is only logged and init carries on.
 */
package com.brameto.server;

import com.brameto.server.GlobalParam;
import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.common.database.factory.interfaces.DbPoolInterface;
import com.brameto.common.frameserver.FrameChannelHandler;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.frameserver.TwoBFrameServer;
import com.brameto.common.httpserver.HttpChannelHandler;
import com.brameto.common.httpserver.HttpChannelManager;
import com.brameto.common.httpserver.HttpServer;
import com.brameto.common.common.jsonserver.JsonChannelHandler;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.JsonServer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.common.processor.FrameProcessor;
import com.brameto.common.common.processor.HttpProcessor;
import com.brameto.common.common.processor.JsonProcessor;
import com.brameto.common.common.processor.MessageProcessor;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.MachineParams;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.PrinterInfoManager;
import com.brameto.server.components.ScreenInfoManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortPlanManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.task.DataUploadCheckTask;
import com.brameto.server.components.task.OrderDataResotreMysqlTask;
import com.brameto.server.components.task.ReturnInfoResotreMysqlTask;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.httpservice.HttpServiceManager;
import com.brameto.server.jsonservice.JsonServiceManager;
import com.brameto.server.netclient.DefaultBootstrapManager;
import com.brameto.server.netclient.DefaultClientManager;
import com.brameto.server.task.BoxPackOfferTask;
import com.brameto.server.task.ColorLightTask;
import com.brameto.server.task.DataClearTask;
import com.brameto.server.task.DataRestoreTask;
import com.brameto.server.task.SortPlanTask;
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

public class ServerManager {
	private static final String CLIENT_CONFIG_FILE = "simba-client-config.xml";
	/**
	 * Built during class initialisation; the file names its field initialisers read are
	 * compile-time constants, so they are set even though they are declared after it.
	 */
	private static ServerManager instance = new ServerManager();
	private static final String LOG_HEADERS_CONFIG_FILE = "simba-header-config.xml";
	private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
	private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
	private static final Logger logger = Logger.getLogger(ServerManager.class);
	private static final String MYSQL_DATABASE_CONFIG_FILE = "simba-mysql-config.xml";
	private static final String PLAT_CONFIG_FILE = "simba-plat-config.xml";
	private static final String PLC_CONFIG_FILE = "simba-plc-config.xml";

	public static ServerManager getInstance() {
		return ServerManager.instance;
	}

	private final DataClearTask dataClearTask = new DataClearTask();
	private final DataRestoreTask dataRestoreTask = new DataRestoreTask();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private TwoBFrameServer frameServer;
	private JsonServer jsonServer;
	private HttpServer httpServer;
	private final List<String> logHeaders = new LinkedList<String>();
	/**
	 * Only constructed here with the config file name and the "mysql" key; it is opened later by
	 * initDbPool.
	 */
	private final DbPoolInterface mysqlDbPool = new DbPool(
			ServerManager.MYSQL_DATABASE_CONFIG_FILE, "mysql");
	private final String privateKey = "PRIVATE_KEY_PLACEHOLDER";
	private String runMode;
	private int serialNumber;
	private final BoxPackOfferTask slotPackOfferTask = new BoxPackOfferTask();
	private final SorterStatusTask sorterStatusTask = new SorterStatusTask();
	private final SortPlanTask sortPlanTask = new SortPlanTask();
	private final SortResultOfferTask sortResultOfferTask = new SortResultOfferTask();
	private final ColorLightTask colorLightTask = new ColorLightTask();
	// Luolai (003) queues for received orders and returned goods
	public final OrderDataResotreMysqlTask orderDataRestoreTask = new OrderDataResotreMysqlTask();
	private final ReturnInfoResotreMysqlTask returnInfoResotreMysqlTask = new ReturnInfoResotreMysqlTask();
	// Upload backlog check (003/008); STODataUploadCheckCmd writes its failed-upload count
	public final DataUploadCheckTask dataUploadCheckTask = new DataUploadCheckTask();

	private ServerManager() {
	}

	public DataRestoreTask getDataRestoreTask() {
		return dataRestoreTask;
	}

	public OrderDataResotreMysqlTask getOrderRestoreTask() {
		return orderDataRestoreTask;
	}

	public ReturnInfoResotreMysqlTask getReturnRestoreTask() {
		return returnInfoResotreMysqlTask;
	}

	public SimpleDateFormat getDateformat() {
		return this.dateFormat;
	}

	public TwoBFrameServer getFrameServer() {
		return this.frameServer;
	}

	public String getPrivatekey() {
		return privateKey;
	}

	public String getRunMode() {
		return this.runMode;
	}

	public int getSerialNumber() {
		return this.serialNumber;
	}

	@SuppressWarnings("unused")
	public Document getXmlDocFromFile(final File fp) throws Exception {
		// Parses an XML file without DTD validation (the false flag), using a SAX2 reader loaded
		// by the class name given in driver.
		Document xmlDoc = null;
		try {

			try {
				SAXBuilder builder = null;
				String driver = "org.apache.crimson.parser.XMLReaderImpl";
				builder = new SAXBuilder(new XMLReaderSAX2Factory(false, driver));

				xmlDoc = builder.build(fp);
			} catch (Exception ex) {
				// xmlDoc is still null whenever creating the builder or building fails, so every
				// exception propagates to the caller.
				if (xmlDoc == null) {
					throw ex;
				}
			}

			return xmlDoc;
		} finally {
		}
	}

	public void init() {
		// Must run first: it reads runMode, which throws NullPointerException if setRunMode was
		// never called, and it configures the root logger that later steps log through.
		initParam();
		// Must precede initTransports, because buildFrameServer copies logHeaders into the frame
		// processor and FrameChannelManager.
		initLogHeaders();
		// Puts the opened pool into SQLCommandExecutor before any transport is started.
		initDatabase();
		initTransports();
		// The transports are already started when these decoder, service and component singletons
		// are initialised.
		initServerInstance();
		initThreadTasks();

		ServerParam.printStartedInfo();

		// Runs after the startup info is printed, as the last step of init.
		postInitProcess();
	}

	public void setFrameMessageServer(final TwoBFrameServer frameSorterServer) {
		this.frameServer = frameSorterServer;
	}

	public void setRunMode(final String runMode_) {
		this.runMode = runMode_;
	}

	public void setSerialNumber(final int serialNumber_) {
		this.serialNumber = serialNumber_;
	}

	/**
	 * Opens the pool with init(true) before handing it over, so DbOperators built in
	 * SQLCommandExecutor.executeCmd use an opened pool.
	 */
	protected void initDbPool() {
		// /开启数据库
		this.mysqlDbPool.init(true);

		/* MYSQL数据库配置启动 */
		SQLCommandExecutor.getInstance().setDbPool(this.mysqlDbPool);
	}

	protected void initParam() {
		// Set before any transport creates a socket so the JVM uses IPv4 sockets.
		System.setProperty("java.net.preferIPv4Stack", "true");
		// Only the exact string "debug" selects the debug log4j file; any other value selects the
		// verbose one.
		if (this.runMode.equals("debug")) {
			ServerParam.initRootLogger(ServerManager.LOG4J_CONFIG_FILE_DEBUG);
		} else {
			ServerParam.initRootLogger(ServerManager.LOG4J_CONFIG_FILE_VERBOSE);
		}

		ServerParam.initGlobalConfiguration();
	}

	protected void initTransports() {
		// Started in the order frame, JSON, HTTP; each builder catches its own exceptions, so one
		// failure does not stop the others.
		buildFrameServer();
		buildJsonServer();
		buildHttpServer();
	}

	private void buildHttpServer() {
		System.out.println("【Server Init】 Starting the http server for service ...");
		try {
			// The processor pairs the HTTP service dispatcher with the HttpChannelManager
			// singleton that tracks the channels and writes the replies.
			final MessageProcessor httpProcessor = new HttpProcessor(
					HttpServiceManager.getInstance(),
					HttpChannelManager.getInstance());
			final HttpChannelHandler handler = new HttpChannelHandler(httpProcessor);
			// Bind address and port come from ServerParam's server info; the I/O and event thread
			// pool sizes are shared by all three servers.
			this.httpServer = new HttpServer(ServerParam.getServerInfo()
					.getHttpServerAddress(), ServerParam.getServerInfo()
					.getHttpServerPort(), ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler);
			this.httpServer.start();
			final String printInfo = "【Server Init】Starting the http server on: "
					+ this.httpServer.getInetSocketAddress().toString();
			System.out.println(printInfo);
			LogUtil.LogInfo(ServerManager.logger, printInfo);
		} catch (final Exception e) {
			LogUtil.LogError(ServerManager.logger, e.toString());
		}
	}

	private void buildFrameServer() {
		System.out
				.println("【Server Init】 Starting the tcp server of frame message ...");
		try {
			final FrameProcessor frameMessageProcessor = new FrameProcessor(
					FrameDecoderManager.getInstance(),
					FrameChannelManager.getInstance());
			final FrameChannelHandler handler = new FrameChannelHandler(
					frameMessageProcessor);
			setFrameMessageServer(new TwoBFrameServer(ServerParam
					.getServerInfo().getDefaultServerAddress(), ServerParam
					.getServerInfo().getDefaultServerPort(),
					ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler));

			// logHeaders holds whatever initLogHeaders managed to read; it is empty if the header
			// file could not be parsed.
			frameMessageProcessor.setLogHeaders(this.logHeaders);
			for (final String header : this.logHeaders) {
				FrameChannelManager.getInstance().addHeader(header);
			}

			// Started only after every header has been registered with the processor and the
			// channel manager.
			getFrameServer().start();

			final String printInfo = "【Server Init】Starting the frame sorter server on: "
					+ getFrameServer().getInetSocketAddress().toString();
			System.out.println(printInfo);
			LogUtil.LogInfo(ServerManager.logger, printInfo);
		} catch (final Exception e) {
			LogUtil.LogError(ServerManager.logger, e.toString());
		}
	}

	private void buildJsonServer() {
		System.out
				.println("【Server Init】 Starting the json server for service ...");
		try {
			final MessageProcessor jsonMessageProcessor = new JsonProcessor(
					JsonServiceManager.getInstance(),
					JsonChannelManager.getInstance());
			final JsonChannelHandler handler = new JsonChannelHandler(
					jsonMessageProcessor);

			this.jsonServer = new JsonServer(ServerParam.getServerInfo()
					.getJsonServerAddress(), ServerParam.getServerInfo()
					.getJsonServerPort(), ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler);

			this.jsonServer.start();

			final String printInfo = "【Server Init】Starting the json server on: "
					+ this.jsonServer.getInetSocketAddress().toString();
			System.out.println(printInfo);
			LogUtil.LogInfo(ServerManager.logger, printInfo);
		} catch (final Exception e) {
			LogUtil.LogError(ServerManager.logger, e.toString());
		}
	}

	private void initBarcodeManager() {
		BarcodeManager.getInstance().init();
	}

	private void initCommandParams() {
		CommandParams.getInstance().init();
	}

	private void initDatabase() {
		this.initDbPool();
	}

	private void initFrameDecodeManager() {
		FrameDecoderManager.getInstance().init();
	}

	private void initJsonServiceManager() {
		JsonServiceManager.getInstance().init();
	}

	private void initLogHeaders() {
		try {
			// Path is relative to the working directory: etc, the platform path separator, then
			// the header config file name.
			final Document rootDoc = ServerManager.getInstance()
					.getXmlDocFromFile(
							new File("etc" + GlobalParam.PATH_SEP
									+ ServerManager.LOG_HEADERS_CONFIG_FILE));
			final Element root = rootDoc.getRootElement();
			// A missing Headers element makes getChildren throw NullPointerException, which the
			// catch below logs; headers added before an error stay in the list.
			final Element headersElement = root.getChild("Headers");
			final List<Element> headers = headersElement.getChildren();
			for (final Element element : headers) {
				// An element without a value attribute adds null to the list.
				final String value = element.getAttributeValue("value");
				this.logHeaders.add(value);
			}
		} catch (final Exception ex) {
			// Errors are logged at level 2 and init continues without the missing headers.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(ServerManager.logger),
							"Send headers init error : " + ex.getMessage(),
							2));
		}
	}

	private void initMachineParameters() {
		MachineParams.getInstance().loadBasicConfig();
	}

	private void initPlatInstanceManager() {
		PlatManager.getInstance().init(ServerManager.PLAT_CONFIG_FILE);
	}

	private void initPrinterManager() {
		PrinterInfoManager.getInstance().loadPrinters();
	}

	private void initScreenManager() {
		ScreenInfoManager.getInstance().loadScreens();
		ScreenInfoManager.getInstance().initScreenJSonFile();
	}

	private void initClientManager(){
		DefaultClientManager.getInstance().init(CLIENT_CONFIG_FILE);
	}
	
	private void initServerInstance() {
		// Decoder and service managers come first, then command, plat, sorter and machine
		// parameters, then screen, printer, slot and sort components, then barcode and network
		// clients.
		initFrameDecodeManager();
		initJsonServiceManager();
		HttpServiceManager.getInstance().init();
		initCommandParams();
		initPlatInstanceManager();
		initSorterParameters();
		initMachineParameters();
		initScreenManager();
		initPrinterManager();
		initSlotManager();
		initSortControllerManager();
		initSortCommandManager();
		initBarcodeManager();
		initClientBootstrap();
		initClientManager();
		// Last step, loading the PLC config file.
		SorterManager.getInstance().init(PLC_CONFIG_FILE);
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

	private void initSortPlanManager() {
		SortPlanManager.getInstance().init();
	}

	private void initThreadTasks() {
		// Started after the servers and component singletons are initialised.
		this.dataClearTask.start();
		this.dataRestoreTask.start();
		this.slotPackOfferTask.start();
		this.sortResultOfferTask.start();
		this.sorterStatusTask.start();
		this.sortPlanTask.start();
	}

	private void postInitProcess() {
		// Post-init hooks run in this order once the thread tasks have started.
		FrameDecoderManager.getInstance().postInitProcess();
		JsonServiceManager.getInstance().postInitProcess();
		HttpServiceManager.getInstance().postInitProcess();
		PlatManager.getInstance().postInitProcess();
		SlotManager.getInstance().postInitProcess();
		// Runs last, after every post-init hook.
		whenInitProcessEnd();
	}
	
	private void initClientBootstrap(){
		DefaultBootstrapManager.getInstance().init();
	}

	private void whenInitProcessEnd() {
		// Commands are looked up by name through CommandCreator; the first gets null as its
		// parameter and the second a new TrashSlotInfo, and both Boolean results are ignored.
		WebCommandExecutor.getInstance().executeCmd(CommandCreator.getInstance().createCommand("WebLineCodeCmd", null));
		WebCommandExecutor.getInstance().executeCmd(
				CommandCreator.getInstance().createCommand("WebBasicConfigCmd", new TrashSlotInfo()));
	}
}
