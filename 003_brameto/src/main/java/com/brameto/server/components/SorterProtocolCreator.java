/*
 * Builds the messages a sorter server sends out: fixed-layout byte frames for the sorter
 * controller and JSON text messages for other services. Each byte-frame builder starts with
 * CommonDefines.REPLY_HEADER and then appends fields at a running write position: a one-byte
 * command, the command's own fields, an eight-digit ddHHmmss clock stamp from
 * createSystemTimeToBuffer, a 0x01 result byte and REPLY_ENDER. The JSON event builders wrap a
 * one-item params list in a content object that carries the product and device ids from
 * LuolaiCommonParams. The other JSON builders write flat objects; some carry a HeaderID and some
 * end with a '#' terminator. Callers reach everything through the single instance from
 * getInstance, and the only argument any method changes is the SlotInfo given to
 * createSlotLightBuffer, whose stored prior colour and shadow flag feed later calls.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.UploadReturnSkuInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so the one shared instance carries nothing between calls; each builder
 * works only from its arguments, the constants below, the clock and other singletons.
 */
public class SorterProtocolCreator {
	// /////////////////////////////////////////////////////////////////////////
	// //////// singleton, for creating slot and related sorter issue. //////////
	// /////////////////////////////////////////////////////////////////////////
	// inner class, to create singleton instance
	private static class SorterProtocolCreatorHolder {
		/**
		 * Created when the holder class is first loaded, which the JVM does on the first
		 * getInstance call, so construction is lazy and happens once without explicit locking.
		 */
		private static final SorterProtocolCreator INSTANCE = new SorterProtocolCreator();
	}

	// log
	private static final Logger logger = Logger.getLogger(SorterProtocolCreator.class);
	
	/**
	 * Sorting-method byte written into every plat sort frame; createSortInfoWithPlat never writes
	 * any other value there.
	 */
	private static final byte PLAT_MODE_SCANNED = 0x03;
	/**
	 * Fixed size of the reset frame: command, plat id, 8 clock digits and result byte make 11,
	 * which leaves 4 bytes for REPLY_HEADER and REPLY_ENDER combined; every fixed size below
	 * leaves the same 4.
	 */
	private static final int RESET_PLAT_RRESULT_BUFFER_SIZE = 15;
	/**
	 * Part of the car-id sort frame that does not depend on slots or plc id: 17 field bytes
	 * (command, car id 2, 0xEEEE 2, slot count, error, plc-id length, 8 clock digits, result) plus
	 * 4 for header and ender.
	 */
	private static final int SORT_INFO_CARID_CONSTANT_BUFFER_SIZE = 21;
	/**
	 * Fixed part of the plat sort frame; createSortInfoWithPlat adds 1 more, and the resulting 27
	 * covers 23 field bytes (command, plat, pack number, method, barcode length, split command,
	 * slot count, error, weight 2, volume 4, clock 8, result) plus header and ender.
	 */
	private static final int SORT_INFO_PLAT_CONSTANT_BUFFER_SIZE = 26;
	/**
	 * Slot-open frame: command, 2-byte slot, lock byte, 8 clock digits and result byte (13 bytes)
	 * plus header and ender.
	 */
	private static final int SLOT_OPEN_CONSTANT_SIZE=17;
	/**
	 * HeaderID value carried by every heartbeat JSON message.
	 */
	private static final int HEART_BEAT_HEADER_ID = 10;
	/**
	 * HeaderID of the order-finish message; createReturnSkuMsg sends this value plus one, which is
	 * 32.
	 */
	private static final int WMS_ORDER_FINISH_HEADER_ID = 31;
	/**
	 * Slot-light frame: command, 2-byte slot, green, red, yellow and lock bytes, 8 clock digits
	 * and result (16 bytes) plus header and ender.
	 */
	private static final int SLOT_LIGHT_BUFFER_SIZE=0x14;
	// get singleton instance
	public static SorterProtocolCreator getInstance() {
		return SorterProtocolCreatorHolder.INSTANCE;
	}
	
	/**
	 * Private constructor to disallow applications from creating instance.
	 */
	private SorterProtocolCreator() {

	}

	/**
	 * create and return current system timestamp.
	 * 
	 * @return current system timestamp.
	 */
	public Timestamp createCurrentTimeStamp() {
		// Wall-clock time with millisecond precision. Most JSON builders send its getTime() epoch
		// milliseconds, while createReturnSkuMsg and createOrderFinishMsg put the Timestamp object
		// itself.
		return new java.sql.Timestamp(System.currentTimeMillis());
	}

