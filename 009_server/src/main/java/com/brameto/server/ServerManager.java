package com.brameto.server;

import com.brameto.common.command.CommandParams;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.database.DbPool;
import com.brameto.common.database.DbPoolInterface;
import com.brameto.common.frameserver.FrameChannelHandler;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.frameserver.TwoBFrameServer;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogHelper;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.processor.FrameProcessor;
import com.brameto.server.components.PackInfoManager;
import com.brameto.server.framedecoder.DecoderManager;
import com.brameto.server.printers.PrinterManager;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderSAX2Factory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ServerManager {
	/* The instance of this class */
	private static ServerManager instance = new ServerManager();

	private static final String LOG4J_CONFIG_FILE_DEBUG = "simba-log4j-debug.xml";
	private static final String LOG4J_CONFIG_FILE_VERBOSE = "simba-log4j-verbose.xml";
	private static final Logger logger = Logger.getLogger(ServerManager.class);
	private static final String MYSQL_CONFIG_FILE = "simba-mysql-config.xml";

	public static ServerManager getInstance() {
		return instance;
	}

	/* Date format for output */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/* the message server for 2B-frame */
	private TwoBFrameServer frameServer;
	private final DbPoolInterface mysqlDbPool = new DbPool(MYSQL_CONFIG_FILE, "mysql");
	private String runMode;
	private int serialNumber;

	private ServerManager() {
		super();
	}

	public SimpleDateFormat getDateformat() {
		return dateFormat;
	}

	public TwoBFrameServer getFrameServer() {
		return frameServer;
	}

	public DbPoolInterface getMysqlDbPool() {
		return mysqlDbPool;
	}

	public String getRunMode() {
		return runMode;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Get the XML document from the specified file. In default configuration,
	 * the validate option is set to false.
	 * 
	 * @param fp
	 *            : The specified file object
	 * @return : the parsed XML document object
	 * @throws Exception
	 */
	public Document getXmlDocFromFile(File fp) throws Exception {
		Document xmlDoc = null;

		try {
			/*
			 * Parse the xml file
			 */
			SAXBuilder builder = null;
			// The named SAX2 driver class must be loadable at runtime; if it is absent, building
			// or parsing throws and the exception reaches the caller.
			String driver = "org.apache.crimson.parser.XMLReaderImpl";
			// Create an instance of the SAXBuilder with the requested driver
			builder=new SAXBuilder(new XMLReaderSAX2Factory(false,driver));
			// Resolve external entities to empty content
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xmlDoc = builder.build(fp);
		} catch (Exception ex) {
			// xmlDoc is still null whenever build throws, so every parse failure is rethrown and
			// this method never returns a partly built result.
			if (xmlDoc == null) {
				throw ex;
			}
		}
		return xmlDoc;
	}

	/**
	 * Initialize the server
	 */
	public void init() {
		// Order matters: initParam reads the run mode and loads the config file that sets thread
		// pool sizes and server addresses, which buildFrameServer uses later.
		initParam();
		initDatabase(); // initialize the database
		initServerInstance(); // initialize the server instance
		buildAllServers(); // build all the servers
		startSingleThreadTasks(); // start single thread tasks
		ServerParam.printStartedInfo();
		postInitProcess(); // The last initialization
	}

	public void setFrameServer(TwoBFrameServer connectServer) {
		this.frameServer = connectServer;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	protected void buildAllServers() {
		buildFrameServer();
	}

	protected void initDbPool() {
		this.getMysqlDbPool().init(true);
		SQLCommandExecutor.getInstance().setDbPool(mysqlDbPool);
	}

	/* Initial the system parameters */
	protected void initParam() {
		// Set before any socket is created, so the JVM binds and resolves over IPv4 only.
		System.setProperty("java.net.preferIPv4Stack", "true");
		// runMode must be set beforehand; a null value throws here. Any value other than "debug",
		// including the empty string, selects the verbose log configuration.
		if (this.getRunMode().equals("debug")) {
			// Debug mode
			ServerParam.initRootLogger(LOG4J_CONFIG_FILE_DEBUG);
		} else {
			// Verbose mode
			ServerParam.initRootLogger(LOG4J_CONFIG_FILE_VERBOSE);
		}
		// Initial other global parameters
		ServerParam.initGlobalConfiguration();
	}

	private void buildFrameServer() {
		System.out.println("【Server Init】 Starting the tcp server of frame message ...");
		try {
			FrameProcessor frameMessageProcessor = new FrameProcessor(DecoderManager.getInstance(), FrameChannelManager.getInstance());
			FrameChannelHandler handler = new FrameChannelHandler(frameMessageProcessor);
			// build the frame message server
			this.setFrameServer(new TwoBFrameServer(ServerParam.getServerInfo().getDefaultServerAddress(),
					ServerParam.getServerInfo().getDefaultServerPort(), ServerParam.IO_THREAD_POOL_SIZE,
					ServerParam.EVENT_THREAD_POOL_SIZE, handler));
			// Start up the server
			this.getFrameServer().start();
			String printInfo = "【Server Init】Starting the frame sorter server on: " + this.getFrameServer().getInetSocketAddress().toString();
			// log the server status
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), printInfo, 1));
			System.out.println(printInfo);
		} catch (Exception e) {
			// A failure to build or start the frame server is only logged; init carries on and
			// still prints the started banner.
			LogHelper.error(e.toString());
		}
	}

	private void initCommandParams() {
		CommandParams.getInstance().init();
	}

	private void initDatabase() {
		this.initDbPool();
	}

	private void initPackInfoManager() {
		PackInfoManager.getInstance().init();
	}

	private void initPrinterManager() {
		PrinterManager.getInstance().init();
	}

	/**
	 * Printer manager goes first, matching the printer settings it receives during the global
	 * configuration pass.
	 */
	private void initServerInstance() {
		this.initPrinterManager();
		this.initPackInfoManager();
		this.initCommandParams();
	}

	private void postInitProcess() {
	}

	private void startSingleThreadTasks() {
	}
}
