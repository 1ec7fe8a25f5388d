/*
 * Builds outgoing messages for the sorter: binary frames for the channels held by
 * FrameChannelManager, JSON request bodies, and JSON HTTP responses. Every binary builder follows
 * one layout: SortCommonDefines.REPLY_HEADER, a one-byte command, the command's fields, a
 * millisecond timestamp, a single 0x01 byte, then SortCommonDefines.REPLY_ENDER, with a running
 * position index advanced after each copy. JSON builders read per-item data from SortInfo,
 * SlotInfo, BoxInfo, SortResult and PacketOnInfo, and line-wide settings from the SorterParams and
 * MachineParams singletons. The class is used through getInstance(), and init() must run before
 * the error-code lookup used by createAddScanContent returns anything but "none". Only
 * sendContentEchoToPLC and doSendTshSlotsToPLC transmit anything themselves; the other methods
 * return bytes or strings for their callers to send.
 */
package com.brameto.server.components;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.DBDataInfos;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SorterStatus;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortResult;

import java.util.ArrayList;
import java.util.Set;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.CookieEncoder;
import org.jboss.netty.handler.codec.http.CookieDecoder;
import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.buffer.DynamicChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Stateless apart from errorCodesMap, so the builders can be called in any order once init() has
 * run.
 */
public class SortProtocolCreator {

	/**
	 * Holder idiom: the JVM creates INSTANCE when this nested class is first loaded, which happens
	 * on the first getInstance() call.
	 */
	private static class SortProtocolManagerHolder {
		private static final SortProtocolCreator INSTANCE = new SortProtocolCreator();
	}

	public static SortProtocolCreator getInstance() {
		return SortProtocolManagerHolder.INSTANCE;
	}

	/**
	 * Shared by the catch blocks that log build or send errors.
	 */
	private static final Logger logger = Logger.getLogger(SortProtocolCreator.class);

	/**
	 * Base length of the sort command frames before adding 2 bytes per slot and, for the plat
	 * variant, the barcode length; it must cover the header, ender and every fixed field, or
	 * System.arraycopy throws inside the try and the builder returns null.
	 */
	private final static int SORT_CMD_CONSTANT_BUFFER_SIZE = 28;
	/**
	 * Total length of the reset frame: the fixed fields take 12 bytes (command 1, plat id 1,
	 * timestamp 8, trailing 0x01 1, plus one more for nothing else), so header and ender together
	 * must fit in what remains, else the copies throw.
	 */
	private final static int RESET_PLAT_RRESULT_BUFFER_SIZE = 15;
	/**
	 * Base length of the frame from doSendTshSlotsToPLC; the slot list adds 2 bytes per entry on
	 * top.
	 */
	private final static int TSH_SLOTS_SEND_BUFFER_SIZE = 20;
	/**
	 * Fixed length shared by the slot lock and unlock frames, whose fields are command 1, slot id
	 * 2, lock flag 1, timestamp 8 and trailing byte 1, plus header and ender.
	 */
	private final static int SLOT_SOFT_LOCK_CONSTANT_SIZE = 17;
	/**
	 * Base length of the lock status frame; the caller's status array is added to it byte for
	 * byte.
	 */
	private final static int SLOT_SOFT_LOCK_STATUS_CONSTANT_SIZE = 14;

	/**
	 * Written as the mode byte of every frame from createSortCmdWithPlat.
	 */
	private final static byte PLAT_MODE_SCANNED = 3;

	/**
	 * Fixed length of the machine parameter frame; its trailing byte and ender are placed from the
	 * end of this length rather than from the running position.
	 */
	private final static int MACHINE_PARAMS_SEND_BUFFER_SIZE = 33;

	/**
	 * Filled only by initErrorCodeMap and read only by addScanExpType; empty until init() runs.
	 */
	private final Map<Integer, String> errorCodesMap;

	private SortProtocolCreator() {
		errorCodesMap = new HashMap<Integer, String>();
	}

	/**
	 * Must be called once before createAddScanContent, otherwise every expType comes out as
	 * "none"; calling it again just rewrites the same entries.
	 */
	public void init() {
		initErrorCodeMap();
	}

	public void shutdown() {
	}