	/**
	 * Builds the reset reply for one plat. Each field is copied at currentPosition, and the
	 * position then advances by the copied length, so the order of the statements is the order on
	 * the wire. There is no try block, so a failing copy reaches the caller.
	 */
	public byte[] createResetPlatBuffer(final int platId) {
		byte[] replyBuffer = new byte[RESET_PLAT_RRESULT_BUFFER_SIZE];
		byte[] currentBuffer;

		int currentPosition = 0;
		// copy header
		currentBuffer = CommonDefines.REPLY_HEADER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy command
		currentBuffer = new byte[] { 14 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy plat id as one byte
		currentBuffer = new byte[] { (byte) platId };
		// The cast keeps only the low 8 bits of the plat id, so 260 would be sent as 4.
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		currentPosition += currentBuffer.length;
		// add systime timestamp
		currentBuffer = createSystemTimeToBuffer();
		// Eight ASCII digits for day of month, hour, minute and second; for example, the 5th at
		// 14:03:09 gives "05140309".
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy final result
		currentBuffer = new byte[] { 0x01 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy ender field
		currentBuffer = CommonDefines.REPLY_ENDER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				currentBuffer.length);
		// The final position is never compared with the buffer length. If header and ender
		// together are shorter than 4 bytes, zero bytes are left at the end of the frame; if they
		// are longer, arraycopy throws.
		currentPosition += currentBuffer.length;
		return replyBuffer;
	}

	/**
	 * create sort info buffer when using CarId.
	 * 
	 * @param sortInfo
	 *            com.brameto.server.components.data.SortInfo to create buffer with.
	 * @return buffer byte[] filled with info from given sortinfo.
	 */
	public byte[] createSortInfoWithCarID(final SortInfo sortInfo) {
		// Builds sort frame command 7, addressed by car id. The slot list size and the plc id are
		// read before the try block, so a null SortInfo, slot list or plc id throws to the caller
		// instead of returning null.
		byte[] replyBuffer = null;
		int slotsNum = sortInfo.getSlotsList().size();
		byte[] currentBuffer;
		String plcId = sortInfo.getPlcId();
		// /////////////////////////////////////////////
		// -- #carIDByte # -- slotNum #slotsArray# --
		// unknownError -- plcId -- SysTime --
		// /////////////////////////////////////////////
		int bufferLen = SORT_INFO_CARID_CONSTANT_BUFFER_SIZE+2*Math.max(slotsNum, 1)+plcId.length();
		// Sized as 21 + 2 bytes per slot + plc-id length: 3 slots with plc id "P1" give 21 + 6 + 2
		// = 29. Math.max keeps room for one slot because an empty list still writes a placeholder
		// slot.
		replyBuffer = new byte[bufferLen];
		try {
			int currentPosition = 0;
			// copy header
			currentBuffer = CommonDefines.REPLY_HEADER;
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy command
			currentBuffer = new byte[] { 7 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy carID which is converted to int, set to high 2 bytes
			int carId = Integer.parseInt(sortInfo.getCarId());
			currentBuffer = new byte[2];
			FrameUtils.getInstance().setShortBigEndian(0, carId, currentBuffer);
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;

			// copy scannedSlot to 2 bytes 0xEEEE
			currentBuffer = new byte[] { (byte) 0xee, (byte) 0xee };

			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;

			// An empty slot list is sent as count 1 followed by slot 0x0000. That is three bytes,
			// matching the single slot the size formula reserves.
			if (slotsNum == 0) {
				currentBuffer = new byte[] { 0x01, 0x00, 0x00 };
				System.arraycopy(currentBuffer, 0, replyBuffer,
						currentPosition, currentBuffer.length);
				currentPosition += currentBuffer.length;
			} else {
				// copy slots num to 1 byte and convert to int
				currentBuffer = new byte[] { (byte) slotsNum };
				// The count is the list size cast to a byte, so it matches the number of slot
				// pairs the loop writes only for lists of at most 255 slots.
				System.arraycopy(currentBuffer, 0, replyBuffer,
						currentPosition, currentBuffer.length);
				currentPosition += currentBuffer.length;
				// copy slots array to 2 bytes
				for (int slot : sortInfo.getSlotsList()) {
					// Each slot takes two bytes written by setShortBigEndian, in the order of the
					// list.
					currentBuffer = new byte[2];
					FrameUtils.getInstance().setShortBigEndian(0, slot,
							currentBuffer);
					System.arraycopy(currentBuffer, 0, replyBuffer,
							currentPosition, currentBuffer.length);
					currentPosition += currentBuffer.length;
				}
			}
			// copy error code, always be 0x00
			currentBuffer = new byte[] { 0x00 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			
			//copy plc id
			currentBuffer = new byte[] { (byte) plcId.length() };
			// Plc id is length-prefixed: one byte holding plcId.length(), then the bytes from
			// getBytes(). The prefix, the bytes and the buffer size agree only when each character
			// encodes to one byte in the default charset and the length stays below 256.
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			
			currentBuffer = plcId.getBytes();
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			
			// copy timestamp
			currentBuffer = createSystemTimeToBuffer();
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy final result field [1byte]
			currentBuffer = new byte[] { 0x01 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy ender field
			currentBuffer = CommonDefines.REPLY_ENDER;
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
		} catch (Exception ex) {
			// Any exception inside the try, such as an unparsable car id, is logged through
			// LoggerExecutor and makes the result null, so callers must check for null before
			// sending.
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createSortInfoBuffer] Create Sort Info Buffer Error -- Exception : "
									+ ex, 2));
			replyBuffer = null;
		}
		return replyBuffer;
	}

	/**
	 * create sort info buffer basing on platId.
	 * 
	 * @param sortInfo
	 *            com.brameto.server.components.data.SortInfo. the source to create
	 *            buffer with.
	 * @return byte[] buffer created with given platid.
	 */
	public byte[] createSortInfoWithPlat(final SortInfo sortInfo) {
		// Builds sort frame command 4, addressed by induction plat. Unlike the car-id frame, the
		// whole body, including the plat lookup, runs inside the try, so a parse failure yields
		// null.
		byte[] replyBuffer = null;
		String barcode = sortInfo.getBarcode();
		// A missing barcode is replaced by "NoneCode", so the barcode field always holds at least
		// the 8 bytes of that placeholder.
		if (barcode==null){
			barcode="NoneCode";
		}
		int slotsNum = sortInfo.getSlotsList().size();
		byte[] currentBuffer;
		int barcodeLen = barcode.length();
		// /////////////////////////////////////////////////////////////////////////////////////////
		// -- #platId# -- -- packsNo # #package# -- method # -- slotNum #
		// slotsArray# -- -- error code -- weight -- vol -- sys timestamp
		// -- final result --
		// ////////////////////////////////////////////////////////////////////////////////////////
		int bufferLen = SORT_INFO_PLAT_CONSTANT_BUFFER_SIZE + barcodeLen + 2 * Math.max(slotsNum, 1) + 1;
		// Sized as 26 + barcode length + 2 bytes per slot + 1: barcode "NoneCode" with 2 slots
		// gives 26 + 8 + 4 + 1 = 39. As in the car-id frame, the length byte and getBytes() agree
		// only for one-byte characters and lengths under 256.
		replyBuffer = new byte[bufferLen];
		try {
			int currentPosition = 0;
			// copy header
			currentBuffer = CommonDefines.REPLY_HEADER;
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy command
			currentBuffer = new byte[] { 4 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy platid one byte
			int iPlatid = Integer.parseInt(sortInfo.getPlatId());
			// The plat id sent to the sorter is made relative to its PLC by subtracting that PLC's
			// adjust number, so plat 12 with adjust 10 goes out as 2. When no PlcInfo is found,
			// the miss is logged and the unadjusted id is sent.
			PlcInfo plcInfo = SlotManager.getInstance().getPlcInfoByPlatID(iPlatid);
			if (plcInfo!=null){
				iPlatid -= plcInfo.getAdjustPlatNumber(); 
			}
			else{
				LoggerExecutor.getInstance().execute(
						new LogTask(
								new Log4jLogger(logger),
								"[SortCommandManager.createSortInfoWithPlat] Create Sort Info Buffer Error -- plcInfo==null : "
										, 2));
			}
			currentBuffer = new byte[] { (byte) iPlatid };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy packsNo as one byte
			int packageSeriaNo = Integer.parseInt(sortInfo.getPacketSerialNo());
			currentBuffer = new byte[] { (byte) packageSeriaNo };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy sorting method as one byte.
			currentBuffer = new byte[] { PLAT_MODE_SCANNED };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy barcode
			currentBuffer = new byte[]{(byte) barcodeLen};
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			currentBuffer = barcode.getBytes();
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy split command [ 1 byte]
			currentBuffer = new byte[] { 7 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy slot number as 1 byte
			if (slotsNum == 0) {
				currentBuffer = new byte[] { 0x01, 0x00, 0x00 };
				System.arraycopy(currentBuffer, 0, replyBuffer,
						currentPosition, currentBuffer.length);
				currentPosition += currentBuffer.length;
			} else {
				// copy slots num to 1 byte and convert to int
				currentBuffer = new byte[] { (byte) slotsNum };
				System.arraycopy(currentBuffer, 0, replyBuffer,
						currentPosition, currentBuffer.length);
				currentPosition += currentBuffer.length;
				// copy slots array, 2 bytes for each
				for (int plcSlot : sortInfo.getSlotsList()) {
					currentBuffer = new byte[2];
					FrameUtils.getInstance().setShortBigEndian(0, plcSlot,
							currentBuffer);
					System.arraycopy(currentBuffer, 0, replyBuffer,
							currentPosition, currentBuffer.length);
					currentPosition += currentBuffer.length;
				}
			}
			// copy error 1 byte, 0xE0 by default
			currentBuffer = new byte[] { (byte) 0xe0 };
			// Error, weight and volume are never read from SortInfo; this frame always carries
			// 0xE0, 0xEEEE and 0xEFEFEFEF for them.
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy weight [ 2 bytes ] 0xEEEE by default
			currentBuffer = new byte[] { (byte) 0xee, (byte) 0xee };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy vol [ 4byte, 0xEFEFEFEF by default
			currentBuffer = new byte[] { (byte) 0xef, (byte) 0xef, (byte) 0xef,
					(byte) 0xef };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// //////add systime
			currentBuffer = createSystemTimeToBuffer();
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy final result field
			currentBuffer = new byte[] { 0x01 };
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
			// copy ender field
			currentBuffer = CommonDefines.REPLY_ENDER;
			System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
					currentBuffer.length);
			currentPosition += currentBuffer.length;
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createSortInfoWithPlat] Create Sort Info Buffer Error -- Exception : "
									+ ex, 2));
			replyBuffer = null;
		}
		return replyBuffer;
	}
	
