/*
 * Tracks one pick-up plat, identified by its ID, and the parcels scanned there. A scan message in
 * JSON becomes a new SortInfo, which is kept in unDefinedSortInfos under its barcode and reported
 * to SortControllerManager. A later packet-on message for the same barcode fills in the car, PLC,
 * mode and packet-on time, hands the SortInfo to SortInfoManager, and drops it from the pending
 * map. A packet-on that arrives before its scan is ignored. resetPlat clears all pending entries
 * and broadcasts a reset frame.
 */
package com.brameto.server.components;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class PlatInstance
{
	private final static Logger logger = Logger.getLogger(PlatInstance.class);

	private Channel platClient; // 取货口socket
	private final String platId; // 取货口ID
	private int platMode; // 取货口模式

	private int platStatus; // 取货口状态
	/**
	 * Pending scans keyed by barcode; scanning the same barcode again replaces the earlier entry.
	 */
	private final ConcurrentHashMap<String, SortInfo> unDefinedSortInfos = new ConcurrentHashMap<String, SortInfo>();

	public PlatInstance(String toPlatId)
	{
		this.platId = toPlatId;
	}

	public Channel getPlatClient() {
		return platClient;
	}

	public String getPlatId() {
		return platId;
	}

	public int getPlatMode() {
		return platMode;
	}

	public int getPlatStatus() {
		return platStatus;
	}

	public void setPlatMode(int platMode) {
		this.platMode = platMode;
	}

	public void setPlatStatus(int platStatus) {
		this.platStatus = platStatus;
	}

	/**
	 * Returns without effect when the plat ID differs, the barcode is null, or no scan is pending
	 * for that barcode.
	 */
	public void handlePacketOnCommand(PacketOnInfo packetOnInfo) {
		SortInfo toDefineSortInfo = null;
		String toPlatId = packetOnInfo.getPlatId();
		String barcode = packetOnInfo.getBarcode();
		String carId = packetOnInfo.getCarId();
		String plcId = packetOnInfo.getPlcId();
		String platMode = packetOnInfo.getPlatMode();

		try {
			if (!this.platId.equalsIgnoreCase(toPlatId))
				return;

			if (barcode == null)
				return;

			if (!this.unDefinedSortInfos.containsKey(barcode))
				return;

			toDefineSortInfo = this.unDefinedSortInfos.get(barcode);
			toDefineSortInfo.setCarId(carId);
			toDefineSortInfo.setPlatMode(platMode);
			toDefineSortInfo.setPlatId(toPlatId);
			toDefineSortInfo.setPlcId(plcId);

			// Copies the scan mode and plat type back onto the caller's packetOnInfo, so the
			// caller sees how the parcel was scanned.
			packetOnInfo.setScannedMode(toDefineSortInfo.getScannedMode());
			packetOnInfo.setScannedPlatType(toDefineSortInfo.getScannedPlatType());

			Timestamp packetOnTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			toDefineSortInfo.setTimestampPacketOn(packetOnTime);

			SortInfoManager.getInstance().addSortInfo(toDefineSortInfo);
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Handle Packet On Message Error -- Exception : " + ex);
		} finally {
			// ConcurrentHashMap rejects null keys
			if (barcode != null && this.unDefinedSortInfos.containsKey(barcode))
				this.unDefinedSortInfos.remove(barcode);
		}
	}

	/**
	 * Returns the new pending SortInfo, or null when the message is for another plat, carries
	 * "Invalid_Barcode", or fails to parse. org.json's getString throws on a missing key, which
	 * the catch turns into a null result.
	 */
	public SortInfo handleScannedCommand(Channel toPlatClient, JSONObject dataObj)
	{
		SortInfo unDefinedSortInfo = null;

		try {
			String toPlatId = dataObj.getString("platId");

			String barcode = dataObj.getString("barcode");
			String platMode = dataObj.getString("platMode");
			String scannedMode = dataObj.getString("scannedMode");
			String scannedPlatType = dataObj.getString("scannedPlatType");

			// The plat ID match ignores case, so "a1" and "A1" count as the same plat.
			if (!this.platId.equalsIgnoreCase(toPlatId) || barcode == null || barcode.equals("Invalid_Barcode")) // 判断是不是属于这个取货口的消息
			{
				LogUtil.LogDebug(logger, "[PlatInstance.handleScannedCommand] toPlatId :" + toPlatId + " Barcode is NULL.");
				return null;
			}

			// Remembers the channel the latest scan arrived on; a null channel keeps the previous
			// one.
			if ((toPlatClient != null) && (this.platClient != toPlatClient))
				setPlatClient(toPlatClient);

			unDefinedSortInfo = SortInfoManager.getInstance().createSortInfo();
			unDefinedSortInfo.setBarcode(barcode);
			unDefinedSortInfo.getBarcodeList().add(barcode);

			unDefinedSortInfo.setPlatId(toPlatId);
			unDefinedSortInfo.setPlatMode(platMode);

			unDefinedSortInfo.setScannedMode(scannedMode);
			unDefinedSortInfo.setScannedPlatType(scannedPlatType);

			Timestamp scannedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();

			unDefinedSortInfo.setTimestampScanned(scannedTime);
			unDefinedSortInfo.setTimeScanned(scannedTime.toString());

			// siteCode is required only for manual scans; if it is missing there, the whole
			// message is rejected through the catch.
			if (scannedPlatType.equals("MANUAL"))
			{
				String siteCode = dataObj.getString("siteCode");
				unDefinedSortInfo.setSiteCode(siteCode);
			}

			// The entry is stored before the controller is notified, so a packet-on handled after
			// notification can find it.
			this.unDefinedSortInfos.put(barcode, unDefinedSortInfo);
			SortControllerManager.getInstance().onPlatScannedMessage(unDefinedSortInfo);
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Handle Scanner Message With Simple Mode Error -- Exception : " + ex);

			unDefinedSortInfo = null;
		}

		return unDefinedSortInfo;
	}

	public void init() {
	}

	/**
	 * Pending scans are cleared first, so they are gone even if sending the reset then fails.
	 */
	public void resetPlat()
	{
		try
		{
			this.unDefinedSortInfos.clear();
			this.sendResetMsgToPLC();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Reset Provide Plat Message Error -- Exception : " + ex);
		}
	}

	public void setPlatClient(Channel providePlatClient) {
		this.platClient = providePlatClient;
	}

	/**
	 * platId must parse as a decimal integer; otherwise NumberFormatException reaches resetPlat's
	 * catch. The reset frame goes to every channel in FrameChannelManager, not only to platClient.
	 */
	private void sendResetMsgToPLC() {
		int platIdValue = Integer.parseInt(this.platId);
		byte[] sendContent = SortProtocolCreator.getInstance().createResetPlatBuffer(platIdValue);
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();

		for (Channel channel : channels)
			FrameChannelManager.getInstance().commitResponse(channel, sendContent, false);
	}
}
