/*
 * Tracks each parcel on one plat through scanning, packet-on and video coding.
 * handleScannedCommand creates a SortInfo and stores it under its barcode in unDefinedSortInfos.
 * handlePacketOnCommand removes that entry, adds car and PLC data, and hands it to SortInfoManager
 * and SortControllerManager; if the parcel needs video coding, it is also parked in
 * videoSortInfos. handleVideoCodingMessage takes the parked entry, runs a sort-plan command chosen
 * by STO mode, and reports the result twice: as JSON on the video channel and as a binary frame to
 * the PLC whose address matches. resetPlat and resetSelf clear the scans still waiting for
 * packet-on and broadcast a reset frame.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * There is one instance per plat id. Each handler ignores a message whose plat id differs from
 * platId, comparing them without regard to case.
 */
public class PlatInstance {
	private static final Logger logger = Logger.getLogger(PlatInstance.class);
	/**
	 * Replaced by handleScannedCommand and handleVideoRegistCommand whenever they receive a
	 * non-null channel that differs from this one.
	 */
	private Channel platClient;
	private final String platId;
	/**
	 * Scanned parcels waiting for packet-on, keyed by barcode. A second scan of the same barcode
	 * replaces the earlier entry.
	 */
	private final ConcurrentHashMap<String, SortInfo> unDefinedSortInfos = new ConcurrentHashMap<String, SortInfo>();
	/**
	 * Parcels waiting for a video coding result, keyed by barcode. Once the map holds more than
	 * 5000 entries it is emptied in one step, which drops every pending job.
	 */
	private final ConcurrentHashMap<String, SortInfo> videoSortInfos = new ConcurrentHashMap<String, SortInfo>();
	private String workerNo;
	/**
	 * The JSON channel to the video coding client. Results go out only while it is non-null and
	 * connected.
	 */
	private Channel videoChannel = null;

	public PlatInstance(String toPlatId) {
		this.platId = toPlatId;
	}

	public Channel getPlatClient() {
		return platClient;
	}

	public String getPlatId() {
		return platId;
	}

	public String getWorkerNo() {
		return workerNo;
	}