	/**
	 * Turns a received frame into an echo by overwriting its first two bytes with 2 and 1 in
	 * place, so the caller's array is changed, and sends the same array to every channel in
	 * FrameChannelManager's current list.
	 */
	public void sendContentEchoToPLC(byte[] content) {
		// A null array or one shorter than 2 bytes is dropped silently, since both leading bytes
		// are written below.
		if (content == null || content.length < 2) {
			return;
		}
		content[0] = 2;
		content[1] = 1;
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel, content, false);
		}
	}

	/**
	 * The barcode is wrapped in a one-element list so billCodes is a JSON array even for a single
	 * parcel; getTimestampScanned() must not be null or getTime() throws.
	 */
	public String createSortInfoResult(SortInfo sortInfo) {
		JSONObject requestObj = new JSONObject();
		List<String> barcodeList = new ArrayList<String>();
		barcodeList.add(sortInfo.getBarcode());
		requestObj.put("sortingId", sortInfo.getSortingId());
		requestObj.put("trayCode", sortInfo.getTrayCode());
		requestObj.put("trayStatus", sortInfo.getCarStatus());
		requestObj.put("billCodes", barcodeList);
		requestObj.put("pipeline", sortInfo.getSorterPipeline());
		requestObj.put("turnNumber", sortInfo.getTurnNumber());
		// requestTime is epoch milliseconds, not a formatted date.
		requestObj.put("requestTime", sortInfo.getTimestampScanned().getTime());
		requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
		return requestObj.toString();
	}

	/**
	 * switchTime is the moment this body is built, not when the status changed.
	 */
	public String createMachineStatusResult(final SorterStatus sorterStatus) {
		JSONObject requestObj = new JSONObject();
		requestObj.put("pipeline", sorterStatus.getPipeline());
		requestObj.put("switchTime", System.currentTimeMillis());
		requestObj.put("status", sorterStatus.getStatus());
		requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
		return requestObj.toString();
	}

	/**
	 * The key "pipeline" carries the plat id and "status" carries the car id, so receivers must
	 * read these keys with that meaning.
	 */
	public String createUploadWeightResult(final PacketOnInfo packetOnInfo) {
		JSONObject requestObj = new JSONObject();
		requestObj.put("pipeline", packetOnInfo.getPlatId());
		requestObj.put("switchTime", System.currentTimeMillis());
		requestObj.put("status", packetOnInfo.getCarId());
		requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
		return requestObj.toString();
	}

	/**
	 * A JSON response to an HTTP request; the request's cookies are echoed back.
	 */
	public HttpResponse createHttpResponse(final HttpRequest request, final String strResponseJson) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		// The buffer is sized from the encoded bytes, not the character count, so multibyte
		// characters still fit; both getBytes() calls use the platform default charset.
		ChannelBuffer responseContent = new DynamicChannelBuffer(strResponseJson.getBytes().length);
		responseContent.writeBytes(strResponseJson.getBytes());
		// Only a request that sent a Cookie header gets Set-Cookie headers back; without one the
		// response carries just the JSON.
		String cookieString = request.headers().get("Cookie");
		if (cookieString != null) {
			Set<Cookie> cookies = new CookieDecoder().decode(cookieString);
			if (!cookies.isEmpty()) {
				for (Cookie cookie : cookies) {
					// A new server-mode encoder per cookie yields one encoded cookie per call, so
					// each cookie is added as its own Set-Cookie header instead of being joined
					// into one.
					CookieEncoder cookieEncoder = new CookieEncoder(true);
					cookieEncoder.addCookie(cookie);
					response.headers().add("Set-Cookie", cookieEncoder.encode());
				}
			}
		}
		// set() replaces any earlier value of these headers, while the Set-Cookie lines above were
		// added with add() so several can coexist.
		response.headers().set("Content-Type", "application/json");
		response.headers().set("Content-Encoding", "UTF-8");
		response.setContent(responseContent);
		return response;
	}

	/**
	 * Builds and sends, rather than returns, a frame with command 0xF0, one value byte, a slot
	 * count byte and each slot as two bytes; for three slots the buffer is 20 + 3 × 2 = 26 bytes.
	 */
	public void doSendTshSlotsToPLC(List<Integer> tshSlots, int tshValue) {
		try {
			// A null list sends nothing; an empty list still sends a frame with a slot count of 0.
			if (tshSlots == null) {
				return;
			}

			int factualSize = tshSlots.size();
			// Each slot takes 2 bytes, so the list length is doubled on top of the fixed size.
			int bufferSize = TSH_SLOTS_SEND_BUFFER_SIZE + factualSize * 2;
			byte[] replyBuffer = new byte[bufferSize];
			int position = 0;
			System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer,
					position, SortCommonDefines.REPLY_HEADER.length);
			position += SortCommonDefines.REPLY_HEADER.length;
			byte[] command = new byte[] { (byte) 0xF0 };
			System.arraycopy(command, 0, replyBuffer, position, command.length);
			position += command.length;
			// tshValue is cast to one byte, so only its low 8 bits are sent; values outside 0–255
			// wrap, e.g. 260 is sent as 4.
			byte[] tshVlaueBuf = new byte[] { (byte) tshValue };
			System.arraycopy(tshVlaueBuf, 0, replyBuffer, position, tshVlaueBuf.length);
			position += tshVlaueBuf.length;
			int slotCount = tshSlots.size();
			// The count shares the one-byte limit: more than 255 slots would send a wrapped count
			// while still writing every slot.
			byte[] slotCountBuf = new byte[] { (byte) slotCount };
			System.arraycopy(slotCountBuf, 0, replyBuffer, position, slotCountBuf.length);
			position += slotCountBuf.length;
			for (int slot : tshSlots) {
				byte[] slotBuf = new byte[2];
				// Each slot is encoded through FrameUtils.setShortBigEndian into a fresh 2-byte
				// buffer, then copied at the current position.
				FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
				System.arraycopy(slotBuf, 0, replyBuffer, position,
						slotBuf.length);
				position += slotBuf.length;
			}
			// The timestamp here comes from FrameUtils, not from this class's
			// createSystemTimeToBuffer, so its length is whatever FrameUtils returns.
			byte[] timeBuffer = FrameUtils.getInstance()
					.createSystemTimeToBuffer();
			System.arraycopy(timeBuffer, 0, replyBuffer, position,
					timeBuffer.length);
			position += timeBuffer.length;
			byte[] serialByte = new byte[] { 0x01 };
			System.arraycopy(serialByte, 0, replyBuffer, position, serialByte.length);
			position += serialByte.length;
			System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer,
					position, SortCommonDefines.REPLY_ENDER.length);
			position += SortCommonDefines.REPLY_ENDER.length;
			// The same array goes to every channel, so the frame must not be changed after this
			// point.
			Channel[] channels = FrameChannelManager.getInstance()
					.getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel,
						replyBuffer, false);
			}
		} catch (Exception ex) {
			// Any failure while building or sending is logged and swallowed, so callers get no
			// signal that nothing was sent.
			LogUtil.LogError(
					logger,
					"[SortProtocolCreator.doSendTshSlotsToPLC] Send sort plan items error:");
		}
	}

	/**
	 * Returns a command-7 sort frame keyed by car id, or null if any step throws; for two slots
	 * the buffer is 28 + 2 × 2 = 32 bytes.
	 */
	public byte[] createSortCmdWithCarID(SortInfo sortInfo) {
		byte[] replyBuffer;
		int slotsNum = sortInfo.getSlotsList().size();
		int bufferLen = SORT_CMD_CONSTANT_BUFFER_SIZE + 2 * slotsNum;
		replyBuffer = new byte[bufferLen];
		try {
			int position = 0;
			System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position, SortCommonDefines.REPLY_HEADER.length);
			position += SortCommonDefines.REPLY_HEADER.length;

			byte[] command = new byte[] { 7 };
			System.arraycopy(command, 0, replyBuffer, position, command.length);
			position += command.length;
			
			// The car id is held as a string and must parse as an integer; a non-numeric or null
			// id throws, the catch logs it and the method returns null.
			int carId = Integer.parseInt(sortInfo.getCarId());
			byte[] carIdBuf = new byte[2];
			FrameUtils.getInstance().setShortBigEndian(0, carId, carIdBuf);
			System.arraycopy(carIdBuf, 0, replyBuffer, position, carIdBuf.length);
			position += carIdBuf.length;
			
			// The OBR value is truncated to one byte.
			int obr = sortInfo.getObr();
			byte[] obrBuf = new byte[] { (byte) obr };
			System.arraycopy(obrBuf, 0, replyBuffer, position,
					obrBuf.length);
			position += obrBuf.length;

			byte[] siteCodeBuf = new byte[2];
			// The site code is written as two bytes, so only its low 16 bits are sent.
			int siteCodeValue = sortInfo.getSiteCodeValue();
			FrameUtils.getInstance().setShortBigEndian(0, siteCodeValue,
					siteCodeBuf);
			System.arraycopy(siteCodeBuf, 0, replyBuffer, position,
					siteCodeBuf.length);
			position += siteCodeBuf.length;

			// The slot count is cast to one byte; the loop below still writes every slot, so the
			// count and slots agree only for up to 255 slots.
			byte[] slotsNumBuffer = new byte[] { (byte) slotsNum };
			System.arraycopy(slotsNumBuffer, 0, replyBuffer, position, slotsNumBuffer.length);
			position += slotsNumBuffer.length;

			for (int slot : sortInfo.getSlotsList()) {
				byte[] slotBuf = new byte[2];
				FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
				System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
				position += slotBuf.length;
			}

			// A missing or non-numeric sort mode is sent as 0 instead of failing the whole frame.
			int sortMode = 0;
			try {
				sortMode = Integer.parseInt(sortInfo.getSortMode());
			} catch (Exception e) {
				sortMode = 0;
			}
			byte[] sortModeBuf = new byte[] { (byte) sortMode };
			System.arraycopy(sortModeBuf, 0, replyBuffer, position, sortModeBuf.length);
			position += sortModeBuf.length;

			// The server error code is truncated to one byte, e.g. 988 would be sent as 220.
			byte[] svrErrorCodeBuff = new byte[] { (byte) sortInfo.getErrorCodeSVR() };
			System.arraycopy(svrErrorCodeBuff, 0, replyBuffer, position, svrErrorCodeBuff.length);
			position += svrErrorCodeBuff.length;
			
			// Eight bytes of the current epoch milliseconds, taken when the frame is built, not
			// when the item was scanned.
			byte[] timeStampBuffer = createSystemTimeToBuffer();
			System.arraycopy(timeStampBuffer, 0, replyBuffer, position, timeStampBuffer.length);
			position += timeStampBuffer.length;
			byte[] finalByte = new byte[] { 0x01 };
			System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
			position += finalByte.length;
			System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
			position += SortCommonDefines.REPLY_ENDER.length;
		} catch (Exception ex) {
			LogUtil.LogError(
					logger,
					"[SortCommandManager.createSortInfoBuffer] Create Sort Info Buffer Error -- Exception : "
							+ ex);
			// Returning null on failure means every caller must check the result before sending
			// it.
			replyBuffer = null;
		}
		return replyBuffer;
	}

	/**
	 * Returns a command-4 sort frame keyed by plat id with the barcode inlined, or null on
	 * failure; a 10-character barcode with two slots gives 28 + 10 + 4 = 42 bytes.
	 */
	public byte[] createSortCmdWithPlat(SortInfo sortInfo) {
		byte[] replyBuffer = null;
		String barcode = sortInfo.getBarcode();
		// A null barcode is replaced by the literal "NoneCode" so the length byte and copied bytes
		// still describe a real string.
		if(barcode==null){
			barcode = "NoneCode";
		}
		int slotsNum = sortInfo.getSlotsList().size();
		int barcodeLen = barcode.length();
		// The barcode length counts characters, and the copy below writes getBytes() in the
		// platform charset, so the two match for single-byte text such as ASCII.
		int bufferLen = SORT_CMD_CONSTANT_BUFFER_SIZE + barcodeLen + 2 * slotsNum;
		replyBuffer = new byte[bufferLen];
		try {
			int position = 0;
			System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position, SortCommonDefines.REPLY_HEADER.length);
			position += SortCommonDefines.REPLY_HEADER.length;

			byte[] command = new byte[] { 4 };
			System.arraycopy(command, 0, replyBuffer, position, command.length);
			position += command.length;

			// The plat id string must parse as an integer and is truncated to one byte; a
			// non-numeric or null id makes the method return null.
			byte[] platId = new byte[] { (byte) Integer.parseInt(sortInfo.getPlatId()) };
			System.arraycopy(platId, 0, replyBuffer, position, platId.length);
			position += platId.length;

			byte[] platMode = new byte[] { PLAT_MODE_SCANNED };
			System.arraycopy(platMode, 0, replyBuffer, position, platMode.length);
			position += platMode.length;

			// The barcode length byte comes before the barcode bytes so the receiver knows how
			// many to read; barcodes over 255 characters would wrap this byte.
			byte[] barcodeLenBuf = new byte[] { (byte) barcodeLen };
			System.arraycopy(barcodeLenBuf, 0, replyBuffer, position,
					barcodeLenBuf.length);
			position += barcodeLenBuf.length;

			byte[] barcodeBuf = barcode.getBytes();
			System.arraycopy(barcodeBuf, 0, replyBuffer, position,
					barcodeBuf.length);
			position += barcodeBuf.length;

			byte[] siteCodeBuf = new byte[2];
			int siteCodeValue = sortInfo.getSiteCodeValue();
			FrameUtils.getInstance().setShortBigEndian(0, siteCodeValue,
					siteCodeBuf);
			System.arraycopy(siteCodeBuf, 0, replyBuffer, position,
					siteCodeBuf.length);
			position += siteCodeBuf.length;

			byte[] slotsNumBuf = new byte[] { (byte) slotsNum };
			System.arraycopy(slotsNumBuf, 0, replyBuffer, position,
					slotsNumBuf.length);
			position += slotsNumBuf.length;

			for (int slot : sortInfo.getSlotsList()) {
				byte[] slotBuf = new byte[2];
				FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
				System.arraycopy(slotBuf, 0, replyBuffer, position,
						slotBuf.length);
				position += slotBuf.length;
			}

			// Same fallback as in createSortCmdWithCarID: an unparsable sort mode is sent as 0.
			int sortMode = 0;
			try {
				sortMode = Integer.parseInt(sortInfo.getSortMode());
			} catch (Exception e) {
				sortMode = 0;
			}
			byte[] sortModeBuf = new byte[] { (byte) sortMode };
			System.arraycopy(sortModeBuf, 0, replyBuffer, position,
					sortModeBuf.length);
			position += sortModeBuf.length;

			byte[] svrErrorCodeBuff = new byte[] { (byte) sortInfo.getErrorCodeSVR() };
			System.arraycopy(svrErrorCodeBuff, 0, replyBuffer, position,
					svrErrorCodeBuff.length);
			position += svrErrorCodeBuff.length;
			
			byte[] scannedTimeBuffer = createSystemTimeToBuffer();
			System.arraycopy(scannedTimeBuffer, 0, replyBuffer, position,
					scannedTimeBuffer.length);
			position += scannedTimeBuffer.length;

			byte[] finalByte = new byte[] { 0x01 };
			System.arraycopy(finalByte, 0, replyBuffer, position,
					finalByte.length);
			position += finalByte.length;
			
			System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
			position += SortCommonDefines.REPLY_ENDER.length;
		} catch (Exception ex) {
			LogUtil.LogError(
					logger,
					"[SortProtocolCreator.createSortInfoWithPlat] Create Sort Info Buffer Error -- Exception : "
							+ ex);
			// The partly filled buffer is discarded so no half-built frame can be sent.
			replyBuffer = null;
		}
		return replyBuffer;
	}

	// Reset carrier plat
	public byte[] createResetPlatBuffer(int platId) {
		byte[] replyBuffer;
		// Command 14 with the plat id truncated to one byte; unlike the sort frames there is no
		// try block, so a copy failure propagates to the caller.
		replyBuffer = new byte[RESET_PLAT_RRESULT_BUFFER_SIZE];

		int position = 0;
		System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position,
				SortCommonDefines.REPLY_HEADER.length);
		position += SortCommonDefines.REPLY_HEADER.length;

		byte[] command = new byte[] { 14 };
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position += command.length;

		byte[] platIdBuf = new byte[] {(byte) platId};
		System.arraycopy(platIdBuf, 0, replyBuffer, position,
				platIdBuf.length);
		position += platIdBuf.length;
		
		byte[] timeStampBuffer = createSystemTimeToBuffer();
		System.arraycopy(timeStampBuffer, 0, replyBuffer, position,
				timeStampBuffer.length);
		position += timeStampBuffer.length;
		
		byte[] finalByte = new byte[] { 0x01 };
		System.arraycopy(finalByte, 0, replyBuffer, position,
				finalByte.length);
		position += finalByte.length;
		
		System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
		position += SortCommonDefines.REPLY_ENDER.length;

		return replyBuffer;
	}

	/**
	 * Command 18 frame for one slot with the lock flag set to 1; createSlotSoftUnLock builds the
	 * same layout with command 19 and flag 0.
	 */
	public byte[] createSlotSoftLock(int slotId) {
		byte[] replyBuffer;
		int bufferLen = SLOT_SOFT_LOCK_CONSTANT_SIZE;
		replyBuffer = new byte[bufferLen];

		int position = 0;
		System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position, SortCommonDefines.REPLY_HEADER.length);
		position += SortCommonDefines.REPLY_HEADER.length;

		byte[] command = new byte[] { 18 };
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position += command.length;

		byte[] slotIdBuf = new byte[2];
		// The slot id is written as two bytes, so only its low 16 bits reach the receiver.
		FrameUtils.getInstance().setShortBigEndian(0, slotId, slotIdBuf);
		System.arraycopy(slotIdBuf, 0, replyBuffer, position, slotIdBuf.length);
		position += slotIdBuf.length;
		
		byte[] slotLockStatus = new byte[] { (byte) 1 };
		System.arraycopy(slotLockStatus, 0, replyBuffer, position,
				slotLockStatus.length);
		position += slotLockStatus.length;
		
		byte[] timeStampBuffer = createSystemTimeToBuffer();
		System.arraycopy(timeStampBuffer, 0, replyBuffer, position,
				timeStampBuffer.length);
		position += timeStampBuffer.length;
		
		byte[] finalByte = new byte[] { 0x01 };
		System.arraycopy(finalByte, 0, replyBuffer, position,
				finalByte.length);
		position += finalByte.length;
		
		System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
		position += SortCommonDefines.REPLY_ENDER.length;
		return replyBuffer;
	}

	/**
	 * Command 20 frame that copies the caller's status bytes unchanged between the command and the
	 * timestamp; a null array throws at the length read, and an empty one yields a frame with no
	 * status bytes.
	 */
	public byte[] createSlotSoftLockStatus(byte[] slotLockStatus) {
		byte[] replyBuffer;
		// Sized from the array length, so five status bytes give 14 + 5 = 19 bytes.
		int bufferLen = SLOT_SOFT_LOCK_STATUS_CONSTANT_SIZE + slotLockStatus.length;
		replyBuffer = new byte[bufferLen];

		int position = 0;
		System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position, SortCommonDefines.REPLY_HEADER.length);
		position += SortCommonDefines.REPLY_HEADER.length;

		byte[] command = new byte[] { 20 };
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position += command.length;

		System.arraycopy(slotLockStatus, 0, replyBuffer, position,
				slotLockStatus.length);
		position += slotLockStatus.length;

		byte[] timeStampBuffer = createSystemTimeToBuffer();
		System.arraycopy(timeStampBuffer, 0, replyBuffer, position,
				timeStampBuffer.length);
		position += timeStampBuffer.length;
		
		byte[] finalByte = new byte[] { 0x01 };
		System.arraycopy(finalByte, 0, replyBuffer, position,
				finalByte.length);
		position += finalByte.length;
		
		System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
		position += SortCommonDefines.REPLY_ENDER.length;
		return replyBuffer;
	}

	/**
	 * Mirror of createSlotSoftLock: same 17-byte size and field order, differing only in command
	 * 19 and a lock flag of 0.
	 */
	public byte[] createSlotSoftUnLock(int slotId) {
		byte[] replyBuffer;
		int bufferLen = SLOT_SOFT_LOCK_CONSTANT_SIZE;
		replyBuffer = new byte[bufferLen];

		int position = 0;
		System.arraycopy(SortCommonDefines.REPLY_HEADER, 0, replyBuffer, position, SortCommonDefines.REPLY_HEADER.length);
		position += SortCommonDefines.REPLY_HEADER.length;

		byte[] command = new byte[] { 19 };
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position += command.length;

		byte[] slotIdBuf = new byte[2];
		FrameUtils.getInstance().setShortBigEndian(0, slotId, slotIdBuf);
		System.arraycopy(slotIdBuf, 0, replyBuffer, position, slotIdBuf.length);
		position += slotIdBuf.length;
		
		byte[] slotLockStatus = new byte[] { (byte) 0 };
		System.arraycopy(slotLockStatus, 0, replyBuffer, position,
				slotLockStatus.length);
		position += slotLockStatus.length;
		
		byte[] timeStampBuffer = createSystemTimeToBuffer();
		System.arraycopy(timeStampBuffer, 0, replyBuffer, position,
				timeStampBuffer.length);
		position += timeStampBuffer.length;
		
		byte[] finalByte = new byte[] { 0x01 };
		System.arraycopy(finalByte, 0, replyBuffer, position,
				finalByte.length);
		position += finalByte.length;
		
		System.arraycopy(SortCommonDefines.REPLY_ENDER, 0, replyBuffer, position, SortCommonDefines.REPLY_ENDER.length);
		position += SortCommonDefines.REPLY_ENDER.length;
		return replyBuffer;
	}

	/**
	 * Eight bytes written by FrameUtils.setLongBigEndian from System.currentTimeMillis(); every
	 * builder in this class that calls it adds exactly these 8 bytes.
	 */
	public byte[] createSystemTimeToBuffer() {
		byte[] timeBuffer = new byte[8];
		long now = System.currentTimeMillis();
		FrameUtils.getInstance().setLongBigEndian(0, now, timeBuffer);
		return timeBuffer;
	}

	/**
	 * Used for the RequestTime values of the JSON builders below.
	 */
	public Timestamp createCurrentTimeStamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * A random UUID with its four hyphens removed, giving 32 hex characters, e.g.
	 * "123e4567-e89b-…" becomes "123e4567e89b…".
	 */
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		String strUUID = uuid.toString();
		strUUID = strUUID.replace("-", "");
		return strUUID;
	}

	/**
	 * Codes 9 to 16 and anything above 17 are left out, so addScanExpType reports them as "none".
	 */
	private void initErrorCodeMap() {
		errorCodesMap.put(0, "SC");
		errorCodesMap.put(1, "DE");
		errorCodesMap.put(2, "ID");
		errorCodesMap.put(3, "NR");
		errorCodesMap.put(4, "MB");
		errorCodesMap.put(5, "MR");
		errorCodesMap.put(6, "UP");
		errorCodesMap.put(7, "MT");
		errorCodesMap.put(8, "IB");
		errorCodesMap.put(17, "MJ");
	}

	/**
	 * The scanned mode "OBR" wins over any plat type; otherwise plat types "auto", "manual" and
	 * "reject" map to MB, MD and MJ, and a null or other type leaves "none".
	 */
	private String addScanSupplyType(SortInfo sortInfo) {
		String supplyType = "none";
		String scannedMode = sortInfo.getScannedMode();
		String scannedPlatType = sortInfo.getScannedPlatType();
		if (scannedMode != null && scannedMode.equals("OBR")) {
			supplyType = "AT";
		} else if (scannedPlatType != null) {
			if (scannedPlatType.equals("auto")) {
				supplyType = "MB";
			} else if (scannedPlatType.equals("manual")) {
				supplyType = "MD";
			} else if (scannedPlatType.equals("reject")) {
				supplyType = "MJ";
			}
		}
		return supplyType;
	}

	/**
	 * Decimal text of the OBR number, e.g. 3 becomes "3" with no padding, unlike the "0"-prefixed
	 * codes built elsewhere.
	 */
	private String addScanObrNo(SortInfo sortInfo) {
		return String.valueOf(sortInfo.getObr());
	}

	/**
	 * Lookup against errorCodesMap with "none" as fallback, so an empty map (init() not yet
	 * called) yields "none" for every code.
	 */
	private String addScanExpType(Integer errorCode) {
		String errorCodeDesc = "none";
		if (errorCodesMap.containsKey(errorCode)) {
			errorCodeDesc = errorCodesMap.get(errorCode);
		}
		return errorCodeDesc;
	}

	/**
	 * Copies the three slot fields as they are; nothing is formatted or validated here.
	 */
	public String createGetPackageNo(SlotInfo slotInfo) {
		JSONObject requestObject = new JSONObject();
		requestObject.put("lineCode", slotInfo.getLineCode());
		requestObject.put("sortCode", slotInfo.getSortCode());
		requestObject.put("operateTime", slotInfo.getOperateTime());
		return requestObject.toString();
	}

	/**
	 * All four values come from the SorterParams singleton, so the body is the same on every call
	 * until those settings change.
	 */
	public String createGetLineCode() {
		JSONObject requestObject = new JSONObject();
		requestObject.put("deviceType", SorterParams
				.getInstance().getDevType());
		requestObject.put("companyName", SorterParams
				.getInstance().getCompany());
		requestObject.put("version", SorterParams.getInstance()
				.getVersion());
		requestObject.put("orgCode", SorterParams.getInstance()
				.getOrgCode());
		return requestObject.toString();
	}

	public String createGetBasicConfig() {
		JSONObject requestObject = new JSONObject();
		requestObject.put("lineCode", SorterParams
				.getInstance().getLineCode());
		// switchTime is the local wall-clock time formatted as "yyyy-MM-dd HH:mm:ss", and status
		// is always "start".
		requestObject.put("switchTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
		requestObject.put("status",
				"start");
		return requestObject.toString();
	}

	/**
	 * createAsynTimeContent builds the identical body; both carry only the line code passed in.
	 */
	public String createGetWblCodeRule(String lineCode) {
		JSONObject requestObject = new JSONObject();
		requestObject.put("lineCode", lineCode);
		return requestObject.toString();
	}

	public String createAsynTimeContent(String lineCode) {
		JSONObject requestObject = new JSONObject();
		requestObject.put("lineCode", lineCode);
		return requestObject.toString();
	}

	/**
	 * Builds the sort code request from the scan data and the configured line code; optional
	 * fields are added only when present.
	 */
	public String createGetSortCode(SortInfo sortInfo) {
		JSONObject requestObject = new JSONObject();
		requestObject.put("wblCode", sortInfo.getBarcode());
		requestObject.put("lineCode", SorterParams.getInstance().getLineCode());
		requestObject.put("scanTime", sortInfo.getScanTime());
		// trayCode is omitted entirely when StringUtil.isNotNull rejects the car id, rather than
		// being sent empty.
		if (StringUtil.isNotNull(sortInfo.getCarId())) {
			requestObject.put("trayCode", sortInfo.getCarId());
		}
		// The OBR number is prefixed with a single "0" whatever its width, e.g. 3 gives "03" and
		// 12 gives "012".
		requestObject.put("camaerCode",
				"0" + sortInfo.getObr());
		// A missing plat id becomes "00"; unlike createUploadSortResult, a one-character id is
		// sent without padding.
		if (StringUtil.isNull(sortInfo.getPlatId())) {
			requestObject.put("supplyCode", "00");
		} else {
			requestObject.put("supplyCode",
					sortInfo.getPlatId());
		}

		requestObject.put("layer",
				"1");

		// The error code is sent as its decimal string, guarded by StringUtil.isNull on that
		// string.
		if (!StringUtil.isNull(String.valueOf(sortInfo.getErrorCodeSVR()))) {
			requestObject.put("errCode",
					String.valueOf(sortInfo.getErrorCodeSVR()));
		}
		return requestObject.toString();
	}

	/**
	 * Reads only the first SortInfo of the result, so an empty list throws
	 * IndexOutOfBoundsException; the line code is the first entry of SorterParams' line code list.
	 */
	public String createUploadSortResult(SortResult sortResult) {
		JSONObject requestObject = new JSONObject();

		requestObject.put("id", sortResult.getSortInfos()
				.get(0).getDepId());
		requestObject.put("wblCode", sortResult.getSortInfos()
				.get(0).getBarcode());
		requestObject.put("lineCode", SorterParams
				.getInstance().getLineCodeList().get(0));
		requestObject.put("sortTime", sortResult.getSortInfos()
				.get(0).getTimePacketOff());
		requestObject.put("turnNumber", sortResult
				.getSortInfos().get(0).getTurnNumber());
		requestObject.put("trayCode", sortResult.getSortInfos()
				.get(0).getCarId());
		requestObject.put("endcamaerCode", "0"
				+ sortResult.getSortInfos().get(0).getObr());
		// supplyCode is padded to two characters: null gives "00", "5" gives "05", and "12" or
		// longer is sent as is.
		if (StringUtil.isNull(sortResult.getSortInfos().get(0).getPlatId())) {
			requestObject.put("supplyCode", "00");
		} else if (sortResult.getSortInfos().get(0).getPlatId().length() == 1) {
			requestObject.put("supplyCode", "0"
					+ sortResult.getSortInfos().get(0).getPlatId());
		} else {
			requestObject.put("supplyCode", sortResult
					.getSortInfos().get(0).getPlatId());
		}

		requestObject.put("layer",
				"1");

		// complementCode is always present, as an empty string when StringUtil.isNull rejects the
		// stored value.
		if (!StringUtil.isNull(sortResult.getSortInfos().get(0).getComplementCode())) {
			requestObject.put("complementCode", sortResult
					.getSortInfos().get(0).getComplementCode());
		} else {
			requestObject.put("complementCode", "");
		}

		// The original error code replaces the server error code whenever it is above 0, e.g.
		// server 3 with original 991 sends 991.
		String errorCode = String.valueOf(sortResult.getSortInfos().get(0).getErrorCodeSVR());
		int errorOriSvr = sortResult.getSortInfos().get(0).getOriginalErrorCode();
		if(errorOriSvr > 0){
			errorCode = String.valueOf(errorOriSvr);
		}
		// errCode is sent only when its decimal text is longer than one character, so single-digit
		// codes such as 0 or 3 are left out while 988 is sent.
		if (errorCode != null && errorCode.length() > 1) {
			requestObject.put("errCode", errorCode);
		}

		// The dropped slot id is turned into a sort code through SlotManager, not sent as the raw
		// id.
		int sortCode = sortResult.getSortInfos().get(0).getDroppedSlotId();
		String strSlot = SlotManager.getInstance().getSortCode(sortCode);
		requestObject.put("sortCode", strSlot);
		requestObject.put("sortSource",
				String.valueOf(sortResult.getSortInfos().get(0).getSortSource()));
		if(StringUtil.isNotNull(sortResult.getSortInfos().get(0).getPackageNo())){
			requestObject
					.put("packageNo",
							sortResult.getSortInfos().get(0).getPackageNo());
		}
		
		if (!StringUtil.isNull(sortResult.getSortInfos().get(0).getUserCode())) {
			requestObject.put("userCode", sortResult.getSortInfos().get(0).getUserCode());
		}
		return requestObject.toString();
	}

	/**
	 * chuteCode is sent as a number: the stored string must parse as an integer or the method
	 * throws NumberFormatException.
	 */
	public String createSlotPackContent(BoxInfo boxInfo) {
		JSONObject requestObj = new JSONObject();
		requestObj.put("boxCode", boxInfo.getBoxCode());

		requestObj.put("machineCode", SorterParams
				.getInstance().getMachineCode());

		requestObj.put("mailCount", boxInfo.getMailCount());

		String chuteCode = boxInfo.getChuteCode();
		requestObj.put("chuteCode",
				Integer.parseInt(chuteCode));

		requestObj.put("boxType", boxInfo.getBoxType());

		requestObj.put("receiveSiteCode",
				boxInfo.getReceiveSiteCode());

		requestObj.put("createTime", boxInfo.getCreateTime());
		return requestObj.toString();
	}

	/**
	 * Builds the scan upload body; dimensions and weight are always 0, and supplyType, scanNo and
	 * expType are derived by the private helpers above.
	 */
	public String createAddScanContent(SortInfo sortInfo) {
		JSONObject requestObj = new JSONObject();
		requestObj.put("packageCode", sortInfo.getBarcode());

		requestObj.put("machineCode", SorterParams
				.getInstance().getMachineCode());

		requestObj.put("carNo", sortInfo.getCarId());
		// tranceId is always the fixed string "000000".
		requestObj.put("tranceId", "000000");
		requestObj.put("supplyNo", sortInfo.getPlatId());

		String supplyType = addScanSupplyType(sortInfo);
		requestObj.put("supplyType", supplyType);

		String scanNo = addScanObrNo(sortInfo);
		requestObj.put("scanNo", scanNo);

		// The dropped slot id is sent as a decimal string here, whereas createUploadSortResult
		// sends the SlotManager sort code.
		String chuteCode = String.valueOf(sortInfo.getDroppedSlotId());
		requestObj.put("chuteCode", chuteCode);

		requestObj.put("weight", 0);
		requestObj.put("length", 0);
		requestObj.put("width", 0);
		requestObj.put("height", 0);

		// Uses the PLC error code, not the server one, and maps it through errorCodesMap, which is
		// empty until init() runs.
		String errorCodeDesc = addScanExpType(sortInfo.getErrorCodePLC());
		requestObj.put("expType", errorCodeDesc);

		requestObj.put("operateTime",
				sortInfo.getTimePacketOff());

		return requestObj.toString();
	}

	/**
	 * Returns the command-38 parameter frame, or null if building throws; fields are fixed
	 * constants or MachineParams values, each cut to one byte except the speed, which takes two.
	 */
	public byte[] createMachineParams() {
		byte[] replyBuffer = null;
		try {
			int bufferSize = MACHINE_PARAMS_SEND_BUFFER_SIZE;
			replyBuffer = new byte[bufferSize];
			int position = 0;
			byte[] header = SortCommonDefines.REPLY_HEADER;
			System.arraycopy(header, 0, replyBuffer, position, header.length);
			position += header.length;
			byte[] command = new byte[] { 38 };
			System.arraycopy(command, 0, replyBuffer, position, command.length);
			position += command.length;
			// planmode, finish and dropMode are written as constants (0, 1 and 1) rather than read
			// from MachineParams.
			int planmode = 0;
			byte[] planModeBuf = new byte[] { (byte) planmode };
			System.arraycopy(planModeBuf, 0, replyBuffer, position,
					planModeBuf.length);
			position += planModeBuf.length;
			int clearMode = MachineParams.getInstance().getClearMode();
			byte[] clearModeBuf = new byte[] { (byte) clearMode };
			System.arraycopy(clearModeBuf, 0, replyBuffer, position,
					clearModeBuf.length);
			position += clearModeBuf.length;
			int finish = 1;
			byte[] finishBuf = new byte[] { (byte) finish };
			System.arraycopy(finishBuf, 0, replyBuffer, position,
					finishBuf.length);
			position += finishBuf.length;
			int dropMode = 1; // default
			byte[] dropModeBuf = new byte[] { (byte) dropMode };
			System.arraycopy(dropModeBuf, 0, replyBuffer, position,
					dropModeBuf.length);
			position += dropModeBuf.length;

			int maxLoopCircles = MachineParams.getInstance().getMaxLoopCircles();
			byte[] maxLoopCirclesBuf = new byte[] { (byte) maxLoopCircles };
			System.arraycopy(maxLoopCirclesBuf, 0, replyBuffer, position,
					maxLoopCirclesBuf.length);
			position += maxLoopCirclesBuf.length;
			
			int maxScanTimes = MachineParams.getInstance().getMaxScanTimes();
			byte[] maxScanTimesBuf = new byte[] { (byte) maxScanTimes };
			System.arraycopy(maxScanTimesBuf, 0, replyBuffer, position,
					maxScanTimesBuf.length);
			position += maxScanTimesBuf.length;
			
			// The only two-byte field, so speeds up to 65535 survive; every other parameter keeps
			// just its low 8 bits.
			int sorterMaintainSpeed = MachineParams.getInstance().getSorterSpeed();
			byte[] sorterMaintainSpeedBuf = new byte[2];
			FrameUtils.getInstance().setShortBigEndian(0, sorterMaintainSpeed, sorterMaintainSpeedBuf);
			System.arraycopy(sorterMaintainSpeedBuf, 0, replyBuffer,
					position, sorterMaintainSpeedBuf.length);
			position += sorterMaintainSpeedBuf.length;
			
			int startWarnTime = MachineParams.getInstance().getStartWarnTime();
			byte[] startWarnTimeBuf = new byte[] { (byte) startWarnTime };
			System.arraycopy(startWarnTimeBuf, 0, replyBuffer, position,
					startWarnTimeBuf.length);
			position += startWarnTimeBuf.length;

			int clearStopTime = MachineParams.getInstance().getClearStopTime();
			byte[] clearStopTimeBuf = new byte[] { (byte) clearStopTime };
			System.arraycopy(clearStopTimeBuf, 0, replyBuffer, position,
					clearStopTimeBuf.length);
			position += clearStopTimeBuf.length;

			int clearStopCircles = MachineParams.getInstance().getClearStopCircles();
			byte[] clearStopCirclesBuf = new byte[] { (byte) clearStopCircles };
			System.arraycopy(clearStopCirclesBuf, 0, replyBuffer, position,
					clearStopCirclesBuf.length);
			position += clearStopCirclesBuf.length;

			int noreadWarn = MachineParams.getInstance().getNoreadWarn();
			byte[] noreadWarnBuf = new byte[] { (byte) noreadWarn };
			System.arraycopy(noreadWarnBuf, 0, replyBuffer, position,
					noreadWarnBuf.length);
			position += noreadWarnBuf.length;

			int saveElecTime = MachineParams.getInstance().getSaveElecTime();
			byte[] saveElecTimeBuf = new byte[] { (byte) saveElecTime };
			System.arraycopy(saveElecTimeBuf, 0, replyBuffer, position,
					saveElecTimeBuf.length);
			position += saveElecTimeBuf.length;

			int pidaiInterval = MachineParams.getInstance().getPidaiInterval();
			byte[] pidaiIntervalBuf = new byte[] { (byte) pidaiInterval };
			System.arraycopy(pidaiIntervalBuf, 0, replyBuffer, position,
					pidaiIntervalBuf.length);
			position += pidaiIntervalBuf.length;

			int pidaiCheckTime = MachineParams.getInstance().getPidaiCheckTime();
			byte[] pidaiCheckTimeBuf = new byte[] { (byte) pidaiCheckTime };
			System.arraycopy(pidaiCheckTimeBuf, 0, replyBuffer, position,
					pidaiCheckTimeBuf.length);
			position += pidaiCheckTimeBuf.length;
			// The timestamp comes from FrameUtils, and its length decides where the next field
			// would start.
			byte[] timeBuffer = FrameUtils.getInstance()
					.createSystemTimeToBuffer();
			System.arraycopy(timeBuffer, 0, replyBuffer, position,
					timeBuffer.length);
			position += timeBuffer.length;
			byte[] serialByte = new byte[] { 0x01 };
			// The trailing 0x01 and the ender are placed at fixed offsets from the buffer's end
			// (length − 3 and length − 2), not at the running position, so any bytes between the
			// timestamp and the tail stay 0.
			System.arraycopy(serialByte, 0, replyBuffer,
					replyBuffer.length - 3, serialByte.length);
			position += serialByte.length;
			byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
			// Copying at length − 2 fits only while REPLY_ENDER is at most 2 bytes; a longer ender
			// throws and the method returns null.
			System.arraycopy(replayEnder, 0, replyBuffer,
					replyBuffer.length - 2, replayEnder.length);
			position += replayEnder.length;
		} catch (Exception ex) {
			LogUtil.LogError(
					logger,
					"[SortCommandManager.sendMachineParams] Create Machine Params Buffer Error -- Exception : "
							+ ex);
			replyBuffer = null;
		}
		return replyBuffer;
	}
	
	/**
	 * Each call gets a new random Guid and the current time, so two bodies for the same slot never
	 * match.
	 */
	public String createSlotStatusContent(SlotInfo slotInfo) {
		JSONObject requestObj = new JSONObject();
		String chuteCode = slotInfo.getSlotId();

		requestObj.put("Guid", getUUID());

		requestObj.put("MachineCode", SorterParams
				.getInstance().getMachineCode());
		requestObj.put("ChuteCode", chuteCode);

		requestObj.put("Status", slotInfo.getLockStatus());

		requestObj.put("RequestTime",
				createCurrentTimeStamp());
		return requestObj.toString();
	}

	/**
	 * ChuteCode carries the whole list of locked slot ids as a JSON array, not a single code.
	 */
	public String createSlotLockedStatusContent(List<Integer> lockedSlots) {
		JSONObject requestObj = new JSONObject();

		requestObj.put("Guid", getUUID());

		requestObj.put("MachineCode", SorterParams
				.getInstance().getMachineCode());
		requestObj.put("ChuteCode", lockedSlots);

		requestObj.put("RequestTime",
				createCurrentTimeStamp());
		return requestObj.toString();
	}

	/**
	 * Carries only the chute, machine code and time; no box data is read.
	 */
	public String createBoxInfoContent(SlotInfo slotInfo) {
		JSONObject requestObj = new JSONObject();
		String chuteCode = slotInfo.getSlotId();

		requestObj.put("ChuteCode", chuteCode);

		requestObj.put("MachineCode", SorterParams
				.getInstance().getMachineCode());

		requestObj.put("RequestTime",
				createCurrentTimeStamp());

		return requestObj.toString();
	}

	/**
	 * slotInfo must hold a BoxInfo, or getBoxInfo().getBoxCode() throws a NullPointerException.
	 */
	public String createPrintChuteContent(SlotInfo slotInfo) {
		JSONObject requestObj = new JSONObject();
		String chuteCode = slotInfo.getSlotId();

		requestObj.put("Guid", getUUID());

		requestObj.put("BoxCode", slotInfo.getBoxInfo()
				.getBoxCode());

		requestObj.put("Barcodes", slotInfo.getBoxInfo()
				.getBarcodeList());

		requestObj.put("ChuteCode", chuteCode);

		requestObj.put("MachineCode", SorterParams
				.getInstance().getMachineCode());

		requestObj.put("RequestTime",
				createCurrentTimeStamp());

		return requestObj.toString();
	}

	/**
	 * Unlike the slot builders, the Guid comes from the SortInfo, so repeated calls for one item
	 * reuse it.
	 */
	public String createSortInfo(SortInfo sortInfo) {
		JSONObject requestObj = new JSONObject();
		requestObj.put("Guid", sortInfo.getUuid());
		requestObj.put("Barcodes", sortInfo.getBarcodeList());

		requestObj.put("MachineCode", SorterParams.getInstance().getMachineCode());

		// Weight is always 0 while the three dimensions come from the SortInfo.
		requestObj.put("Weight", 0);
		requestObj.put("Length", sortInfo.getLength());
		requestObj.put("Width", sortInfo.getWidth());
		requestObj.put("Height", sortInfo.getHeight());
		requestObj.put("Obr", sortInfo.getObr());
		// PlatId is sent as a number; a null or non-numeric plat id throws NumberFormatException.
		requestObj.put("PlatId",
				Integer.parseInt(sortInfo.getPlatId()));

		// RequestTime is converted with toString() here, whereas createPacketOffRequest puts the
		// Timestamp object itself.
		Timestamp requestTime = SortProtocolCreator.getInstance()
				.createCurrentTimeStamp();
		requestObj.put("RequestTime", requestTime.toString());
		return requestObj.toString();
	}

	public String createPacketOffRequest(SortInfo sortInfo) {
		JSONObject requestObj = new JSONObject();

		requestObj.put("Guid", sortInfo.getUuid());

		requestObj.put("machineCode", SorterParams
				.getInstance().getMachineCode());

		requestObj.put("ChuteCode",
				sortInfo.getDroppedSlotId());

		// The turn number string must parse as an integer, otherwise the method throws.
		requestObj.put("TurnNumber",
				Integer.parseInt(sortInfo.getTurnNumber()));

		requestObj.put("PacketOffTime",
				sortInfo.getTimestampPacketOff());

		requestObj.put("PacketOnTime",
				sortInfo.getTimestampPacketOn());

		Timestamp requestTime = SortProtocolCreator.getInstance()
				.createCurrentTimeStamp();
		requestObj.put("RequestTime", requestTime);

		return requestObj.toString();

	}

	/**
	 * Returns null for a null container or an empty data list so callers can skip sending.
	 */
	public String createArriveRecvRequest(final DBDataInfos infos) {
		if (infos == null || infos.getDataInfoList().size() == 0) {
			return null;
		}

		JSONObject requestObj = new JSONObject();

		// The body is built from fixed values and does not read the entries of infos.
		requestObj.put("NAME", "test");

		List<JSONObject> packageCodes = new LinkedList<JSONObject>();

		JSONObject packObjs = new JSONObject();
		packObjs.put("length", "");
		packObjs.put("width", "");
		packObjs.put("height", "");
		packObjs.put("volume", "");
		packageCodes.add(packObjs);
		requestObj.put("records", packageCodes);

		return requestObj.toString();
	}

	/**
	 * Returns null for a null result or one with no SortInfo; otherwise every SortInfo becomes one
	 * entry of packageCodes.
	 */
	public String createSortResult(SortResult sortResult) {
		if (sortResult == null || sortResult.getSortInfos().size() == 0) {
			return null;
		}
		JSONObject requestObj = new JSONObject();

		// 编组码
		requestObj.put("boxCode", sortResult.getBoxCode());

		requestObj.put("machineCode", SorterParams
				.getInstance().getMachineCode());

		// opCode is always 21.
		requestObj.put("opCode",
				21);

		// 落格口
		requestObj.put("chuteCode", sortResult.getSlotId());

		List<JSONObject> packageCodes = new LinkedList<JSONObject>();

		// Entries follow the order of getSortInfos(), and each has weight and dimensions fixed at
		// 0.
		for (SortInfo sortInfo : sortResult.getSortInfos()) {
			JSONObject packObjs = new JSONObject();

			// 包裹号
			packObjs.put("packageCode",
					sortInfo.getBarcode());

			packObjs.put("createTime",
					sortInfo.getTimePacketOff());

			packObjs.put("weight", 0);

			packObjs.put("length", 0);

			packObjs.put("width", 0);

			packObjs.put("height", 0);

			packageCodes.add(packObjs);
		}

		requestObj.put("packageCodes", packageCodes);

		return requestObj.toString();
	}

	/**
	 * Maps internal codes 1–5, 7 and 8 onto three-digit codes; any other value, including 0 and 6,
	 * is returned unchanged, e.g. 3 gives 997 and 6 gives 6.
	 */
	public int getDepponErrorCode(int errorCode) {
		int resCode = errorCode;
		// Codes 1 and 2 share 988, and 5 and 7 share 993, so the mapping cannot be reversed.
		switch (errorCode) {
		case 1:
			resCode = 988;
			break;
		case 2:
			resCode = 988;
			break;
		case 3:
			resCode = 997;
			break;
		case 4:
			resCode = 989;
			break;
		case 5:
			resCode = 993;
			break;
		case 7:
			resCode = 993;
			break;
		case 8:
			resCode = 991;
			break;
		default:
			break;
		}
		return resCode;
	}

	/**
	 * Takes the three-digit codes from getDepponErrorCode, so the usual chain is
	 * getDepponErrorDesc(getDepponErrorCode(code)).
	 */
	public String getDepponErrorDesc(int errorCode) {
		// Default text returned for any code without a case, including every unmapped internal
		// code passed through.
		String strRes = "成功";
		switch (errorCode) {
		case 987:
			strRes = "无路由信息";
			break;
		case 988:
			strRes = "无格口信息";
			break;
		case 989:
			strRes = "多个条码";
			break;
		case 990:
			strRes = "请求超时";
			break;
		case 991:
			strRes = "包裹超过了边界（IOB）";
			break;
		case 992:
			strRes = "补码不及时且超过最大循环";
			break;
		case 993:
			strRes = "格口关闭且超过最大循环";
			break;
		case 994:
			strRes = "包内超数且超过最大循环";
			break;
		case 995:
			strRes = "包内超重且超过最大循环";
			break;
		case 996:
			strRes = "非德邦面单";
			break;
		case 997:
			strRes = "未识别";
			break;
		default:
			break;
		}
		return strRes;
	}
	
	/**
	 * Returns a fixed JSON layout with two side-by-side 128 × 64 regions on a 256 × 192 canvas;
	 * nothing in it depends on arguments or state.
	 */
	public String getColorLight() {
		String res = "{\n"
				+ "  \"Programs\": {\n"
				+ "    \"Program\": {\n"
				+ "\t\t\"Information\":{  \n"
				+ "\t\t\t\"Width\":\"256\",\n"
				+ "\t\t\t\"Height\":\"192\"\n"
				+ "\t\t\t},\n"
				+ "      \"Pages\": [{\n"
				+ "          \"Regions\": [\n"
				+ "              {\n"
				+ "\t\t\t    \"Layer\":1,\n"
				+ "                \"Rect\": {\n"
				+ "                  \"X\": \"0\",\n"
				+ "                  \"Y\": \"0\",\n"
				+ "                  \"Width\": \"128\",\n"
				+ "                  \"Height\": \"64\"\n"
				+ "                },\n"
				+ "                \"Items\": [{\n"
				+ "                    \"Name\": \"Multiple line text.\",\n"
				+ "                    \"Type\": \"5\",\n"
				+ "                    \"Version\": \"0x00000001\",\n"
				+ "                    \"BackColor\": \"black\",\n"
				+ "                    \"Alpha\": \"1.000000\",\n"
				+ "                    \"Duration\": \"94480\",\n"
				+ "                    \"BeGlaring\": \"0\",\n"
				+ "                    \"MultiPicInfo\": {\n"
				+ "                      \"OnePicDuration\": \"6000\"\n"
				+ "                    },\n"
				+ "                    \"TextColor\": \"0xFFFFFFFF\",\n"
				+ "                    \"LogFont\": {\n"
				+ "                      \"lfHeight\": \"12\",\n"
				+ "                      \"lfWeight\": \"0\",\n"
				+ "                      \"lfItalic\": \"0\",\n"
				+ "                      \"lfUnderline\": \"0\",\n"
				+ "                      \"lfStrikeOut\": \"0\",\n"
				+ "                      \"lfFaceName\": \"宋体\" \n"
				+ "                    },\n"
				+ "                    \"RepeatCount\": \"1\",\n"
				+ "                    \"Speed\": \"60.000000\",\n"
				+ "                    \"IsHeadConnectTail\": \"1\",\n"
				+ "                    \"IsScroll\": \"0\",\n"
				+ "                    \"PlayLenth\": \"300000\",\n"
				+ "\t\t\t\t\t\"lineSpacingExtra\":0.0,\n"
				+ "\t\t\t\t\t\"lineSpacingMultiplier\":1.1,\n"
				+ "\t\t\t\t\t\"VerticalAlign\":0,            \n"
				+ "\t\t\t\t\t\"CenteralAlign\":0,           \n"
				+ "                    \"Text\": \"日期:2020-09-10\\n供件效率:1800/h\\n剔除件数量:22\\n当前重量:3.3\" \n"
				+ "\t\t\t\t}]\n"
				+ "              },\n"
				+ "              {\n"
				+ "\t\t\t    \"Layer\":2,\n"
				+ "                \"Rect\": {\n"
				+ "                  \"X\": \"128\",\n"
				+ "                  \"Y\": \"0\",\n"
				+ "                  \"Width\": \"128\",\n"
				+ "                  \"Height\": \"64\"\n"
				+ "                },\n"
				+ "                \"Items\": [{\n"
				+ "                 \t\"Type\": \"5\",\n"
				+ "\t\t\t\t\t\"Text\": \"Multi lines.\",\n"
				+ "\t\t\t\t\t\"LogFont\": {\n"
				+ "                      \"lfHeight\": \"36\",\n"
				+ "                      \"lfWidth\": \"0\"\n"
				+ "                    }\n"
				+ "\t\t\t\t}]\n"
				+ "              }            \n"
				+ "            ]\n"
				+ "\t\t}]\n"
				+ "    }\n"
				+ "  }\n"
				+ "}";
		
		// A new identical string on every call; callers that need other text must edit the literal
		// itself.
		return res;
	}
}
