/*
 * Tracks parcels for one sorting platform, identified by the numeric text in platId. A scan builds
 * a SortInfo from the scanner JSON and hands it to SortControllerManager. setPacketSerial gives a
 * parcel a rolling serial and parks it in unDefinedSortInfos, and handlePacketOnCommand later
 * claims that entry by serial, registers it with SortInfoManager and broadcasts a PacketOnInfo
 * JSON. Video-coding replies look up videoSortInfos by barcode, run a sort-plan SQL command and
 * answer on videoChannel. Resets clear the pending map and send a reset frame to every frame
 * channel, and delete-order scans count down per-barcode quantities held in OrderManager.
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
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class PlatInstance {
	private static final Logger logger = Logger.getLogger(PlatInstance.class);
	/**
	 * JSON channel of the platform client. Scan, delete and registration handlers replace it with
	 * the sender's channel, and PackageMoved and AlertNotify messages go to it.
	 */
	private Channel platClient;
	private final String platId;
	/**
	 * Parcels waiting for packet-on, keyed by serial text "1" to "127". Because serials wrap, a
	 * new put under a reused serial replaces whatever was still pending there.
	 */
	private final ConcurrentHashMap<String,SortInfo> unDefinedSortInfos = new ConcurrentHashMap<String,SortInfo>();
	/**
	 * Video-coding parcels keyed by barcode. An entry is removed once its coding reply is handled,
	 * and the whole map is dropped if it still holds more than 5000 entries after that.
	 */
	private final ConcurrentHashMap<String,SortInfo> videoSortInfos = new ConcurrentHashMap<String,SortInfo>();
	private String workerNo;
	private Channel videoChannel = null;
	/**
	 * Last serial handed out. It is 0 after construction or resetSelf, so the next serial is 1.
	 */
	private final AtomicInteger packetSerialNo = new AtomicInteger(0);
	private static final int MAX_SERIAL_NUMBER = 127;
	/**
	 * Copied into each new SortInfo as both platMode and orderMode by the scan and delete
	 * handlers.
	 */
	private String mode;
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	/**
	 * The id must be numeric text, because sendResetMsgToPLC parses it with Integer.parseInt.
	 */
	public PlatInstance(String toPlatId)
	{
		platId = toPlatId;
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
	 * Completes a parcel that setPacketSerial parked under seriaPackCode by adding car, PLC and
	 * physical-plat data. It then registers the parcel globally, notifies the controller and
	 * broadcasts PacketOnInfo to every JSON client. A call for another plat, or for a serial with
	 * no pending entry, is logged and ignored.
	 */
	public void handlePacketOnCommand(String toPlatId,String seriaPackCode,String carId,String plcId,String platMode, String carFlag,String physicPlatID)
	{
		SortInfo toDefineSortInfo = null;
		try
		{
			if (!this.platId.equalsIgnoreCase(toPlatId) || seriaPackCode == null)
			{
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"handlePacketOnCommand failed this platId="+platId+" toPlatId="+toPlatId +" seriacode="+seriaPackCode,
						2));
				return;
			}
			if(!unDefinedSortInfos.containsKey(seriaPackCode))
			{
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"unDefinedSortInfos not contain seriaOackCode="+seriaPackCode,2));
				return;
			}

			// A concurrent remove between containsKey and get would give null here, and the
			// resulting exception is only logged by the catch below.
			toDefineSortInfo = unDefinedSortInfos.get(seriaPackCode);
			toDefineSortInfo.setCarId(carId);
			toDefineSortInfo.setPlatMode(platMode);

			toDefineSortInfo.setPlatId(toPlatId);
			toDefineSortInfo.setPlcId(plcId);
			// physicPlatID must parse as an int. A NumberFormatException lands in the catch, so
			// nothing is registered or broadcast.
			toDefineSortInfo.setPlcPlatID(Integer.parseInt(physicPlatID));
			JSONObject jsonObj = toDefineSortInfo.getDataObj();
			// This local mode comes from the "Mode" key of the stored scan JSON, not from the mode
			// field. It falls back to "none" when the scan carried no Mode.
			String mode = "none";
			if(jsonObj.has("Mode"))
			{
				mode = jsonObj.getString("Mode");
			}
			// Gives a 14-digit local time string running from year down to second.
			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");
			Date   date   =   new   Date();
			String  stringdate   =   formatter.format(date);
			toDefineSortInfo.setTimePacketOn(stringdate);
			toDefineSortInfo.setTimestampPacketOn(SorterProtocolCreator.getInstance().createCurrentTimeStamp());

			// The order is register, then notify the controller, then broadcast. An exception in
			// either earlier step skips the broadcast, and a missing OrderInfo throws only after
			// the controller has already been told.
			SortInfoManager.getInstance().addSortInfo(toDefineSortInfo);

			SortControllerManager.getInstance().onPacketOnMessage(toDefineSortInfo);
			this.sendPacketOnInfoToClient(carId,toPlatId,mode,toDefineSortInfo.getOrderInfo().getSkuBarcode());

		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Packet On Message Error -- Exception : " + ex,2));
		}
		finally{
			// Runs on every exit, so a serial's pending entry is consumed even when parsing or a
			// downstream call throws. A repeat packet-on for the same serial then takes the
			// not-contained branch.
			if(unDefinedSortInfos.containsKey(seriaPackCode))
				unDefinedSortInfos.remove(seriaPackCode);
		}
	}
	/**
	 * Turns a scanner JSON into a fresh SortInfo and passes it to the controller without storing
	 * it here. A missing platId, barcode or weight key makes getString throw, and that error is
	 * only logged.
	 */
	public void handleScannedCommand(Channel toPlatClient,JSONObject dataObj)
	{		
		try
		{
			String toPlatId = dataObj.getString("platId");
			String barcode = dataObj.getString("barcode");
			String weight = dataObj.getString("weight");
			String platMode = this.getMode();
			if (!this.platId.equalsIgnoreCase(toPlatId) || barcode == null)
			{
				return;
			}
			// Adopts the sending channel as platClient, so later PackageMoved and AlertNotify
			// messages follow the client to its newest connection.
			if (toPlatClient != null && this.platClient != toPlatClient)
			{
				this.setPlatClient(toPlatClient);
			}

			SortInfo unDefinedsortInfo = SortInfoManager.getInstance().createSortInfo();

			unDefinedsortInfo.setBarcode(barcode);
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setPlatId(toPlatId);
			unDefinedsortInfo.setWeight(weight);
			unDefinedsortInfo.setPlatMode(platMode);
			unDefinedsortInfo.setOrderMode(this.getMode());

			int plcPlatID = Integer.parseInt(toPlatId);
			// plat ids run on across layers; reduce to the id within the layer
			if(plcPlatID > LuolaiCommonParams.getInstance().getEachLayerPlatNums())
			{
				plcPlatID = plcPlatID - LuolaiCommonParams.getInstance().getEachLayerPlatNums();
				unDefinedsortInfo.setLayer(2);
			}
			// Worked example with 10 plats per layer: id "23" becomes 13 with layer 2, then 3 with
			// layer 3, so plcPlatID is 3. Ids up to 10 pass through unchanged and keep
			// createSortInfo's default layer.
			if(plcPlatID > LuolaiCommonParams.getInstance().getEachLayerPlatNums())
			{
				plcPlatID = plcPlatID - LuolaiCommonParams.getInstance().getEachLayerPlatNums();
				unDefinedsortInfo.setLayer(3);
			}
			unDefinedsortInfo.setPlcPlatID(plcPlatID);

			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");
			Date   date   =   new   Date();
			String  stringdate   =   formatter.format(date);
			unDefinedsortInfo.setTimeScanned(stringdate);
			unDefinedsortInfo.setTimestampScanned(SorterProtocolCreator.getInstance().createCurrentTimeStamp());
			// Keeps the raw scan JSON on the SortInfo, where handlePacketOnCommand later reads its
			// Mode key.
			unDefinedsortInfo.setDataObj(dataObj);
			SortControllerManager.getInstance().onScannedMessage(unDefinedsortInfo);
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle Scanner Message With Simple Mode Error -- Exception : " + ex,2));
		}
	}
	/**
	 * Assigns the next serial and parks the SortInfo under it for handlePacketOnCommand. Example:
	 * after 127 is issued, the next increment gives 128, which exceeds the maximum, so the counter
	 * and key both become 1 and any entry still pending under "1" is replaced.
	 */
	public void setPacketSerial(SortInfo unDefinedsortInfo)
	{
		try
		{
			int keyInt = this.packetSerialNo.incrementAndGet();
			if(this.packetSerialNo.get() > MAX_SERIAL_NUMBER)
			{
				this.packetSerialNo.set(1);
				keyInt = 1;
			}
			String packetSerial = String.valueOf(keyInt);
			unDefinedsortInfo.setPacketSerialNo(packetSerial);
			unDefinedSortInfos.put(packetSerial,unDefinedsortInfo);
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"setPacketSerial Error -- Exception : " + ex,2));
		}
	}
	public void init()
	{

	}
	/**
	 * Drops all pending parcels and sends the reset frame, but keeps packetSerialNo, so numbering
	 * continues where it was. A non-numeric platId throws inside and is only logged.
	 */
	public void resetPlat()
	{
		try
		{
			unDefinedSortInfos.clear();
			sendResetMsgToPLC();
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Reset Provide Plat Message Error -- Exception : " + ex,2));
		}
	}
	/**
	 * Full reset: adopts a new channel first so that the endNotify below reaches it, restarts
	 * serials at 1, clears pending parcels and resets the PLC. There is no try/catch, so a parse
	 * failure in sendResetMsgToPLC reaches the caller and skips the notify.
	 */
	public void resetSelf(Channel providePlatClient)
	{
		if(providePlatClient!=null && providePlatClient!=this.platClient)
		{
			this.platClient = providePlatClient;
		}
		this.packetSerialNo.set(0);
		unDefinedSortInfos.clear();
		sendResetMsgToPLC();
		sendAlertNotifyToPlat("endNotify");

	}
	public void setPlatClient(Channel providePlatClient)
	{
		this.platClient = providePlatClient;
	}

	public void setWorkerNo(String workerNumber)
	{
		this.workerNo = workerNumber;
	}
	/**
	 * Builds one reset frame for this numeric plat id and commits it to every connected frame
	 * channel, not to a single PLC. An empty channel list sends nothing.
	 */
	private void sendResetMsgToPLC()
	{
		int platIdValue = Integer.parseInt(platId);
		byte[] sendContent = SorterProtocolCreator.getInstance().createResetPlatBuffer(platIdValue);

		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for(Channel channel:channels)
		{
			FrameChannelManager.getInstance().commitResponse(channel,sendContent,false);
		}

	}
	public Channel getVideoChannel() {
		return videoChannel;
	}
	public void setVideoChannel(Channel videoChannel) {
		this.videoChannel = videoChannel;
	}
	/**
	 * Applies a video-coding reply. It finds the parcel by barcode, writes Code1 to Code3 and
	 * workerNumber into its JSON and clears its slot list. It then runs the departure or arrival
	 * sort plan, depending on whether StoMode contains "dep", and sends the SortResult.
	 */
	public void handleVideoCodingMessage(String toProvidePlatId,String barcode,String carId,String Code1,
			String Code2,String Code3,String workerNumber) {
		SortInfo toDefineSortInfo = null;
		try
		{
			if (!this.platId.equalsIgnoreCase(toProvidePlatId) || barcode == null || carId==null)
			{
				return;
			}
			if(!videoSortInfos.containsKey(barcode))
			{
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"videoSortInfos not contain barcode "+barcode,2));
				return;
			}
			toDefineSortInfo =videoSortInfos.get(barcode);  
			
			// ConcurrentHashMap cannot hold null values, so null here only means another thread
			// removed the entry after the containsKey check.
			if(toDefineSortInfo == null) { 
				return ; 
			} 
			System.out.println("find sort info:");
			JSONObject jsobj= toDefineSortInfo.getDataObj();
			jsobj.put("Code1", Code1);
			jsobj.put("Code2", Code2);
			jsobj.put("Code3", Code3);
			jsobj.put("workerNumber", workerNumber);
			toDefineSortInfo.setDataObj(jsobj); 
			// The slot list is emptied before the plan command runs, so the factualSlot in
			// SortResult lists only slots added after this point.
			toDefineSortInfo.getSlotsList().clear();			
			//deal with departure mixed mode
			if(LuolaiCommonParams.getInstance().getStoMode().contains("dep")) {
				handleDepartureSortInfo(toDefineSortInfo);
			}else {
				handleArrivalVideoTask(toDefineSortInfo);
			}
			this.sendVideoResult(toDefineSortInfo);
			this.sendVideoSortInfoMsgToPlc(toDefineSortInfo);
			videoSortInfos.remove(barcode);
			if(videoSortInfos.size() > 5000) {
				videoSortInfos.clear();
			}
				
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleVideoCodingMessage Error -- Exception : " + ex,2));
		}
		finally{
			if(unDefinedSortInfos.containsKey(barcode))
				unDefinedSortInfos.remove(barcode);
		}
	}
	/**
	 * Tags the JSON with stoMode "arrival" and runs STOSortPlanA. The success flag it sets becomes
	 * the True/False status in sendVideoResult, and if the command throws, the flag is left
	 * unchanged.
	 */
	private boolean handleArrivalVideoTask(SortInfo sortInfo) {
		Boolean res = false;
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			dataObj.put("stoMode", "arrival");
			ICommand command = CommandCreator.getInstance().createCommand("STOSortPlanA",sortInfo);
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if(res){
				System.out.println("handleArrivalVideoTask:success");
				sortInfo.setIsVideoCodingSuccess(1);
			}else{
				System.out.println("handleArrivalVideoTask:failed");
				sortInfo.setIsVideoCodingSuccess(0);
			}
		}catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleArrivalVideoTask Error -- Exception : " + ex,2));
		}
		return res;
	}
	
	/**
	 * Departure variant using STOSortPlanD. On success it runs handleNormalSortInfo before setting
	 * the flag to 1.
	 */
	private boolean handleDepartureSortInfo(SortInfo sortInfo) {
		Boolean res = false;
		try {
			JSONObject dataObj = sortInfo.getDataObj();
			dataObj.put("stoMode", "departure");
			ICommand command = CommandCreator.getInstance().createCommand("STOSortPlanD",sortInfo);
			res = SQLCommandExecutor.getInstance().executeCmd(command);
			if(res){
				handleNormalSortInfo(sortInfo); 
				sortInfo.setIsVideoCodingSuccess(1);
			}else{
				sortInfo.setIsVideoCodingSuccess(0);
			}
		}catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleDepartureSortInfo Error -- Exception : " + ex,2));
		}
		return res;
	}
	
	private void handleNormalSortInfo(SortInfo sortInfo) {
		
	}

	private void sendVideoSortInfoMsgToPlc(SortInfo sortInfo)
	{
		if(sortInfo==null) return;
	}
	/**
	 * Sends a SortResult JSON on videoChannel. Example: slots [3, 12] give "3|12|", and the
	 * trailing bar is cut to leave "3|12", while an empty list gives "0". If the channel is unset
	 * or disconnected, the result is dropped without a log.
	 */
	private void sendVideoResult(SortInfo sortInfo) {
		try
		{
			String barCode = sortInfo.getBarcode();
			JSONObject responseObj = new JSONObject();
			responseObj.put("ServiceName", "SortResult");
			responseObj.put("platId", sortInfo.getPlatId());
			responseObj.put("barcode", barCode);
			String slots = "";
			if(sortInfo.getSlotsList().size() > 0)
			{
				for (int slot : sortInfo.getSlotsList()) {
					slots = slots + String.valueOf(slot) + "|";
				}
			}
			if(!slots.equalsIgnoreCase(""))
				responseObj.put("factualSlot", slots.substring(0, slots.length()-1));
			else
				responseObj.put("factualSlot", "0");
			
			if(sortInfo.getIsVideoCodingSuccess() > 0)
				responseObj.put("status", "True");
			else
				responseObj.put("status", "False");
			Channel channel = this.getVideoChannel();
			if (channel!=null && channel.isConnected())
			{
				String sendContent = responseObj.toString();
				JsonChannelManager.getInstance().commitResponse(channel,sendContent.getBytes(),false);
			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"sendVideoResult catch an exception : " + ex.getMessage(), 2));
		}
	}

	/**
	 * Sends a VideoCoding request for the parcel on videoChannel and logs the remote address and
	 * content. Nothing is sent or logged when the channel is unset or disconnected.
	 */
	private void sendVideoTask(SortInfo sortInfo)
	{
		try
		{
			String barCode = sortInfo.getBarcode();
			JSONObject responseObj = new JSONObject();
			responseObj.put("ServiceName", "VideoCoding");
			responseObj.put("platId", sortInfo.getPlatId());
			responseObj.put("barcode", barCode);
			Channel channel = this.getVideoChannel();
			if (channel!=null && channel.isConnected())
			{
				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				String sendContent = responseObj.toString();
				JsonChannelManager.getInstance().commitResponse(channel,sendContent.getBytes(),false);
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						" send video task to " +channel.getRemoteAddress()+" content is "+sendContent,1));

			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"sendVideoTaskT catch an exception : " + ex.getMessage(), 2));
		}
	}


	/**
	 * Builds a reply frame: header, command 0x07, car id, status, slot count and slots,
	 * exception-slot byte, PLC id, time, serial byte and ender. Example: 2 slots and plcId "A1"
	 * give 21 + 4 + 2 = 27 bytes.
	 */
	private byte[] createVideoSortResultBuffer(SortInfo sortInfo)
	{
		String plcId = sortInfo.getPlcId();
		int slotNumber = sortInfo.getSlotsList().size();
		
		// The body written below has 17 fixed bytes, so the constant 21 fits exactly only while
		// REPLY_HEADER and REPLY_ENDER together are four bytes long.
		byte[] replyBuffer = new byte[21+2*slotNumber+plcId.length()];
		int position = 0;

		byte[] header = CommonDefines.REPLY_HEADER;
		System.arraycopy(header, 0, replyBuffer, position, header.length);
		position = position + header.length;

		byte[] command = new byte[]{(byte)0x07};
		System.arraycopy(command, 0, replyBuffer, position, command.length);
		position = position + command.length;
		
		//car id 
		String carId = sortInfo.getCarId();
		byte[] carIdBuf = new byte[2];
		// carId must parse as an int. It is written as a 2-byte big-endian value.
		FrameUtils.getInstance().setShortBigEndian(0, Integer.parseInt(carId), carIdBuf);
		System.arraycopy(carIdBuf, 0, replyBuffer, position, carIdBuf.length);
		position = position + carIdBuf.length;
		
		
		//obr ack  车索引
		byte[] statusAndOBR = new byte[]{0x00,0x01};
		System.arraycopy(statusAndOBR, 0, replyBuffer, position, statusAndOBR.length);
		position = position + statusAndOBR.length;
		
		//slot 分支数+分支列表
		int slotsSum = slotNumber;
		// The slot count is written as a single byte, so it is exact only for 0 to 255 slots.
		byte[] slotlen = new byte[]{(byte)slotsSum};
		System.arraycopy(slotlen, 0, replyBuffer, position, slotlen.length);
		position = position + slotlen.length;

		//多个yundaslot的列表
		for (int i = 0 ; i < slotsSum;i++)
		{
			// Each slot id takes two big-endian bytes, which gives the 2*slotNumber term in the
			// buffer length.
			int yundaslotId = sortInfo.getSlotsList().get(i);
			byte[] slotBuf = new byte[2];
			FrameUtils.getInstance().setShortBigEndian(0, yundaslotId, slotBuf);
			System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
			position = position + slotBuf.length;
		}

		//异常口无
		byte[] slotUnusual = new byte[]{(byte)0x00};;
		System.arraycopy(slotUnusual, 0, replyBuffer, position, slotUnusual.length);
		position = position + slotUnusual.length;

		//plc id
		byte[] plcidLen = new byte[]{(byte)plcId.length()};
		// The length byte counts characters of plcId, while the copy below writes its
		// default-charset bytes.
		System.arraycopy(plcidLen, 0, replyBuffer, position, plcidLen.length);
		position = position + plcidLen.length;

		byte[] plcid = plcId.getBytes();
		System.arraycopy(plcid, 0, replyBuffer, position, plcid.length);
		position = position + plcid.length;

		// Formats day to second as exactly 8 ASCII digits, which fill 8 of the fixed bytes.
		SimpleDateFormat   formatter   =   new SimpleDateFormat   ("ddHHmmss");
		Date   date   =   new   Date();
		String  timeNow   =   formatter.format(date);

		byte[] systemTime = timeNow.getBytes();
		System.arraycopy(systemTime, 0, replyBuffer, position, systemTime.length);
		position = position + systemTime.length;

		byte[] serialByte = new byte[]{0x01};
		System.arraycopy(serialByte, 0, replyBuffer, position, serialByte.length);
		position = position + serialByte.length;

		//尾
		byte[] replayEnder = CommonDefines.REPLY_ENDER;
		System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
		position = position + replayEnder.length;

		return replyBuffer;
	}
	/**
	 * On a registration for this plat, replaces platClient with the sending channel. videoChannel
	 * changes only through setVideoChannel.
	 */
	public void handleVideoRegistCommand(Channel toPlatClient,JSONObject dataObj)
	{
		try
		{
			String toPlatId = dataObj.getString("platId");
			if (!this.platId.equalsIgnoreCase(toPlatId) )
			{
				return;
			}
			if (toPlatClient != null && this.platClient != toPlatClient)
			{
				this.setPlatClient(toPlatClient);
			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleVideoRegistCommand Error -- Exception : " + ex,2));
		}
	}
	/**
	 * Broadcasts PacketOnInfo to every JSON channel, not just platClient. The platId parameter
	 * shadows the field.
	 */
	private void sendPacketOnInfoToClient(String carId, String platId,String mode,String skuBarcode)
	{

		try 
		{
			JSONObject sortInfoObj = new JSONObject();
			sortInfoObj.put("ServiceName","PacketOnInfo");
			sortInfoObj.put("carId",carId);
			sortInfoObj.put("platId",platId);
			sortInfoObj.put("platMode",mode);
			sortInfoObj.put("barcode",skuBarcode);

			String sortInfoStr = sortInfoObj.toString();
			Channel[] clientChannels = JsonChannelManager.getInstance().getChannelList();
			for (Channel channel: clientChannels) {
				JsonChannelManager.getInstance().commitResponse(channel,sortInfoStr.getBytes(),false);
			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[PacketOnDecoder.sendPacketOnInfoToClient],[Packet on info send to remote logger error : "+ex.getMessage()+"]",
					2));
		}


	}

	/**
	 * Tells platClient that the parcel with this PLC serial moved on. If a pending entry exists
	 * under that serial, it runs UpdateOrderMoveOn and drops the LPN-SKU key, but it leaves the
	 * entry itself in unDefinedSortInfos.
	 */
	public void sendMovePackageToClient(String platId,int seriaNum)
	{

		try 
		{
			JSONObject sortInfoObj = new JSONObject();
			sortInfoObj.put("ServiceName","PackageMoved");
			sortInfoObj.put("platId",platId);
			sortInfoObj.put("plcSeriaNum",seriaNum);

			JsonChannelManager.getInstance().commitResponse(platClient,sortInfoObj.toString().getBytes(),false);
			SortInfo toDefineSortInfo = unDefinedSortInfos.get(String.valueOf(seriaNum));
			if(toDefineSortInfo != null)
			{
				ICommand command = CommandCreator.getInstance().createCommand("UpdateOrderMoveOn",toDefineSortInfo);
				SQLCommandExecutor.getInstance().executeCmd(command);
				removeMoveonLpnSku(toDefineSortInfo);
			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[sendMovePackageToClient.sendMovePackageToClient],[send to remote logger error : "+ex.getMessage()+"]",
					2));
		}


	}
	/**
	 * Removes the key built as LPN, a dash and the barcode, for example "L100-6901", from
	 * OrderManager's move-on map. The SortInfo must carry an OrderInfo.
	 */
	private void removeMoveonLpnSku(SortInfo sortInfo)
	{
		OrderInfo orderInfo = sortInfo.getOrderInfo();
		String strKey = orderInfo.getLpn()+"-"+sortInfo.getBarcode();
		if(OrderManager.getInstance().getSkuLpnMoveOnMap().containsKey(strKey))
		{
			OrderManager.getInstance().getSkuLpnMoveOnMap().remove(strKey);
		}
	}


	/**
	 * A missing or disconnected platClient is only logged. The AlertNotify JSON is still built and
	 * committed after that, and only "startNotify" adds a second log line.
	 */
	private void sendAlertNotifyToPlat(String status)
	{
		if(platClient == null || !platClient.isConnected())
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Send Notification To Plat Error:[Client Disconnect]",3));
		}
		JSONObject sortInfoObj = new JSONObject();
		sortInfoObj.put("ServiceName","AlertNotify");
		sortInfoObj.put("platId",this.getPlatId());
		sortInfoObj.put("status",status);

		String sortInfoContent = sortInfoObj.toString();

		JsonChannelManager.getInstance().commitResponse(platClient,sortInfoContent.getBytes(),false);
		if(status.equals("startNotify"))
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Start Send Alert Notification To Plat:["+this.platId+"]",3));
		}

	}
	/**
	 * Handles a delete scan. The barcode's remaining quantity is cached in OrderManager, and the
	 * database is queried only on a cache miss. Example: the query returns skuQty 3, so 3 is
	 * cached, the trash-slot print runs and the count drops to 2. Two more scans give 1 and then
	 * 0, which removes the key, so a fourth scan queries the database again.
	 */
	public void handleDelOrder(Channel toPlatClient,JSONObject dataObj) {
		try
		{
			String toPlatId = dataObj.getString("platId");
			String barcode = dataObj.getString("barcode");
			String platMode = this.getMode();
			if (!this.platId.equalsIgnoreCase(toPlatId) || barcode == null)
			{
				return;
			}
			if (toPlatClient != null && this.platClient != toPlatClient)
			{
				this.setPlatClient(toPlatClient);
			}

			SortInfo unDefinedsortInfo = SortInfoManager.getInstance().createSortInfo();

			unDefinedsortInfo.setBarcode(barcode);
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setPlatId(toPlatId);
			unDefinedsortInfo.setPlatMode(platMode);
			unDefinedsortInfo.setOrderMode(this.getMode());

			SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");
			Date   date   =   new   Date();
			String  stringdate   =   formatter.format(date);
			unDefinedsortInfo.setTimeScanned(stringdate);
			unDefinedsortInfo.setTimestampScanned(SorterProtocolCreator.getInstance().createCurrentTimeStamp());
			unDefinedsortInfo.setDataObj(dataObj);
			boolean isFindDelSku = false;
			if(OrderManager.getInstance().getSkuDelCount().containsKey(unDefinedsortInfo.getBarcode()))
			{
				isFindDelSku = true;
			}
			else
			{
				// Whether the SortInfo's OrderInfo is filled is seen here only through the
				// command's true result. A false result leaves isFindDelSku false and the reply is
				// "fail".
				ICommand command = CommandCreator.getInstance().createCommand("FetchDelOrderInfoD",unDefinedsortInfo);
				Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
				if(res){
					isFindDelSku = true;
					OrderManager.getInstance().getSkuDelCount().put(barcode,unDefinedsortInfo.getOrderInfo().getSkuQty());
					this.handleTrashSlotPrint(unDefinedsortInfo);
				}
			}
			// Runs for both cache hits and fresh finds, so the scan that loads the count also
			// consumes one unit of it.
			if(OrderManager.getInstance().getSkuDelCount().containsKey(barcode))
			{
				int skuQty = OrderManager.getInstance().getSkuDelCount().get(barcode);
				skuQty = skuQty -1 ;
				if(skuQty <= 0)
				{
					OrderManager.getInstance().getSkuDelCount().remove(barcode);
				}
				else
				{
					OrderManager.getInstance().getSkuDelCount().put(barcode,skuQty);
				}
			}
			this.handleDelResultToClient(toPlatClient,isFindDelSku);
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Handle del barcode Message With Simple Mode Error -- Exception : " + ex,2));
		}
	}
	/**
	 * Answers AckDelBarcode with Result "success" or "fail" on the requesting channel, even when
	 * it is null and platClient was kept.
	 */
	private void handleDelResultToClient(Channel toPlatClient,boolean isFindDelSku)
	{
		try
		{
			JSONObject contentObj = new JSONObject();
			contentObj.put("ServiceName","AckDelBarcode");
			if(isFindDelSku)
			{
				contentObj.put("Result","success");
			}
			else
			{
				contentObj.put("Result","fail");
			}

			String requestContent = contentObj.toString();
			JsonChannelManager.getInstance().commitResponse(toPlatClient,requestContent.getBytes(),false);
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleDelResultToClient Error -- Exception : " + ex,2));
		}
	}
	/**
	 * Reports a deleted order to a trash slot through sendOrderFinishToWms and then marks it with
	 * UpdateOrderBigsize. A false result is logged with the LPN.
	 */
	private void handleTrashSlotPrint(SortInfo unDefinedsortInfo)
	{
		try
		{

			SlotInfo slotInfo  = new SlotInfo();
			List<String> noPlanSlots = SlotManager.getInstance().getNoPlanTrashSlots();
			// Each pass overwrites slotId, so the last listed trash slot wins, and an empty list
			// leaves slotId unset.
			for(String trashSlot:noPlanSlots)
			{
				slotInfo.setSlotId(trashSlot);
			}

			slotInfo.setLpn(unDefinedsortInfo.getOrderInfo().getLpn());
			slotInfo.setLpnQty(unDefinedsortInfo.getOrderInfo().getLpnQty());

			slotInfo.setMailCount(0);
			// The SKU map holds only this order, keyed by its SKU barcode, with mailCount 0.
			slotInfo.getSkuMap().put(unDefinedsortInfo.getOrderInfo().getSkuBarcode(),unDefinedsortInfo.getOrderInfo());
			OrderManager.getInstance().sendOrderFinishToWms(slotInfo);

			ICommand command = CommandCreator.getInstance().createCommand("UpdateOrderBigsize",unDefinedsortInfo);
			Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
			if(!res){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"update bigsize filed lpn= : " + unDefinedsortInfo.getOrderInfo().getLpn(),2));
			}
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"handleTrashSlotPrint Error -- Exception : " + ex,2));
		}
	}
}
