/*
 * Keeps a single registry of PlatInstance objects keyed by plat ID, built from the XML file under
 * etc that init names. getPlatById returns null until init has run. A separate static map holds
 * PacketOnInfo records, added under a tray code and later fetched or removed by car ID, so callers
 * must use the same string for both.
 */
package com.brameto.server.components;

import com.brameto.GlobalParam;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.components.data.PacketOnInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class PlatManager
{
	private static class ProvidePlatManagerHolder
	{
		private final static PlatManager INSTANCE = new PlatManager();
	}
	
	private final static Logger logger = Logger.getLogger(PlatManager.class);

	/**
	 * This map is static, so it is shared by every use of the class, independent of the singleton.
	 */
	private static final ConcurrentHashMap<String, PacketOnInfo> packetOnHashMap = new ConcurrentHashMap<String, PacketOnInfo>();
	public static PlatManager getInstance()
	{
		return ProvidePlatManagerHolder.INSTANCE;
	}
	
	private String configFile;
	private String configFilePath;
	private final ConcurrentHashMap<String, PlatInstance> plats = new ConcurrentHashMap<String, PlatInstance>();
	
	private PlatManager()
	{
		
	}

	public void addPacketOnInfo(String trayCode, PacketOnInfo packetOnInfo)
	{
		// Null or empty keys and null infos are ignored; a repeated key overwrites the earlier
		// info.
		if (trayCode == null || trayCode.equals("") || packetOnInfo == null)
			return;

		packetOnHashMap.put(trayCode, packetOnInfo);
	}
	
	public String getConfigFile() {
		return configFile;
	}
	
	public String getConfigFilePath() {
		return configFilePath;
	}

	public PacketOnInfo getPacketOnInfo(String carId)
	{
		if (carId == null || carId.equals(""))
			return null;

		return packetOnHashMap.get(carId);
	}
	
	/**
	 * Returns null for an unknown ID; a null ID throws NullPointerException from
	 * ConcurrentHashMap.
	 */
	public PlatInstance getPlatById(String id)
	{
		PlatInstance plat = null;
		if (this.plats.containsKey(id)) {
			plat = this.plats.get(id);
		}
		return plat;
	}

	/**
	 * For example, "plats.xml" becomes "etc" + PATH_SEP + "plats.xml". A failure while reading is
	 * logged, so the plats loaded before the error stay registered.
	 */
	public void init(String _configFile)
	{
		this.setConfigFile(_configFile);
		this.setConfigFilePath("etc" + GlobalParam.PATH_SEP + this.configFile);

		try {
			this.initPlats();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Init Plat Instance Manager Error -- Exception : " + ex);
		}
	}

	public void postInitProcess() {
		LogUtil.LogDebug(logger, "PlatInstanceManager initialize successfully");
	}

	public PacketOnInfo removePacketOnInfo(String carId) {
		if (carId == null || carId.equals(""))
			return null;

		return packetOnHashMap.remove(carId);
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	
	/**
	 * Expects a root element with a ProvidePlats child and reads each child's id attribute. A
	 * missing ProvidePlats element or id attribute throws, which init then logs; a duplicate ID
	 * replaces the earlier plat.
	 */
	private void initPlats() throws Exception {
		Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(this.configFilePath));
		Element root = rootDoc.getRootElement();

		Element rootElement = root.getChild("ProvidePlats");
		List<Element> providePlats = rootElement.getChildren();
		for (Element element : providePlats) {
			String id = element.getAttributeValue("id");
			element.getAttributeValue("ip");
			element.getAttributeValue("layer");

			PlatInstance plat = new PlatInstance(id);
			plat.init();
			this.plats.put(id, plat);
		}
	}
	
	
}