	/**
	 * create current system time buffer in following timestamp format : DD HH
	 * mm SS.
	 * 
	 * @return byte[] buffer with current system timestamp.
	 */
	public byte[] createSystemTimeToBuffer() {
		// DDHHMMSS
		SimpleDateFormat df = new SimpleDateFormat("ddHHmmss");
		// A new SimpleDateFormat is made on each call, because that class is not thread-safe and
		// this singleton's methods can be called from many threads; the digits follow the JVM
		// default time zone.
		String date = df.format(new Date());
		byte[] timeBuffer = date.getBytes();
		return timeBuffer;
	}
	
	/**
	 * 创建格口投递信息
	 * @param sortInfo 下发信息
	 * @return 格口投递信息
	 */
	public String createDropMsg(SortInfo sortInfo) {
		// Builds the packageInfo event for a parcel leaving its tray. sendObj receives its two
		// keys only after every field is built, so any exception (a null timestamp, a null mode
		// setting, a car id that does not parse) is logged and the method returns "{}".
		JSONObject sendObj = new JSONObject();
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
			requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
			requestObj.put("method", "event");
			requestObj.put("event", "packageInfo");
			// The top-level timestamp is the packet-off time, not the current clock used by the
			// other events.
			requestObj.put("timestamp", sortInfo.getTimestampPacketOff().getTime());

			JSONArray paramList = new JSONArray();
			JSONObject param = new JSONObject();
			JSONArray chuteList = new JSONArray();

			// Mode is 1 unless LuolaiCommonParams reports "departure", which gives 2; equals is
			// called on the configured string, so that string must not be null.
			int stoMode = 1; // 1上车 2 下车
			JSONObject dataObj = sortInfo.getDataObj();
			String stoStrMode = "none";
			String currentMode = LuolaiCommonParams.getInstance().getStoMode();
			if(currentMode.equals("departure")) {
				stoMode = 2;
			}
			
			// optString with a null default lets a missing workerNumber key fall back to an empty
			// empNo; a null dataObj throws and empties the message.
			String strWorkerNumber = dataObj.optString("workerNumber", null);
			if (strWorkerNumber == null) {
				strWorkerNumber = "";
			}
			// A null or empty car id is treated as tray "0" before parsing.
			String carId = sortInfo.getCarId();
			if (carId == null || carId.equals("")) {
				carId = "0";
			}
			
			// Everything up to and including the first '-' is dropped, so "3-105" gives tray 105,
			// while "1-2-3" leaves "2-3", which fails in parseInt and empties the message.
			if (carId.contains("-")) {
				carId = carId.substring(carId.indexOf("-") + 1);
			}

			double dweight = 0;
			// Weight is optional: null or empty sends 0; any other value must parse as a double,
			// or the whole message is lost.
			if((sortInfo.getWeight() != null) && sortInfo.getWeight().length() > 0) {
				dweight = Double.parseDouble(sortInfo.getWeight());
			}
			
			param.put("mode", stoMode);
			param.put("inductionNo", sortInfo.getPlcPlatID());
			param.put("trayNo", Integer.parseInt(carId));
			param.put("layerNo", sortInfo.getLayer());
			param.put("chuteNo", sortInfo.getDroppedSlotId());
			param.put("chuteCode", chuteList);
			
			param.put("bagCode", sortInfo.getPackCode());
			param.put("transportTaskNo", "");
			param.put("waybillNo", sortInfo.getBarcode());
			param.put("scanTime", sortInfo.getTimestampScanned().getTime());
			param.put("opTime", sortInfo.getTimestampPacketOff().getTime());
			param.put("logicChute", 0);
			param.put("landOnTrayTime", sortInfo.getTimestampPacketOn().getTime());
			param.put("empNo", strWorkerNumber);
			param.put("sourceCode", sortInfo.getSortSource());
			param.put("weight", dweight);
			// plannedChuteNo carries the planned slot list, while chuteNo above is the slot
			// actually dropped into; chuteCode is always an empty array.
			param.put("plannedChuteNo", sortInfo.getSlotsList());
			
			int resultCode = sortInfo.getServerErrorCode();
			// A positive rookie server error takes precedence; zero or a negative value keeps
			// getServerErrorCode().
			if(sortInfo.getRookieServerError() > 0) {
				resultCode = sortInfo.getRookieServerError();
			}
			
			param.put("resultCode", resultCode);
			
			// cycleNum is the turn count divided by 2, then rounded to one decimal place by
			// formatting with "%.1f" and parsing the text back.
			double turnNumber = sortInfo.getTurnNumber()/2;
			String result = String.format("%.1f",turnNumber);
			turnNumber= Double.parseDouble(result);
			param.put("cycleNum", turnNumber);

			paramList.put(param);
			requestObj.put("paramsList", paramList);
			// The outer service name is "PackOff" while the inner event is packageInfo; the
			// chuteBag, scanInfo and chuteStatus builders use the same content-wrapper layout.
			sendObj.put("ServiceName", "PackOff");
			sendObj.put("content", requestObj);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString();
	}
	/**
	 * 上报格口关联关系，一个格口多个包
	 * @param packageCode 上报包号
	 * @param chuteNo 格口号
	 * @return 格口投递信息
	 */
	public String createPackageMsg(String packageCode,int chuteNo) {
		// Builds the chuteBag event that binds a bag code to a chute; empNo is always empty here,
		// and a failure returns "{}".
		JSONObject sendObj = new JSONObject();
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
			requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
			requestObj.put("method", "event");
			requestObj.put("event", "chuteBag");
			requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

			JSONObject param = new JSONObject();
			JSONArray paramsList = new JSONArray();
			String strWorkerNumber ="";

			param.put("chuteNo", chuteNo);
			param.put("bagCode", packageCode);
			param.put("empNo", strWorkerNumber);
			// opTime comes from a second clock read, separate from the top-level timestamp, with
			// one millisecond subtracted.
			param.put("opTime", getInstance().createCurrentTimeStamp().getTime()-1);

			paramsList.put(param);
			requestObj.put("paramsList", paramsList);
			sendObj.put("ServiceName", "Package");
			sendObj.put("content", requestObj);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString();
	}
	/**
	 * 格口投递扫描信息
	 * @param sortInfo 下发信息
	 * @return 扫描信息
	 */
	public String createScanMsg(SortInfo sortInfo) {
		// Builds the scanInfo event for a parcel scanned at an induction plat, with the same
		// workerNumber and weight fallbacks as createDropMsg. A null dataObj or scan timestamp
		// empties the message to "{}".
		JSONObject sendObj = new JSONObject();
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
			requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
			requestObj.put("method", "event");
			requestObj.put("event", "scanInfo");
			requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

			JSONObject param = new JSONObject();
			JSONArray paramsList = new JSONArray();
			JSONObject dataObj = sortInfo.getDataObj();
			String strWorkerNumber = dataObj.optString("workerNumber", null);
			if (strWorkerNumber == null) {
				strWorkerNumber = "";
			}

			double dweight = 0;
			if((sortInfo.getWeight() != null) && sortInfo.getWeight().length() > 0) {
				dweight = Double.parseDouble(sortInfo.getWeight());
			}

			param.put("inductionNo", sortInfo.getPlcPlatID());
			param.put("layerNo", sortInfo.getLayer());
			param.put("waybillNo", sortInfo.getBarcode());
			param.put("empNo", strWorkerNumber);
			param.put("scanTime", sortInfo.getTimestampScanned().getTime());
			param.put("weight", dweight);

			paramsList.put(param);
			requestObj.put("paramsList", paramsList);
			sendObj.put("ServiceName", "PlatScan");
			sendObj.put("content", requestObj);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString();
	}
	/**
	 * 批量上报滑槽回仓的SKU信息
	 * @param uploadReturnSkuInfo 所有SKU信息
	 * @return 上报SKU信息
	 */
	public String createReturnSkuMsg(UploadReturnSkuInfo uploadReturnSkuInfo){
		// Builds the RejectSlotPackage message listing the SKUs returned from one slot. Unlike the
		// event builders, keys go into sendObj as they are built, so a failure part-way returns
		// the keys added so far, still followed by '#'.
		JSONObject sendObj = new JSONObject();
		try {
			sendObj.put("HeaderID", WMS_ORDER_FINISH_HEADER_ID+1);
			sendObj.put("Uuid", SlotManager.getInstance().createUUID());
			sendObj.put("ServiceName", "RejectSlotPackage");
			sendObj.put("Slot", uploadReturnSkuInfo.getSlotId());
			JSONArray Skus = new JSONArray();
			Map<String, UploadReturnSkuInfo> returnSkuMap = uploadReturnSkuInfo.getUploadReturnSkuMap();
			// One Sku object is built per map entry, in the map's iteration order. The map keys
			// are not sent, and BatchNumber comes from the outer info, so it is the same for every
			// SKU.
			for(Map.Entry<String, UploadReturnSkuInfo> entry : returnSkuMap.entrySet()) {
				JSONObject skuObj = new JSONObject();
				UploadReturnSkuInfo skuInfo = entry.getValue();
				skuObj.put("Sku",skuInfo.getSkuBarcode());
				skuObj.put("Number",skuInfo.getSkuNum());
				skuObj.put("ItemName",skuInfo.getItemName());
				skuObj.put("BatchNumber",uploadReturnSkuInfo.getBatchCode());
				Skus.put(skuObj);
			}
			sendObj.put("Skus", Skus);
			// opTime here is the Timestamp object rather than the epoch milliseconds the event
			// builders send.
			sendObj.put("opTime", getInstance().createCurrentTimeStamp());
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
									+ ex, 2));
		}
		// 添加结束符"#"
		return sendObj.toString() + "#";
	}

	/*** 创建回传的滑槽状态信息 */
	public String createSlotStatusMsg(int lockStatus,SlotInfo slot) {
		// Builds the chuteStatus event for one slot with the lock status the caller passes in. The
		// slot id must be numeric, or the method returns "{}".
		JSONObject sendObj = new JSONObject();
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
			requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
			requestObj.put("method", "event");
			requestObj.put("event", "chuteStatus");
			requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

			JSONObject param = new JSONObject();
			JSONArray paramsList = new JSONArray();

			param.put("chuteNo", Integer.parseInt(slot.getSlotId()));
			param.put("status", lockStatus);
			// getPackCode() must not be null, because equalsIgnoreCase is called on it; both
			// placeholder values match in any letter case.
			String packageCode = slot.getPackCode();
			// 未绑定包码时给前端传空
			if (packageCode.equalsIgnoreCase("unbind")
					|| packageCode.equalsIgnoreCase("none")) {
				packageCode = "";
			}
			param.put("bagCode", packageCode);
			param.put("opTime", getInstance().createCurrentTimeStamp().getTime());
			param.put("mailCount", slot.getMailCount());
			param.put("totalWeight", slot.getTotalWeight());
			param.put("opId", slot.getOpID());

			paramsList.put(param);
			requestObj.put("paramsList", paramsList);
			sendObj.put("ServiceName", "SlotStatus");
			sendObj.put("content", requestObj);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createSlotLockUnLockMsg] createSlotLockUnLockMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString();
	}

	/**
	 * 创建登录信息
	 * @param platID 输送机号
	 * @param loginName  用户名
	 * @return 登录信息
	 */
	public String createLoginMsg(int platID, String loginName) {
		// Flat Login message carrying only the plat id and user name; it has no content wrapper,
		// no HeaderID and no '#' terminator.
		JSONObject sendObj = new JSONObject();

		try {
			sendObj.put("ServiceName", "Login");
			sendObj.put("platID", platID);
			sendObj.put("userName", loginName);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createLoginMsg] createLoginMsg Error -- Exception : "
									+ ex, 2));
		}

		return sendObj.toString();
	}

	/**
	 * Maps server error code 5 to 3 and returns every other code unchanged, so 7 stays 7.
	 */
	private int getStoDropErrorCode(int serverErrorCode) {
		int res = serverErrorCode;
		switch (serverErrorCode) {
		case 5:
			res = 3;
			break;
		default:
			break;
		}
		return res;
	}

	/*** 初始化 */
	public void init() {
	}

	/*** 销毁 */
	public void shutdown() {
	}

	/*** 创建流向回传信息 */
	public String createResponseMsg(int headerID, String serviceName, String uuid) {
		// Flat reply echoing the caller's header id, service name and uuid, without a '#'
		// terminator; a failure returns the keys put so far.
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("HeaderID", headerID);
			requestObj.put("ServiceName ", serviceName);
			requestObj.put("UUiD", uuid);
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createResponseMsg] createResponseMsg Error -- Exception : "
									+ ex, 2));
		}
		return requestObj.toString();
	}
	
	/**
	 * Create buffer to send to Sorter to open the given slot.
	 * @param slotId slot id
	 * @return byte[] buffer
	 */
	public byte[] createSlotOPen(int slotId)
	{
		// Builds slot-open frame command 19 (0x13 in the layout note below) for the given slot,
		// written as two bytes by setShortBigEndian. There is no try block, so a failing copy
		// reaches the caller.
		int bufferLen = SLOT_OPEN_CONSTANT_SIZE;
		//(H) (C)13 (slot)00 00  (istlockeds)00  (T)ddHHmmss (final)01 (E)
		byte[] replyBuffer = new byte[bufferLen];
		byte[] currentBuffer;
		int currentPosition = 0;
		// copy header
		currentBuffer = CommonDefines.REPLY_HEADER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		// copy command
		currentBuffer = new byte[] { 19 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				         currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy slot
		currentBuffer = new byte[2];
		FrameUtils.getInstance().setShortBigEndian(0,slotId, currentBuffer); 
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		// copy isSlotLocked
		int slotUnlock = 0;

		// The lock field of this frame is always 0; nothing here reads the slot's real lock state.
		currentBuffer = new byte[] { (byte) slotUnlock };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy timestamp
		currentBuffer = createSystemTimeToBuffer();
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy final result field [1byte]
		currentBuffer = new byte[] { 0x01 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy ender field
		currentBuffer = CommonDefines.REPLY_ENDER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		return replyBuffer;
	}

	/*** 创建心跳信息 */
	public String createHeartBeatMsg() {
		// A flat object with HeaderID 10 and the service name, ending with '#' like the
		// order-finish and returned-SKU messages.
		String serviceName = "HeartBeat";
		JSONObject sendObj = new JSONObject();
		try {
			sendObj.put("HeaderID", HEART_BEAT_HEADER_ID);
			sendObj.put("ServiceName", serviceName);

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createHeartBeatMsg] createHeartBeatMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString() + "#";
	}

	/**
	 * 	包港关闭信息
	 * @param slotInfo 关闭包港信息
	 * @return 关闭包港信息
	 */
	public String createOrderFinishMsg(SlotInfo slotInfo) {
		// Builds the SlotPackage report for a finished slot, comparing expected with actual
		// quantities per LPN and per SKU. sendObj is filled only after the SKU loop, so an
		// exception before those puts (for example a non-numeric slot id) returns "{}#".
		String serviceName = "SlotPackage";
		JSONObject sendObj = new JSONObject();
		try {
			String uuid = SlotManager.getInstance().createUUID();
			String lpn = slotInfo.getLpn();
			int lpnQty = slotInfo.getLpnQty();//此处指总件数
			int actLpnQty = slotInfo.getMailCount();
			int slotID = Integer.parseInt(slotInfo.getSlotId());

			JSONArray skuArray = new JSONArray();// SKU

			Map<String, OrderInfo> mapSku = slotInfo.getSkuMap();
			// One SKU object per order in the slot's map; ActSkuQty is the packed-off quantity.
			for (Map.Entry<String, OrderInfo> entry : mapSku.entrySet()) {
				JSONObject skuObj = new JSONObject();
				OrderInfo order = entry.getValue();
				skuObj.put("sku", order.getSkuBarcode());
				skuObj.put("ActSkuQty", order.getPackOffQty());

				// LostSkuQty is the expected quantity minus the packed-off quantity. A negative
				// difference, such as 3 ordered and 5 packed giving -2, is logged but still sent
				// unclamped, unlike LostLpnQty below.
				int lostSkuQty = order.getSkuQty() - order.getPackOffQty();
				if (lostSkuQty < 0) {
					LoggerExecutor.getInstance().execute(
							new LogTask(
									new Log4jLogger(logger),
									"[SortCommandManager.createOrderFinishMsg] createOrderFinishMsg Error  sku:"
											+order.getSkuBarcode()+" lostQty="+lostSkuQty, 2));
				}
				skuObj.put("LostSkuQty", (order.getSkuQty() - order
						.getPackOffQty()));
				skuArray.put(skuObj);
			}

			sendObj.put("HeaderID", WMS_ORDER_FINISH_HEADER_ID);
			sendObj.put("ServiceName", serviceName);
			sendObj.put("Uuid", uuid);
			sendObj.put("Lpn", lpn);
			sendObj.put("LpnQty", lpnQty);
			sendObj.put("ActLpnQty", actLpnQty);
			// LostLpnQty is clamped at zero: 10 expected and 12 counted sends 0, while 12 expected
			// and 10 counted sends 2.
			int lostLpnQty = (lpnQty - actLpnQty);
			if (lostLpnQty<0){
				lostLpnQty=0;
			}
			sendObj.put("LostLpnQty", lostLpnQty);							
			sendObj.put("Slot", slotID);
			sendObj.put("Skus", skuArray);
			sendObj.put("opTime", getInstance().createCurrentTimeStamp());

		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(
							new Log4jLogger(logger),
							"[SortCommandManager.createOrderFinishMsg] createOrderFinishMsg Error -- Exception : "
									+ ex, 2));
		}
		return sendObj.toString() + "#";
	}
	
	/**
	 * 根据滑槽在WMS中是否锁 和 是否有任务 显示不同的灯的状态
	 * 需要先设置好SlotInfo中的影子状态 
	 * @param slotInfo：滑槽信息
	 * @return 灯光状态信息
	 */
	public byte[] createSlotLightBuffer(SlotInfo slotInfo){
		// Chooses the green, red and yellow light bytes for one slot from its lock, shadow and LPN
		// state, records the chosen colour in the SlotInfo, and builds frame command 64 (0x40).
		// The slot id must be numeric, and with no try block a parse failure reaches the caller.
		int slotID = Integer.parseInt(slotInfo.getSlotId());
		// Values written are 1 for the G, Y and R cases and, on red only, 2 for the RS cases; when
		// no branch sets a light, all three stay 0.
		int greenLightStatus = 0;
		int redLightStatus = 0;
		int yellowLightStatus = 0;
		// 滑槽在WMS中未锁定且非影子状态 根据LPN状态和任务显示绿、黄或红灯
		if ((slotInfo.getIsLocked() == 0 && slotInfo.getIsShadow()==0))
		{
			// LPN status 1 takes precedence over status 2, which takes precedence over a pending
			// LPN task. With none of them, no light is set and the stored prior colour is left as
			// it was.
			if (slotInfo.getLpnStatus()==1){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light green",1));
				greenLightStatus = 1;
				slotInfo.setPriorLightColor("G");
				slotInfo.setPriorShadow(false);
			}
			else if (slotInfo.getLpnStatus()==2){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light yellow",1));
				yellowLightStatus = 1;
				slotInfo.setPriorLightColor("Y");
				slotInfo.setPriorShadow(false);
			}else if (slotInfo.getLpnTaskInProcess()>0){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red stable",1));
				redLightStatus = 1;
				slotInfo.setPriorLightColor("R");
				slotInfo.setPriorShadow(false);
			}
		}
		// 滑槽被锁定且非影子状态 顶灯红灯(RS)
		else if (slotInfo.getIsLocked() == 1 && slotInfo.getIsShadow()==0)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red RS",1));
			redLightStatus = 2;
			slotInfo.setPriorLightColor("RS");
			slotInfo.setPriorShadow(false);
		}
		else if (slotInfo.getIsShadow()==1){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red RS coz cur slot is shadow",1));
			redLightStatus = 2;
			slotInfo.setPriorShadow(true);
		}
		else if (slotInfo.getIsShadow()==0 && slotInfo.isPriorShadow()){
			String priorColor = slotInfo.getPriorLightColor();
			if (priorColor.equalsIgnoreCase("G")){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light Green coz of prior is G",1));
				greenLightStatus = 1;
				slotInfo.setPriorLightColor("G");
				slotInfo.setPriorShadow(false);
			}
			else if (priorColor.equalsIgnoreCase("Y")){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light Yellow  coz of prior is Y",1));
				yellowLightStatus = 1;
				slotInfo.setPriorLightColor("Y");
				slotInfo.setPriorShadow(false);
			}
			else if (priorColor.equalsIgnoreCase("R")){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light R  coz of prior is R",1));
				redLightStatus = 1;
				slotInfo.setPriorLightColor("R");
				slotInfo.setPriorShadow(false);
			}
			else if (priorColor.equalsIgnoreCase("RS")){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light RS  coz of prior is RS",1));
				redLightStatus = 2;
				slotInfo.setPriorLightColor("RS");
				slotInfo.setPriorShadow(false);
			}
		}	
		
		// The lock byte is the raw getIsLocked() value, sent regardless of which light was chosen.
		int slotStatus = slotInfo.getIsLocked();
		
		int bufferLen = SLOT_LIGHT_BUFFER_SIZE; //0x14= 20
		//(H) (C)40 (slot)00 00 (greenlight)00 (redlight)00 (yellowlight)00 (istlockeds)00
		// (T)ddHHmmss (final)01 (E)
		
		byte[] replyBuffer = new byte[bufferLen];
		byte[] currentBuffer;
		int currentPosition = 0;
		// copy header
		currentBuffer = CommonDefines.REPLY_HEADER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		// copy command
		currentBuffer = new byte[] { 64 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				         currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy slot
		currentBuffer = new byte[2];
		int plcSlot = slotID;
		FrameUtils.getInstance().setShortBigEndian(0,plcSlot, currentBuffer); 
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		//COPY GREEN
		currentBuffer = new byte[]{(byte) greenLightStatus};
		// Green, red and yellow occupy consecutive bytes in that order, each being the int status
		// cast to a byte.
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				         currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		//COPY RED
		currentBuffer = new byte[]{(byte) redLightStatus};
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				         currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		//COPY YELLOW
		currentBuffer = new byte[]{(byte) yellowLightStatus};
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
				         currentBuffer.length);
		currentPosition += currentBuffer.length;
		
		// copy isSlotLocked
		currentBuffer = new byte[] { (byte) slotStatus };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy timestamp
		currentBuffer = createSystemTimeToBuffer();
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		// copy final result field [1byte]
		currentBuffer = new byte[] { 0x01 };
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;
		// copy ender field
		currentBuffer = CommonDefines.REPLY_ENDER;
		System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
						 currentBuffer.length);
		currentPosition += currentBuffer.length;

		return replyBuffer;

	}
}
