/*
 * Per-parcel sorting record holding identity (barcode, car, turn, pack code), slot lists, stage
 * times kept both as text and as Timestamps, plat and PLC IDs, error codes and flags, all set and
 * read through plain accessors. Its two send methods serialize a subset into a JSON message,
 * either PacketOff or SortInfo, and write it to each channel that JsonChannelManager currently
 * holds. The list fields are final and exposed live, so callers fill them in place before a send.
 */
package com.brameto.server.components.data;

import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class SortInfo {

	private String carId;
	private String barcode;
	private String packageNum;
	private int turnNumber;
	/**
	 * These lists are created once and handed out live by their getters, with no setters to swap
	 * them, so callers add and clear entries in place.
	 */
	private final List<String> barcodeList = new LinkedList<String>();
	private final List<Integer> slotsList = new LinkedList<Integer>();
	/**
	 * Shared by all instances; only sendSortInfoToClient uses it, to log broadcast failures.
	 */
	protected static final Logger logger = Logger.getLogger(SortInfo.class);
	private String pipeline;
	/**
	 * Each stage is stored twice, as text here and as a Timestamp below; the two are set
	 * independently and nothing in this class keeps them in step.
	 */
	private String timeScanned;
	private String timePacketOn;
	private String timePacketOff;
	private String timeComplement;
	private Timestamp timestampScanned;
	private Timestamp timestampPacketOn;
	private Timestamp timestampPacketOff;
	private Timestamp timestampComplement;
	private int droppedSlotId;
	private int obr;
	private String PlcId;
	private String platId;
	private String platMode;
	private int droppedErrorCode;
	private String sortingId;
	private String packCode;
	private int interceptFlag;
	private String sortInfoMode;
	private final List<Integer> unBindSlotsList = new LinkedList<Integer>();
	private String complementResult;
	private final List<SortPlanItem> sortPlanList = new LinkedList<SortPlanItem>();
	private JSONObject dataObj;
	/**
	 * This is boxed and starts unset, so getUploadSortResult returns null until a caller stores a
	 * value.
	 */
	private Boolean uploadSortResult;
	private int volume;
	private String weight;
	private int isNeedVideoCoding;
	private int isVideoCodingSuccess;
	private int isSlotPackage;
	
	/**
	 * These two start non-null, unlike the other String fields, which stay null until they are
	 * set.
	 */
	private String siteCode = "";
	private String nextStaCode = "";

	private int serverErrorCode;
	private int priority = 0;
	private int sortSource = 0;
	/**
	 * The defaults of 1 here, and of 0 for priority, sortSource and rookieServerError, apply to
	 * any instance whose setters are never called.
	 */
	private int layer = 1;
	private int plcPlatID = 1;
	private int rookieServerError = 0;
	
	public String getBarcode() {
		return barcode;
	}

	public List<String> getBarcodeList() {
		return barcodeList;
	}

	public String getCarId() {
		return carId;
	}

	public String getComplementResult() {
		return complementResult;
	}

	public JSONObject getDataObj() {
		return dataObj;
	}

	public int getDroppedErrorCode() {
		return droppedErrorCode;
	}

	public int getDroppedSlotId() {
		return droppedSlotId;
	}

	public int getInterceptFlag() {
		return interceptFlag;
	}

	public int getObr() {
		return obr;
	}

	public String getPackageNum() {
		return packageNum;
	}

	public String getPackCode() {
		return packCode;
	}

	public String getPipeline() {
		return pipeline;
	}

	public String getPlatId() {
		return platId;
	}

	public String getPlatMode() {
		return platMode;
	}

	public String getPlcId() {
		return PlcId;
	}

	public List<Integer> getSlotsList() {
		return slotsList;
	}

	public String getSortInfoMode() {
		return sortInfoMode;
	}

	public String getSortingId() {
		return sortingId;
	}

	public String getTimeComplement() {
		return timeComplement;
	}

	public String getTimePacketOff() {
		return timePacketOff;
	}

	public String getTimePacketOn() {
		return timePacketOn;
	}

	public String getTimeScanned() {
		return timeScanned;
	}

	public Timestamp getTimestampComplement() {
		return timestampComplement;
	}

	public Timestamp getTimestampPacketOff() {
		return timestampPacketOff;
	}

	public Timestamp getTimestampPacketOn() {
		return timestampPacketOn;
	}

	public Timestamp getTimestampScanned() {
		return timestampScanned;
	}

	public int getTurnNumber() {
		return turnNumber;
	}

	public List<Integer> getUnBindSlotsList() {
		return unBindSlotsList;
	}

	public Boolean getUploadSortResult() {
		return uploadSortResult;
	}

	public int getVolume() {
		return volume;
	}

	public String getWeight() {
		return weight;
	}

	public void sendPacketOffToClient() {
		// Any exception, including one from a single channel, abandons the remaining channels and
		// is dropped without a log entry.
		try {
			JSONObject sortInfoObj = new JSONObject();
			sortInfoObj.put("ServiceName", "PacketOff");// 1. PacketOff请求
			sortInfoObj.put("droppedSlotId", getDroppedSlotId());
			sortInfoObj.put("barcode", getBarcode());
			// The key is spelled trunNumber in both messages, so receivers must read that exact
			// key.
			sortInfoObj.put("trunNumber", getTurnNumber());
			sortInfoObj.put("carId", getCarId());
			// The sortingId key carries packCode, not the sortingId field.
			sortInfoObj.put("sortingId", getPackCode());
			// org.json turns the List into a JSON array; this message uses the key slotsList,
			// while the SortInfo message uses slotList.
			sortInfoObj.put("slotsList", getSlotsList());
			// The message is serialized once so every channel receives the same bytes; getBytes
			// encodes them with the platform default charset.
			String sortInfoStr = sortInfoObj.toString();
			for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
				JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
			}
		} catch (Exception ex) {
		}
	}	
	
	/**
	 * Works like sendPacketOffToClient, but uses the SortInfo service name, adds the obr number
	 * and leaves out the dropped slot. A failure stops the loop at that channel and is logged.
	 */
	public void sendSortInfoToClient() {
		try {
		   JSONObject sortInfoObj = new JSONObject();
		   sortInfoObj.put("ServiceName", "SortInfo");//1. 分拣请求
		   sortInfoObj.put("barcode", getBarcode());
		   sortInfoObj.put("trunNumber", getTurnNumber());
		   sortInfoObj.put("carId", getCarId());
		   sortInfoObj.put("sortingId", getPackCode());
		   sortInfoObj.put("slotList", getSlotsList());
		   sortInfoObj.put("obrNumber", obr);		   
		   String sortInfoStr = sortInfoObj.toString();
			for (Channel channel : JsonChannelManager.getInstance().getChannelList()) {
			     JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
			}
		} catch (Exception ex) {
			// Only ex.getMessage() goes into the text, so the stack trace does not reach the log.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[Method]:[sendRequestSortIntoToRemoteLogger] "
									+",[Message]:[sort info send to remote logger error : "+ ex.getMessage() + "]",
							2));
		}
	}
	
	public void setBarcode(String mailBarcode) {
		this.barcode = mailBarcode;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setComplementResult(String complementResult) {
		this.complementResult = complementResult;
	}

	public void setDataObj(JSONObject dataObj) {
		this.dataObj = dataObj;
	}

	public void setDroppedErrorCode(int droppedErrorCode) {
		this.droppedErrorCode = droppedErrorCode;
	}

	public void setDroppedSlotId(int droppedSlotId) {
		this.droppedSlotId = droppedSlotId;
	}

	public void setInterceptFlag(int interceptFlag) {
		this.interceptFlag = interceptFlag;
	}

	public void setObr(int obr) {
		this.obr = obr;
	}

	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}

	public void setPackCode(String toPackCode) {
		this.packCode = toPackCode;
	}

	public void setPipeline(String pipeline) {
		this.pipeline = pipeline;
	}

	public void setPlatId(String providePlatId) {
		this.platId = providePlatId;
	}

	public void setPlatMode(String supplyMode) {
		this.platMode = supplyMode;
	}

	public void setPlcId(String plcId) {
		this.PlcId = plcId;
	}

	public void setSortInfoMode(String sortInfoMode) {
		this.sortInfoMode = sortInfoMode;
	}

	public void setSortingId(String sortingId) {
		this.sortingId = sortingId;
	}

	public void setTimeComplement(String timeComplement) {
		this.timeComplement = timeComplement;
	}

	public void setTimePacketOff(String timePacketOff) {
		this.timePacketOff = timePacketOff;
	}

	public void setTimePacketOn(String timePacketOn) {
		this.timePacketOn = timePacketOn;
	}

	public void setTimeScanned(String timeScanned) {
		this.timeScanned = timeScanned;
	}

	public void setTimestampComplement(Timestamp timestampComplement) {
		this.timestampComplement = timestampComplement;
	}

	public void setTimestampPacketOff(Timestamp timestampPacketOff) {
		this.timestampPacketOff = timestampPacketOff;
	}

	public void setTimestampPacketOn(Timestamp timestampPacketOn) {
		this.timestampPacketOn = timestampPacketOn;
	}

	public void setTimestampScanned(Timestamp timestampScanned) {
		this.timestampScanned = timestampScanned;
	}

	public void setTurnNumber(int turnNumberValue) {
		this.turnNumber = turnNumberValue;
	}

	public void setUploadSortResult(Boolean uploadSortResult) {
		this.uploadSortResult = uploadSortResult;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public int getIsNeedVideoCoding() {
		return isNeedVideoCoding;
	}

	public void setIsNeedVideoCoding(int isNeedVideoCoding) {
		this.isNeedVideoCoding = isNeedVideoCoding;
	}

	public int getIsVideoCodingSuccess() {
		return isVideoCodingSuccess;
	}

	public void setIsVideoCodingSuccess(int isVideoCodingSuccess) {
		this.isVideoCodingSuccess = isVideoCodingSuccess;
	}

	public int getIsSlotPackage() {
		return isSlotPackage;
	}

	public void setIsSlotPackage(int isSlotPackage) {
		this.isSlotPackage = isSlotPackage;
	}

	/**
	 * There is no setter, so plan items are added to and removed from this live list.
	 */
	public List<SortPlanItem> getSortPlanList() {
		return sortPlanList;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getNextStaCode() {
		return nextStaCode;
	}

	public void setNextStaCode(String nextStaCode) {
		this.nextStaCode = nextStaCode;
	}

	public int getServerErrorCode() {
		return serverErrorCode;
	}

	public void setServerErrorCode(int serverErrorCode) {
		this.serverErrorCode = serverErrorCode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getSortSource() {
		return sortSource;
	}

	public void setSortSource(int sortSource) {
		this.sortSource = sortSource;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getPlcPlatID() {
		return plcPlatID;
	}

	public void setPlcPlatID(int plcPlatID) {
		this.plcPlatID = plcPlatID;
	}

	public int getRookieServerError() {
		return rookieServerError;
	}

	public void setRookieServerError(int rookieServerError) {
		this.rookieServerError = rookieServerError;
	}

}
