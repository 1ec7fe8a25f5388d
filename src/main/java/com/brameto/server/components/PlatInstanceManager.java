/*
 * Singleton registry that loads plat definitions from an XML file under etc and keeps them in a
 * concurrent map keyed by plat id. init builds the path and calls initPlats. initPlats creates a
 * PlatInstance in scanned-barcode mode for each child of the Plats element, copying in a PLC
 * number when SorterParameter's plcmachinename map lists the plat's address. Lookups by id or by
 * mapPlatId plus address return null until init has loaded the plats, and SorterParameter must be
 * filled first for PLC numbers to be set.
 */
package com.brameto.server.components;

import com.brameto.server.GlobalParam;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Provide Plat Manager, including below functions： a. load PlatInstance info
 * b. provide PlatInstance object of specified id
 * 
 */
public class PlatInstanceManager {

	public static final int CODE_MODE_MANUAL = 1;
	public static final int CODE_MODE_SIMPLE = 0;

	/**
	 * The holder class is initialised by the JVM only on the first getInstance call, which creates
	 * the single instance lazily and once.
	 */
	private static class ProvidePlatManagerHolder {

		private static final PlatInstanceManager INSTANCE = new PlatInstanceManager();
	}

	private static final Logger logger = Logger.getLogger(PlatInstanceManager.class);

	public static PlatInstanceManager getInstance() {
		return ProvidePlatManagerHolder.INSTANCE;
	}

	private String configFile;
	private String configFilePath;

	public String getConfigFile() {
		return configFile;
	}

	public String getConfigFilePath() {
		return configFilePath;
	}
	 /**
	  * Returns null when the id is not loaded; gives the same result as getPlatInstanceById.
	  */
	 public  PlatInstance getPlatById(String id){
		 PlatInstance plat=null;
		 if(this.plats.containsKey(id)){
			 plat=this.plats.get(id); 
		 }
		 
		 return plat;
	 }
	/**
	 * Scans in map order and returns the first plat matching both values; a plat with a null
	 * mapPlatId or address throws inside the loop, and the catch then makes the whole lookup
	 * return null.
	 */
	public PlatInstance getPlatByMapIdAndAddress(String mapPlatId, String plcAddress) {
		PlatInstance platInstance = null;

		try {
			for (PlatInstance plat : plats.values()) {
				if (plat.getMapPlatId().equals(mapPlatId) && plat.getPlcAddress().equals(plcAddress)) {
					platInstance = plat;
					break;
				}
			}
		} catch (Exception e) {
			platInstance = null;
		}

		return platInstance;
	}

	public PlatInstance getPlatInstanceById(String id) {

		PlatInstance plat = null;
		if (this.plats.containsKey(id))
			plat = this.plats.get(id);

		return plat;
	}

	/**
	 * The number of configured plats.
	 */
	public int getPlatsNumber() {
		return plats.size();
	}

	public void init(String _configFile) {

		setConfigFile(_configFile);
		// For a config file named plats.xml, the path becomes etc, then PATH_SEP, then plats.xml,
		// resolved against the working directory.
		setConfigFilePath("etc" + GlobalParam.PATH_SEP + configFile);
		try {
			// On failure, plats read before the error stay in the map and the exception is only
			// logged.
			initPlats();

		} catch (Exception ex) {

			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Init Plat Instance Manager Error -- Exception : " + ex, 2));
		}
	}

	public void initPlats() throws Exception {
		Element root;
		Element rootElement;
		Document rootDoc;
		List<Element> providePlats;

		String id;
		String mapPlatId;
		String plcAddress;

		PlatInstance plat;

		rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(configFilePath));

		root = rootDoc.getRootElement();
		rootElement = root.getChild("Plats");
		// Takes every child of Plats whatever its tag; a missing Plats element throws, which init
		// logs.
		providePlats = rootElement.getChildren();

		for (Element element : providePlats) {
			id = element.getAttributeValue("id");
			mapPlatId = element.getAttributeValue("mapPlatId");
			plcAddress = element.getAttributeValue("plcAddress");

			plat = new PlatInstance(id, mapPlatId, plcAddress);

			plat.setPlatMode(SortCommonDefines.PLAT_MODE_SCANNED_BARCODE);

			// A later element with the same id replaces the earlier plat.
			plats.put(id, plat);
			
			if(SorterParameter.getInstance().getPlcmachinename().containsKey(plcAddress)){
				String plcNumber=(String) SorterParameter.getInstance().getPlcmachinename().get(plcAddress);
				plat.setPlcNumber(plcNumber);
			}
				
			LoggerExecutor.getInstance()
					.execute(new LogTask(new Log4jLogger(logger),
							"plat-config : id::" + id + "  mapPlatId::" + mapPlatId + "  plcAddress::" + plcAddress,
							1));
		}
	}

	public void postInitProcess() {
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
				"PlatInstanceManager initialize successfully", 3));
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	
	/**
	 * Left-pads with zeros to four characters: 7 gives "0007", 42 gives "0042", and 12345 is
	 * returned unchanged.
	 */
	public String getBatchNumber(int batchNumber){
		
		String res=String.valueOf(batchNumber);
		
		if(res.length()==1){
			res="000"+res;
		}else if(res.length()==2){
			res="00"+res;
		}else if(res.length()==3){
			res="0"+res;
		}
		
		return res;
	}
	

	private PlatInstanceManager() {
	}

	/**
	 * Public and mutable, so callers outside this class can add or remove plats directly.
	 */
	public final ConcurrentHashMap<String, PlatInstance> plats = new ConcurrentHashMap<>();

}
