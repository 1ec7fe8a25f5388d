/*
 * Tracks one plat's scan-to-packet-on flow: a scan message creates a SortInfo that waits in a map
 * keyed by barcode, and a later packet-on message for the same barcode completes it with PLC, car,
 * mode and weight details. The completed entry then goes to SortInfoManager and
 * SortControllerManager. Calls must come in the order scan, then packet-on, because a packet-on
 * for a barcode with no pending scan is ignored. A reset clears all pending scans and broadcasts a
 * reset buffer built from the numeric plat id to every frame channel.
 */
package com.brameto.server.components;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * Provide Platform
 * 
 */
public class PlatInstance {

	private static final Logger logger = Logger.getLogger(PlatInstance.class);

	/**
	 * Replaced by handleScannedCommand whenever a scan arrives on a different, non-null channel.
	 */
	private Channel platClient; // Client object data from provide client
	private final String platId;
	private String platMode;
	private final String mapPlatId;
	private String workerNo;
	private String slotFlag;
	private String platStatus;
	/**
	 * Starts empty; PlatInstanceManager fills it from the plcmachinename map when the plc address
	 * is listed there.
	 */
	private String plcNumber;
	private final String plcAddress;

	/**
	 * Batch counter starting at 1 and sort total starting at 0; this class only reads and writes
	 * them through the accessors.
	 */
	private int batchNumber = 1;
	private int totalSort = 0;

	public PlatInstance(String platId, String mapPlatId, String plcAddress) {
		this.plcNumber = "";
		this.platId = platId;
		this.mapPlatId = mapPlatId;
		this.plcAddress = plcAddress;
	}

	public String getMapPlatId() {
		return mapPlatId;
	}

	public Channel getPlatClient() {
		return platClient;
	}

	public String getPlatId() {
		return platId;
	}

	public String getPlatMode() {
		return platMode;
	}

	public String getPlatStatus() {
		return platStatus;
	}

	public String getPlcAddress() {
		return plcAddress;
	}

	public String getSlotFlag() {
		return slotFlag;
	}

	public String getWorkerNo() {
		return workerNo;
	}

