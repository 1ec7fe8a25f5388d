/*
 * Holds the sorter's process-wide settings and runtime bookkeeping in one lazily created singleton
 * that other components read and update through getters and setters. The maps and lists are final
 * and are handed out by reference, so callers fill and mutate the shared collections directly
 * rather than through setters. The scalar fields have no synchronization and simply hold the value
 * last written by a setter. init delegates to YundaCommonParams and only logs a failure. The
 * last-receive and last-upload times start at the moment the singleton is created.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortStaticInfo;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.controllers.yunda.YundaCommonParams;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SorterParameter {
	/**
	 * Holder idiom: JVM class initialization creates INSTANCE once, on the first getInstance call,
	 * with no explicit locking.
	 */
	private static class SorterParameterHolder {
		private static SorterParameter INSTANCE = new SorterParameter();
	}

	protected static final Logger logger = Logger.getLogger(SorterParameter.class);

	public static SorterParameter getInstance() {
		return SorterParameterHolder.INSTANCE;
	}

	private String beforeDays;

	private String beforeHours;

	/**
	 * Keyed by the upaddress passed to getSlotPacketAddress; it is filled only by callers that
	 * write into the map returned by getDoublesorteraddress.
	 */
	private final ConcurrentHashMap<String, String> doublesorteraddress = new ConcurrentHashMap<String, String>();

	private boolean interceptMode;

	private boolean bagIdMd5Flag;
	private boolean autoReplacePackage;
	private int maxLoopCircles;

	private boolean newThreadEachRequest;
	// 是否需要启动调试
	private boolean needDebug;
	// 服务器地址
	private String serverHost;
	// 服务器端口
	private String serverPort;
	// 调试用服务器地址
	private String debugServerHost;
	// 调试用服务器端口
	private String debugServerPort;
	/**
	 * There is no setter, so this list changes only through callers that modify the list returned
	 * by getNoReadSlotIdList.
	 */
	private final LinkedList<String> noReadSlotIdList = new LinkedList<String>();
	private String pipeline;
	private String platnumbers;
	private String plcAdress0;
	private String plcAdress1;

	/**
	 * Shared mutable map with no setter; entries come only from callers that write into the map
	 * returned by getPlcmachinename.
	 */
	private final ConcurrentHashMap<String, String> plcmachinename = new ConcurrentHashMap<String, String>();
	private String plcSlotPackageAddress;

	private long recvMessageOverTime;
	// 当前是否为模拟模式
	private boolean simulateMode;
	private int slotNumber;
	private final SorterStatus sorterStatus = new SorterStatus();
	// 掉包位
	private String splitSlots;

	/**
	 * Like noReadSlotIdList, this is populated only through the reference returned by
	 * getTrashSlotIdList.
	 */
	private final LinkedList<String> trashSlotIdList = new LinkedList<String>();
	// 分拣机分拣口的总次数
	private int turnNumber;

	/**
	 * Both timestamps start at singleton creation rather than zero, so elapsed-time checks measure
	 * from startup until the first matching setter call.
	 */
	private long lastRcvSTTime = System.currentTimeMillis();
	private long lastUploadSortTotalTime = System.currentTimeMillis();

	/**
	 * Concurrent map exposed by reference; its entries come from callers, since this class neither
	 * reads nor writes them.
	 */
	private final ConcurrentHashMap<String , SortStaticInfo> sortStaicMap = new ConcurrentHashMap<String , SortStaticInfo>();

	/**
	 * Defaults to 1 until setPacketOffConvertUnit is called.
	 */
	private int packetOffConvertUnit = 1;

	/**
	 * Public as well as exposed through getter and setter, so direct writes elsewhere bypass
	 * setWeightLimit; defaults to 0.
	 */
	public double weightLimit = 0;

	/**
	 * Private so that the holder's INSTANCE is the only object ever built.
	 */
	private SorterParameter() {

	}

	public String getBeforeDays() {
		return this.beforeDays;
	}

	public String getBeforeHours() {
		return this.beforeHours;
	}

	public ConcurrentHashMap<String, String> getDoublesorteraddress() {
		return this.doublesorteraddress;
	}

	public int getMaxLoopCircles() {
		return this.maxLoopCircles;
	}

	public LinkedList<String> getNoReadSlotIdList() {
		return this.noReadSlotIdList;
	}

	public String getPipeline() {
		return this.pipeline;

	}

	public String getPlatnumbers() {
		return this.platnumbers;
	}

	public String getPlcAdress0() {
		return this.plcAdress0;
	}

	public String getPlcAdress1() {
		return this.plcAdress1;
	}

	public ConcurrentHashMap<String, String> getPlcmachinename() {
		return this.plcmachinename;
	}

	public String getPlcSlotPackageAddress() {
		return this.plcSlotPackageAddress;
	}

	public long getRecvMessageOverTime() {
		return this.recvMessageOverTime;
	}

	public int getSlotNumber() {
		return this.slotNumber;
	}

	/**
	 * Plain lookup in doublesorteraddress; returns null when upaddress has no entry, and a null
	 * key throws NullPointerException, as ConcurrentHashMap does.
	 */
	public String getSlotPacketAddress(String upaddress) {
		return this.doublesorteraddress.get(upaddress);
	}

	public String getSplitSlots() {
		return this.splitSlots;
	}

	public LinkedList<String> getTrashSlotIdList() {
		return this.trashSlotIdList;
	}

	public int getTurnNumber() {
		return this.turnNumber;
	}

	/**
	 * Any exception from the common-parameter load is caught and handed to the asynchronous
	 * LoggerExecutor at level 2, so the caller never learns that init failed.
	 */
	public void init() {
		try {
			this.initCommonParams();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(
							SorterParameter.logger),
							"SorterCommonParams init catch an exception : "
									+ ex.getMessage(),
									2));
		}

	}

	public boolean isInterceptMode() {
		return this.interceptMode;
	}

	public boolean isNewThreadEachRequest() {
		return this.newThreadEachRequest;
	}

	public boolean isNeedDebug() {
		return needDebug;
	}

	public String getServerHost() {
		return serverHost;
	}

	public String getServerPort() {
		return serverPort;
	}

	public String getDebugServerHost() {
		return debugServerHost;
	}

	public String getDebugServerPort() {
		return debugServerPort;
	}

	public boolean isSimulateMode() {
		return this.simulateMode;
	}

	public void setBeforeDays(String beforeDays) {
		this.beforeDays = beforeDays;
	}

	public void setBeforeHours(String beforeHours) {
		this.beforeHours = beforeHours;
	}

	public void setInterceptMode(boolean interceptMode) {
		this.interceptMode = interceptMode;
	}

	public void setNewThreadEachRequest(boolean newThreadEachRequest) {
		this.newThreadEachRequest = newThreadEachRequest;
	}

	public void setPipeline(String pipeline) {
		this.pipeline = pipeline;
	}

	public void setPlatnumbers(String platnumbers) {
		this.platnumbers = platnumbers;
	}

	public void setPlcAdress0(String plcAdress0) {
		this.plcAdress0 = plcAdress0;
	}

	public void setPlcAdress1(String plcAdress1) {
		this.plcAdress1 = plcAdress1;
	}

	public void setPlcSlotPackageAddress(String plcSlotPackageAddress) {
		this.plcSlotPackageAddress = plcSlotPackageAddress;
	}

	public void setRecvMessageOverTime(long recvMessageOverTime) {
		this.recvMessageOverTime = recvMessageOverTime;
	}

	public void setSimulateMode(boolean simulateMode) {
		this.simulateMode = simulateMode;
	}

	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}

	public void setSplitSlots(String splitSlots) {
		this.splitSlots = splitSlots;
	}

	public void setTurnNumber(int turnNumber) {
		this.turnNumber = turnNumber;
	}

	/**
	 * The whole init work happens in YundaCommonParams; this class keeps no copy of what it loads.
	 */
	private void initCommonParams() {
		YundaCommonParams.getInstance().init();
	}

	public long getLastRcvSTTime() {
		return lastRcvSTTime;
	}

	public void setLastRcvSTTime(long lastRcvSTTime) {
		this.lastRcvSTTime = lastRcvSTTime;
	}

	public boolean isBagIdMd5Flag() {
		return bagIdMd5Flag;
	}

	public void setBagIdMd5Flag(boolean bagIdMd5Flag) {
		this.bagIdMd5Flag = bagIdMd5Flag;
	}

	public boolean isAutoReplacePackage() {
		return autoReplacePackage;
	}

	public void setAutoReplacePackage(boolean autoReplacePackage) {
		this.autoReplacePackage = autoReplacePackage;
	}

	public ConcurrentHashMap<String , SortStaticInfo> getSortStaicMap()
	{
		return sortStaicMap;
	}

	public long getLastUploadSortTotalTime() {
		return lastUploadSortTotalTime;
	}

	public void setLastUploadSortTotalTime(long lastUploadSortTotalTime) {
		this.lastUploadSortTotalTime = lastUploadSortTotalTime;
	}

	public int getPacketOffConvertUnit()
	{
		return packetOffConvertUnit;
	}

  	public void setPacketOffConvertUnit(int packetOffConvertUnit) {
      this.packetOffConvertUnit = packetOffConvertUnit;
   }

	public double getWeightLimit()
  	{
      return weightLimit;
  	}

	public void setWeightLimit(double weightLimit)
	{
		this.weightLimit = weightLimit;
	}
}