	/**
	 * Completes a scanned SortInfo. The stored car id is carFlag + "-" + carId, so flag "A" and
	 * car "12" give "A-12". physicPlatID must parse as an int, and so must carId when video coding
	 * is needed; a parse failure is caught and logged.
	 */
	public void handlePacketOnCommand(String toPlatId, String barcode,
			String carId, String plcId, String platMode, String carFlag,
			String physicPlatID) {
		SortInfo toDefineSortInfo = null;
		try {
			if (!platId.equalsIgnoreCase(toPlatId) || barcode == null) {
				LoggerExecutor.getInstance().execute(
						new LogTask(
								new Log4jLogger(logger),
								"handlePacketOnCommand failed this platId="
										+ platId + " toPlatId=" + toPlatId
										+ " barcode=" + barcode,
								2));
				return;
			}

			if (!unDefinedSortInfos.containsKey(barcode)) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"unDefinedSortInfos not contain barcode="
										+ barcode, 2));
				return;
			}

			toDefineSortInfo = unDefinedSortInfos.get(barcode);
			toDefineSortInfo.setCarId(carFlag + "-" + carId);
			toDefineSortInfo.setPlatMode(platMode);
			toDefineSortInfo.setPlatId(toPlatId);
			toDefineSortInfo.setPlcId(plcId);
			toDefineSortInfo.setPlcPlatID(Integer.parseInt(physicPlatID));
			toDefineSortInfo.setTimePacketOn(new SimpleDateFormat(
					"yyyyMMddHHmmss").format(new Date()));
			toDefineSortInfo.setTimestampPacketOn(SorterProtocolCreator
					.getInstance().createCurrentTimeStamp());

			// The size cap is checked before this parcel is added, so the new entry survives the
			// clear.
			if (videoSortInfos.size() > 5000) {
				videoSortInfos.clear();
			}
			// The value 1 marks a parcel that needs video coding. SortInfoManager records the
			// barcode with the numeric car id and is asked to assign a task. The SortInfo is
			// parked so that handleVideoCodingMessage can find it later by barcode.
			int isNeedVideoCoding = toDefineSortInfo.getIsNeedVideoCoding();
			if (isNeedVideoCoding == 1) {
				SortInfoManager.getInstance().mapNoInfoBarcodes.put(barcode,
						Integer.parseInt(carId));
				SortInfoManager.getInstance().taskAssign(barcode);
				videoSortInfos.put(barcode, toDefineSortInfo);
			}
			// Every accepted packet-on reaches SortInfoManager and the controller, with or without
			// video coding.
			SortInfoManager.getInstance().addSortInfo(toDefineSortInfo);
			SortControllerManager.getInstance().onPacketOnMessage(
					toDefineSortInfo);

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Handle Packet On Message Error -- Exception : "
									+ ex, 2));
		} finally {
			// This also runs after the early return for a plat-id mismatch, so such a message
			// still drops this instance's pending entry for that barcode. Each scan is therefore
			// consumed by at most one packet-on.
			if (barcode != null && unDefinedSortInfos.containsKey(barcode)) {
				unDefinedSortInfos.remove(barcode);
			}
		}
	}

	/**
	 * getString throws a JSONException when a key is missing, and the catch below logs it, so the
	 * barcode null check only covers explicit nulls.
	 */
	public void handleScannedCommand(Channel toPlatClient, JSONObject dataObj) {
		try {
			String toPlatId = (String) dataObj.getString("platId");
			String barcode = (String) dataObj.getString("barcode");
			String weight = (String) dataObj.getString("weight");
			if (!platId.equalsIgnoreCase(toPlatId) || barcode == null) {
				return;
			}
			// Remembers the channel the latest scan arrived on.
			if (toPlatClient != null && platClient != toPlatClient) {
				setPlatClient(toPlatClient);
			}
			SortInfo unDefinedsortInfo = SortInfoManager.getInstance()
					.createSortInfo();
			unDefinedsortInfo.setBarcode(barcode);
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setPlatId(toPlatId);
			unDefinedsortInfo.setWeight(weight);
			// reduce the plat id by one layer's plat count, at most twice
			int plcPlatID = Integer.parseInt(toPlatId);
			// Example with 10 plats per layer: plat 25 becomes 15 and then 5. Plat 35 stops at 15,
			// because there are only two steps. Plat 10 stays 10, because the test is strictly
			// greater-than.
			if (plcPlatID > STOCommonParams.getInstance()
					.getEachLayerPlatNums()) {
				plcPlatID -= STOCommonParams.getInstance()
						.getEachLayerPlatNums();
			}
			if (plcPlatID > STOCommonParams.getInstance()
					.getEachLayerPlatNums()) {
				plcPlatID -= STOCommonParams.getInstance()
						.getEachLayerPlatNums();
			}
			unDefinedsortInfo.setPlcPlatID(plcPlatID);
			unDefinedsortInfo.setTimeScanned(new SimpleDateFormat(
					"yyyyMMddHHmmss").format(new Date()));
			unDefinedsortInfo.setTimestampScanned(SorterProtocolCreator
					.getInstance().createCurrentTimeStamp());
			unDefinedsortInfo.setDataObj(dataObj);
			// Stored before the controller is notified, so a packet-on that arrives during
			// onScannedMessage can already find the entry.
			unDefinedSortInfos.put(barcode, unDefinedsortInfo);
			SortControllerManager.getInstance().onScannedMessage(
					unDefinedsortInfo);
		} catch (Exception ex) {
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(new Log4jLogger(logger),
									"Handle Scanner Message With Simple Mode Error -- Exception : "
											+ ex, 2));
		}
	}

	public void init() {

	}

	/**
	 * Does the same work as resetSelf, but catches and logs failures, such as a non-numeric
	 * platId, instead of throwing them to the caller.
	 */
	public void resetPlat() {
		try {
			unDefinedSortInfos.clear();
			sendResetMsgToPLC();
		} catch (Exception ex) {
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(new Log4jLogger(logger),
									"Reset Provide Plat Message Error -- Exception : "
											+ ex, 2));
		}

	}

	public void resetSelf() {
		unDefinedSortInfos.clear();
		sendResetMsgToPLC();
	}

	public void setPlatClient(Channel providePlatClient) {
		this.platClient = providePlatClient;
	}

	public void setWorkerNo(String workerNumber) {
		this.workerNo = workerNumber;
	}

	/**
	 * platId must parse as an int. The reset frame goes to every channel FrameChannelManager
	 * lists, not just to this plat's PLC.
	 */
	private void sendResetMsgToPLC() {
		int platIdValue = Integer.parseInt(platId);
		byte[] sendContent = SorterProtocolCreator.getInstance()
				.createResetPlatBuffer(platIdValue);
		Channel[] channels = FrameChannelManager.getInstance()
				.getChannelList();
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel,
					sendContent, false);
		}
	}
	public Channel getVideoChannel() {
		return videoChannel;
	}

	public void setVideoChannel(Channel videoChannel) {
		this.videoChannel = videoChannel;
	}

	/**
	 * Joins a video coding result to its parked SortInfo. The codes and worker number are written
	 * into the SortInfo's JSON, which the sort-plan commands receive.
	 */
	public void handleVideoCodingMessage(String toProvidePlatId,
			String barcode, String carId, String Code1, String Code2,
			String Code3, String workerNumber) {
		SortInfo toDefineSortInfo = null;
		try {
			if (!this.platId.equalsIgnoreCase(toProvidePlatId)
					|| barcode == null || carId == null) {
				return;
			}

			if (!videoSortInfos.containsKey(barcode)) {
				LoggerExecutor.getInstance().execute(
						new LogTask(
								new Log4jLogger(logger),
								"videoSortInfos not contain barcode " + barcode,
								2));

				return;
			}
			toDefineSortInfo = videoSortInfos.get(barcode);
			if (toDefineSortInfo == null) {
				return;
			}
			System.out.println("find sort info:");

			JSONObject jsobj = toDefineSortInfo.getDataObj();
			jsobj.put("Code1", Code1);
			jsobj.put("Code2", Code2);
			jsobj.put("Code3", Code3);
			jsobj.put("workerNumber", workerNumber);
			toDefineSortInfo.setDataObj(jsobj);
			// The slot list is emptied first, so the reply and the PLC frame carry only slots
			// added after this point. If none are added, the reply shows "0" and the frame lists
			// zero slots.
			toDefineSortInfo.getSlotsList().clear();
			// Any stoMode containing "dep" takes the departure path; every other value takes the
			// arrival path.
			if(STOCommonParams.getInstance().getStoMode().contains("dep"))
				handleDepartureSortInfo(toDefineSortInfo);
			else
				handleArrivalVideoTask(toDefineSortInfo);
			// Both messages are sent whether the sort plan succeeded or not. The status field and
			// the slot list carry the outcome.
			sendVideoResult(toDefineSortInfo);
			sendVideoSortInfoMsgToPlc(toDefineSortInfo);
			// The entry is removed only after both sends. If sending to the PLC throws, the entry
			// stays parked, because the finally block clears only unDefinedSortInfos.
			videoSortInfos.remove(barcode);
			if(videoSortInfos.size() > 5000) {
			videoSortInfos.clear();
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"handleVideoCodingMessage Error -- Exception : "
									+ ex, 2));
		} finally {
			// Covers a video result that arrives before the packet-on, so the scan is not later
			// completed a second time.
			if (barcode != null && unDefinedSortInfos.containsKey(barcode)) {
				unDefinedSortInfos.remove(barcode);
			}
		}
		
	}
	/**
	 * Tags the JSON with stoMode "arrival" and runs the STOSortPlanA command. The success flag
	 * becomes 1 or 0. If an exception occurs, the flag is left unchanged and false is returned.
	 */
	private boolean handleArrivalVideoTask(SortInfo sortInfo) {
		Boolean res = false;
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			dataObj.put("stoMode", "arrival");
			ICommand command = CommandCreator.getInstance().createCommand(
					"STOSortPlanA", sortInfo);
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if(res){
				System.out.println("handleArrivalVideoTask:success");
				sortInfo.setIsVideoCodingSuccess(1);
			}else{
				System.out.println("handleArrivalVideoTask:failed");
				sortInfo.setIsVideoCodingSuccess(0);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"handleArrivalVideoTask Error -- Exception : "
									+ ex, 2));
		}
		return res;
	}

	/**
	 * Runs the STOSortPlanD command after setting stoMode to "departure", the value
	 * handleNormalSortInfo checks. Only on success are the slots refined, and then the flag is set
	 * to 1.
	 */
	private boolean handleDepartureSortInfo(SortInfo sortInfo) {
		Boolean res = false;
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			dataObj.put("stoMode", "departure");
			ICommand command = CommandCreator.getInstance().createCommand(
					"STOSortPlanD", sortInfo);
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if(res){
				handleNormalSortInfo(sortInfo);
				sortInfo.setIsVideoCodingSuccess(1);
			}else{
				sortInfo.setIsVideoCodingSuccess(0);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"handleDepartureSortInfo Error -- Exception : "
									+ ex, 2));
		}
		return res;
	}

	/**
	 * Classifies each slot in three ways. A slot is locked when droppedSlotIsLockoverTime returns
	 * true. It is unbound when the bind map lacks it or its value contains "unbind". It is valid
	 * when it is bound and not locked. The slot list and the "msg" or "sto-pckcode" JSON fields
	 * are then rewritten from that classification.
	 */
	private void handleNormalSortInfo(SortInfo sortInfo) {
		try {
			List<Integer> slots = sortInfo.getSlotsList();
			boolean isAllSlotLock = true;
			List<Integer> slotsLocked = new LinkedList<>();
			List<Integer> slotsUnbinded = new LinkedList<>();
			List<Integer> slotsValid = new LinkedList<>();

			int unBindCount = 0;
			int slotsCount = slots.size();

			// Both error codes start at zero for every run.
			sortInfo.setDroppedErrorCode(0);
			sortInfo.setServerErrorCode(0);
			JSONObject dataObject = sortInfo.getDataObj();
			String strModel = dataObject.getString("stoMode");
			if(strModel.equalsIgnoreCase("departure")){
				int bindedSlot = 0;
				for (Integer Slot : slots) {
					boolean isSlotLock = true;

					// One unlocked slot is enough to clear isAllSlotLock.
					if (!SlotManager.getInstance().droppedSlotIsLockoverTime(
							Slot)) {
						isAllSlotLock = false;
						isSlotLock = false;
					} else {
						if (!slotsLocked.contains(Slot)){
							slotsLocked.add(Slot);
						}
					}

					if (STOSlotManager.getInstance().getMapBindPacket()
							.containsKey(String.valueOf(Slot))) {
						String strPackage = (String) STOSlotManager
								.getInstance().getMapBindPacket()
								.get(String.valueOf(Slot));
						// A bound value containing "unbind" counts as unbound, the same as a slot
						// missing from the map.
						if (strPackage.contains("unbind")) {
							if (!slotsUnbinded.contains(Slot)){
								slotsUnbinded.add(Slot);
							}
							// unBindCount counts every occurrence, duplicates included, just as
							// slotsCount does. This keeps the all-unbound test consistent, while
							// slotsUnbinded holds each slot only once.
							unBindCount++;
						} else {
							if (!isSlotLock) {
								bindedSlot = Slot;
								slotsValid.add(Slot);
							}
						}
					} else {
						if (!slotsUnbinded.contains(Slot)){
							slotsUnbinded.add(Slot);
						}
						unBindCount++;
					}
				}
				// The all-locked case takes priority. An empty slot list also lands here, since
				// isAllSlotLock starts true. The list is replaced by the locked slots only when
				// some slot is also unbound; otherwise it is left as it is.
				if (isAllSlotLock) {
					dataObject.put("msg", "lock");
					if (slotsUnbinded.size() > 0) {
						sortInfo.getSlotsList().clear();
						for (Integer lockedSlot : slotsLocked) {
							sortInfo.getSlotsList().add((Integer) lockedSlot);
						}
					}
				} else if (unBindCount == slotsCount) {
					dataObject.put("msg", "unbind");
					if (slotsUnbinded.size() > 0) {
						sortInfo.getSlotsList().clear();
						String unBindedSlots = "";
						for (Integer unbinedSlot : slotsUnbinded) {
							sortInfo.getSlotsList().add((Integer) unbinedSlot);
							unBindedSlots += (unbinedSlot.toString() + " ");
						}
						unBindedSlots = unBindedSlots.trim();
					}
				}else{
					// In the mixed case, only valid slots still present in the bind map are kept.
					// Example: slots [3,5,7], where 3 is locked, 5 is bound to "P1" and 7 is bound
					// to "P2", give the list [5,7] and the code string "5=P1,7=P2".
					String strPackageList = "";
					sortInfo.getSlotsList().clear();
					for (Integer Slot : slotsValid) {
						if (STOSlotManager.getInstance().getMapBindPacket()
								.containsKey(String.valueOf(Slot))) {
							String strPackage = (String) STOSlotManager
								.getInstance().getMapBindPacket()
								.get(String.valueOf(Slot));
							strPackageList += String.valueOf(Slot) + "=" +strPackage + ",";
							sortInfo.getSlotsList().add(Slot);
						}
					}
					// With no valid slot the string stays empty, so neither sto-pckcode nor
					// packCode is set, and the list is left empty.
					if(strPackageList.endsWith(",")){
						strPackageList = strPackageList.substring(0, strPackageList.length()-1);
						dataObject.put("sto-pckcode", strPackageList);
						sortInfo.setDataObj(dataObject);
						sortInfo.setPackCode(strPackageList);
					}
				}
			}else{
				sortInfo.setDataObj(dataObject);
			}
			
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Handle Sto handleNormalSortInfo Error -- Exception : "
									+ ex, 2));
		}

	}

	/**
	 * The SortInfo's plat id must parse as an int to find its PlcInfo. The frame goes only to the
	 * first channel whose remote address text contains the PLC address. If no channel matches,
	 * nothing is sent.
	 */
	private void sendVideoSortInfoMsgToPlc(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		byte[] sendContent = createVideoSortResultBuffer(sortInfo); 
		String platID = sortInfo.getPlatId(); 
		PlcInfo plcInfo = SlotManager.getInstance().getPlcInfoByPlatID(Integer.parseInt(platID)); 
		if (plcInfo == null) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"sendVideoSortInfoMsgToPlcError -- plcInfo==null: platid=" + platID, 2));
			return;
		} 
		Channel[] channels = FrameChannelManager.getInstance()
				.getChannelList();
		for (Channel channel : channels) {
			if (channel.getRemoteAddress().toString().contains(plcInfo.getPlcAddr())) {
				FrameChannelManager.getInstance().commitResponse(channel,
						sendContent, false);
				break;
			}
		} 
	}

	/**
	 * Slots are joined with "|", so [3,5] becomes "3|5", and an empty list becomes "0". The status
	 * is "True" only when the coding flag is above zero. If the video channel is absent or
	 * disconnected, the reply is not sent.
	 */
	private void sendVideoResult(SortInfo sortInfo) {
		try {
			String barCode = sortInfo.getBarcode();
			JSONObject responseObj = new JSONObject();
			responseObj.put("ServiceName", "SortResult");
			responseObj.put("platId", sortInfo.getPlatId());
			responseObj.put("barcode", barCode);

			String slots = "";
			if (sortInfo.getSlotsList().size() > 0) {
				for (int slot : sortInfo.getSlotsList()) {
					slots = slots + String.valueOf(slot) + "|";
				}
			}
			if (!slots.equalsIgnoreCase("")) {
				responseObj.put("factualSlot",
						slots.substring(0, slots.length() - 1));
			} else {
				responseObj.put("factualSlot", "0");
			}
			
			if(sortInfo.getIsVideoCodingSuccess()>0)
				responseObj.put("status", "True"); 
			else
				responseObj.put("status", "False"); 
			Channel channel = getVideoChannel();
			if (channel != null && channel.isConnected()) {
				String sendContent = responseObj.toString();
				JsonChannelManager.getInstance().commitResponse(channel,
						sendContent.getBytes(), false);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"sendVideoResult catch an exception : "
									+ ex.getMessage(), 2));
		}
	}
	/**
	 * Sends a VideoCoding request with the plat id and barcode to the video channel, logging the
	 * content at level 1. It does nothing when the channel is absent or disconnected.
	 */
	private void sendVideoTask(SortInfo sortInfo) {
		try {
			String barCode = sortInfo.getBarcode();
			JSONObject responseObj = new JSONObject();
			responseObj.put("ServiceName", "VideoCoding");
			responseObj.put("platId", sortInfo.getPlatId());
			responseObj.put("barcode", barCode); 
			Channel channel = getVideoChannel();
			if (channel != null && channel.isConnected()) {
				Date now = new Date();
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String sendContent = responseObj.toString(); 
				JsonChannelManager.getInstance().commitResponse(channel,
						sendContent.getBytes(), false); 
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								" send video task to "+ channel.getRemoteAddress() +" content is " + sendContent, 1));
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"sendVideoTaskT catch an exception : "
									+ ex.getMessage(), 2));
		}
	}
	/**
	 * The frame is built in this order: header, command byte 7, a two-byte car id, bytes 0 and 1,
	 * a slot count byte, two big-endian bytes per slot, one zero byte, the plcId length byte, the
	 * plcId bytes, eight ASCII time digits, serial byte 1, and the ender. The fixed fields between
	 * header and ender take 17 bytes, so the size of 21 only fits when header and ender are 4
	 * bytes together. Example: plcId "P01" with 2 slots gives 28 bytes.
	 */
	private byte[] createVideoSortResultBuffer(SortInfo sortInfo) {
		
		String plcId = sortInfo.getPlcId();
		int slotNumber = sortInfo.getSlotsList().size();
		byte[] replyBuffer = new byte[21 + 2 * slotNumber + plcId.length()];
		int position = 0;
		byte[] header = CommonDefines.REPLY_HEADER;
		System.arraycopy(header, 0, replyBuffer, position, header.length);
		position += header.length;
		byte[] command = { (byte) 7 };
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position += command.length;
		String carId = sortInfo.getCarId();
		// "A-12" becomes "12". Without a '-', lastIndexOf returns -1, so the whole string is kept.
		carId = carId.substring(carId.lastIndexOf('-') + 1);
		byte[] carIdBuf = new byte[2];
		// The car id part after the flag must parse as an int. It is written as 16 bits big-endian.
		FrameUtils.getInstance().setShortBigEndian(0, Integer.parseInt(carId),
				carIdBuf);
		System.arraycopy(carIdBuf, 0, replyBuffer, position, carIdBuf.length);
		position += carIdBuf.length;
		byte[] statusAndOBR = { 0, 1 };
		System.arraycopy(statusAndOBR, 0, replyBuffer, position,
				statusAndOBR.length);
		position += statusAndOBR.length;
		int slotsSum = slotNumber;
		// Only the low 8 bits of the slot count are written.
		byte[] slotlen = { (byte) slotsSum };
		System.arraycopy(slotlen, 0, replyBuffer, position, slotlen.length);
		position += slotlen.length;
		for (int i = 0; i < slotsSum; i++) {
			int yundaslotId = sortInfo.getSlotsList().get(i);

			byte[] slotBuf = new byte[2];
			FrameUtils.getInstance().setShortBigEndian(0, yundaslotId, slotBuf);
			System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
			position += slotBuf.length;
		}
		byte[] slotUnusual = { (byte) 0 };
		System.arraycopy(slotUnusual, 0, replyBuffer, position,
				slotUnusual.length);
		position += slotUnusual.length;
		byte[] plcidLen = { (byte) plcId.length() };
		System.arraycopy(plcidLen, 0, replyBuffer, position, plcidLen.length);
		position += plcidLen.length;
		byte[] plcid = plcId.getBytes();
		System.arraycopy(plcid, 0, replyBuffer, position, plcid.length);
		position += plcid.length;
		// The day, hour, minute and second of the current time, so 14:30:22 on the 5th gives
		// "05143022".
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss");
		String timeNow = dateFormat.format(new Date());
		byte[] systemTime = timeNow.getBytes();
		System.arraycopy(systemTime, 0, replyBuffer, position,
				systemTime.length);
		position += systemTime.length;
		byte[] serialByte = { (byte) 1 };
		System.arraycopy(serialByte, 0, replyBuffer, position,
				serialByte.length);
		position += serialByte.length;
		byte[] replayEnder = CommonDefines.REPLY_ENDER;
		System.arraycopy(replayEnder, 0, replyBuffer, position,
				replayEnder.length);
		position += replayEnder.length;
		return replyBuffer;
	}

	/**
	 * Only platClient is updated here. videoChannel is set only through setVideoChannel.
	 */
	public void handleVideoRegistCommand(Channel toPlatClient, JSONObject dataObj) {
		try {
			String toPlatId = (String) dataObj.getString("platId");
			if (!platId.equalsIgnoreCase(toPlatId)) {
				return;
			}
			if (toPlatClient != null && platClient != toPlatClient) {
				setPlatClient(toPlatClient);
			}
		} catch (Exception ex) {
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(new Log4jLogger(logger),
									"handleVideoRegistCommand Error -- Exception : "
											+ ex, 2));
		}
	}
}
