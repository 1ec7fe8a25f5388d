/*
 * Singleton registry that loads the plats listed in an XML configuration file and looks them up by
 * id, alongside two shared maps of video clients and packet-on events. init must run before
 * getPlatById can return anything: it builds the file path under etc and creates one PlatInstance
 * per child of the ProvidePlats element. The add, get and remove helpers for the two maps ignore
 * null or empty keys instead of throwing.
 */
package com.brameto.server.components;

import com.brameto.server.GlobalParam;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerManager;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.VideoClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

public class PlatManager {
	public static final int CODE_MODE_MANUAL = 1;

	public static final int CODE_MODE_SIMPLE = 0;

	/**
	 * The instance is created once, the first time getInstance touches this holder class.
	 */
	private static class ProvidePlatManagerHolder {
		private static final PlatManager INSTANCE = new PlatManager();
	}

	private static final Logger logger = Logger.getLogger(PlatManager.class);

	/**
	 * Packet-on events keyed by car id; a second event for the same car replaces the first.
	 */
	private static final ConcurrentHashMap<String, PacketOnInfo> packetOnHashMap = new ConcurrentHashMap<>();

	/**
	 * Video clients keyed by the client id given to addVideoClientInfo, which the getter and the
	 * remover call platId.
	 */
	private static final ConcurrentHashMap<String, VideoClient> videoHashMap = new ConcurrentHashMap<>();

	public static PlatManager getInstance() {
		return ProvidePlatManagerHolder.INSTANCE;
	}

	private String configFile;

	private String configFilePath;
	private final ConcurrentHashMap<String, PlatInstance> plats = new ConcurrentHashMap<>();

	private PlatManager() {
	}

	/**
	 * Returns the live map, so a caller's changes are seen by every other user.
	 */
	public ConcurrentHashMap<String, VideoClient> getVideoClients() {
		return videoHashMap;
	}

	public void addVideoClientInfo(String videoClientID,
			VideoClient videoClient) {
		if ((videoClientID == null) || (videoClientID.equals("")))
			return;
		if (videoClient == null) {
			return;
		}
		videoHashMap.put(videoClientID, videoClient);
	}

	public VideoClient removeVideoClient(String platId) {
		if ((platId == null) || (platId.equals("")))
			return null;
		return videoHashMap.remove(platId);
	}

	public VideoClient getVideoClient(String platId) {
		if ((platId == null) || (platId.equals(""))) {
			return null;
		}
		return videoHashMap.get(platId);
	}

	public void addPacketOnInfo(String carId, PacketOnInfo packetOnInfo) {
		if (carId == null || carId.equals(""))
			return;
		if (packetOnInfo == null) {
			return;
		}
		packetOnHashMap.put(carId, packetOnInfo);
	}

	public String getConfigFile() {
		return this.configFile;
	}

	public String getConfigFilePath() {
		return this.configFilePath;
	}

	public PacketOnInfo getPacketOnInfo(String carId) {
		if (carId == null || carId.equals(""))
			return null;
		return packetOnHashMap.get(carId);
	}

	/**
	 * Returns null for an unknown id; a null id throws, because ConcurrentHashMap rejects null
	 * keys.
	 */
	public PlatInstance getPlatById(String id) {
		PlatInstance plat = null;
		if (plats.containsKey(id)) {
			plat = plats.get(id);
		}
		return plat;
	}

	/**
	 * A config name such as "plats.xml" gives "etc" + GlobalParam.PATH_SEP + "plats.xml". A load
	 * failure is only logged and keeps whatever plats were added before it.
	 */
	public void init(String _configFile) {
		setConfigFile(_configFile);
		setConfigFilePath("etc" + GlobalParam.PATH_SEP + this.configFile);
		try {
			initPlats();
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
	 * Each child of ProvidePlats becomes a plat built with the one-argument constructor and keyed
	 * by its id attribute; a repeated id replaces the earlier plat. A missing ProvidePlats element
	 * or id attribute throws into init.
	 */
	private void initPlats() throws Exception {
		Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(configFilePath));
		Element root = rootDoc.getRootElement();
		Element rootElement = root.getChild("ProvidePlats");

		List<Element> providePlats = rootElement.getChildren();
		for (Element element : providePlats) {
			String id = element.getAttributeValue("id");
			PlatInstance plat = new PlatInstance(id);
			plat.init();

			plats.put(id, plat);
		}
	}
}