	/**
	 * If a required key is missing, getString throws, and the catch only logs it at level 2, so
	 * nothing is stored.
	 */
	public void handleScannedCommand(Channel toPlatClient, JSONObject dataObj) {
		try {
			String toPlatId = null;
			String barcode = null;
			String stId = null;
			toPlatId = dataObj.getString("platId");
			barcode = dataObj.getString("barcode"); // Barcode
			stId = dataObj.getString("stId"); // Station number
			// A null toPlatId also returns here, because equalsIgnoreCase(null) is false; scans
			// addressed to another plat are dropped.
			if (!platId.equalsIgnoreCase(toPlatId) || barcode == null) {
				return;
			}

			if ((toPlatClient != null) && (platClient != toPlatClient)) {
				setPlatClient(toPlatClient);
			}

			SortInfo unDefinedsortInfo = SortInfoManager.getInstance().createSortInfo();
			unDefinedsortInfo.setYdStId(stId);
			unDefinedsortInfo.setBarcode(barcode);
			// The barcode is stored both as the main value and as the first element of the barcode
			// list.
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setPlatId(toPlatId);
			// Timestamp of 14 digits, running from the four-digit year down to seconds.
			unDefinedsortInfo.setTimeScanned(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			unDefinedsortInfo.setDataObj(dataObj);
			unDefinedsortInfo.setUploadNum(0);

			// A second scan of the same barcode before its packet-on replaces the earlier pending
			// entry.
			unDefinedSortInfos.put(barcode, unDefinedsortInfo);

			SortControllerManager.getInstance().onScannedMessage(unDefinedsortInfo);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Scanner Message With Simple Mode Error -- Exception : " + ex, 2));
		}
	}

	public void handleSorterPacketOnMessage(String toPlatId, String barcode, String carId, String platMode,
			String plcId, int packetOnFlag, byte[] content, String plcaddress,float weight) {
		SortInfo toDefineSortInfo = null;
		try {

			if (!platId.equalsIgnoreCase(toPlatId) || barcode == null || carId == null) {
				return;
			}
			if (!unDefinedSortInfos.containsKey(barcode)) {
				return;
			}

			// Gives null when the address is not in the map, and the null is stored as it is.
			String plcmachinename = (String) SorterParameter.getInstance().getPlcmachinename().get(plcaddress);
             
			toDefineSortInfo = unDefinedSortInfos.get(barcode);
			toDefineSortInfo.setPlcmachinename(plcmachinename);
			toDefineSortInfo.setCarId(carId);
			toDefineSortInfo.setPlatMode(platMode);
			toDefineSortInfo.setPlatId(toPlatId);
			toDefineSortInfo.setPlcId(plcId);
			toDefineSortInfo.setInterceptFlag(packetOnFlag);
			toDefineSortInfo.setPacketOnContent(content);
			// Formats the weight to three decimals, so 1.5f becomes "1.500"; the decimal separator
			// follows the default locale.
			toDefineSortInfo.setWeight(String.format("%.3f", weight));
			toDefineSortInfo.setTimePacketOn(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

			// Add SortInfo
			SortInfoManager.getInstance().addSortInfo(toDefineSortInfo);

			SortControllerManager.getInstance().onPacketOnMessage(toDefineSortInfo);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Packet On Message Error -- Exception : " + ex, 2));
		} finally {
			// Runs on every path, including the early returns and exceptions, so a barcode's
			// pending entry is dropped after any packet-on call for it, even one addressed to
			// another plat id.
			if (barcode != null && unDefinedSortInfos.containsKey(barcode)) {
				unDefinedSortInfos.remove(barcode);
			}
		}
	}

	public void init() {

	}

	/**
	 * Same steps as resetSelf, but any failure, such as a non-numeric plat id, is logged instead
	 * of thrown.
	 */
	public void resetPlat() {
		try {
			unDefinedSortInfos.clear();

			sendResetMsgToPLC();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Reset Provide Plat Message Error -- Exception : " + ex, 2));
		}
	}

	/**
	 * Exceptions from parsing the plat id or from sending propagate to the caller.
	 */
	public void resetSelf() {
		unDefinedSortInfos.clear();
		sendResetMsgToPLC();
	}

	public void setPlatClient(Channel providePlatClient) {
		this.platClient = providePlatClient;
	}

	public void setPlatMode(String platMode) {
		this.platMode = platMode;
	}

	public void setPlatStatus(String platStatus) {
		this.platStatus = platStatus;
	}

	public void setSlotFlag(String slotFlag) {
		this.slotFlag = slotFlag;
	}

	public void setWorkerNo(String workerNumber) {
		this.workerNo = workerNumber;
	}

	private void sendResetMsgToPLC() {
		// Throws NumberFormatException when platId is not a decimal integer.
		int platIdValue = Integer.parseInt(platId);
		byte[] sendContent = SorterProtocolCreator.getInstance().createResetPlatBuffer(platIdValue);

		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		// The reset goes to every registered frame channel, not only to platClient.
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel, sendContent, false);
		}
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public int getTotalSort() {
		return totalSort;
	}

	public void setTotalSort(int totalSort) {
		this.totalSort = totalSort;
	}

	public String getPlcNumber() {
		return plcNumber;
	}

	public void setPlcNumber(String plcNumber) {
		this.plcNumber =plcNumber;
	}

	/**
	 * Scans waiting for their packet-on, keyed by barcode; filled by handleScannedCommand and
	 * emptied by the packet-on handler and by both resets.
	 */
	private final ConcurrentHashMap<String, SortInfo> unDefinedSortInfos = new ConcurrentHashMap<>();
}
