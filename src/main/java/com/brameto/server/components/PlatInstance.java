/*
 * Keeps the state of one plat and turns its JSON client messages and PLC events into pending sort
 * records, database commands and outgoing replies. Scans create SortInfo records that wait in
 * unDefinedSortInfos until a matching packet-on takes each one out and hands it to
 * SortInfoManager. setPacketSerial files records under a rolling serial string, which
 * sendMovePackageToClient later looks up. Delete-order scans are counted per barcode in
 * OrderManager's shared map and answered with AckDelBarcode, while video coding results are
 * answered to the client and broadcast as sort frames to every PLC channel. The registration, scan
 * and delete-order handlers rebind platClient, and the two reset methods clear the pending map and
 * broadcast a reset frame.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.VideoSortInfo;

import java.sql.Timestamp;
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
	 * Channel that sendMovePackageToClient writes to. It is replaced whenever a registration, scan
	 * or delete-order message for this plat arrives on a different non-null channel, so it follows
	 * the client's latest connection.
	 */
	private Channel platClient;

	/**
	 * Matched case-insensitively against the platId of every incoming message, so "P1" and "p1"
	 * address the same plat. sendResetMsgToPLC parses it with Integer.parseInt, so a reset needs a
	 * numeric id.
	 */
	private final String platId;

	private int platMode;

	private int platStatus;

	/**
	 * Holds records that are scanned but not yet placed. handleScannedCommand keys them by barcode
	 * and setPacketSerial by serial string, both in this one map. handlePacketOnCommand and
	 * handleVideoCodingMessage remove the barcode key when they finish, and the resets clear
	 * everything.
	 */
	private final ConcurrentHashMap<String, SortInfo> unDefinedSortInfos = new ConcurrentHashMap<>();

	private String workerNo;

	// Luolai (003): sort mode of the plat and the scan serial numbers handed to the PLC
	private final AtomicInteger packetSerialNo = new AtomicInteger(0);
	/**
	 * Serials wrap to 1 after this value, and a newer record with a reused serial replaces the
	 * older one in unDefinedSortInfos.
	 */
	private static final int MAX_SERIAL_NUMBER = 127;
	/**
	 * Copied into both platMode and orderMode of each record that handleDelOrder builds; it stays
	 * null until setMode is called.
	 */
	private String mode;

	// Yunda (001) plat: PLC link and per-batch sort count
	private String mapPlatId;
	private String plcAddress;
	private String plcNumber;
	/**
	 * The batch number starts at 1 and the sort total at 0; within this class only their setters
	 * change them.
	 */
	private int batchNumber = 1;
	private int totalSort = 0;

	/**
	 * PlatManager.initPlats uses this constructor with the configured id. It leaves mapPlatId,
	 * plcAddress and plcNumber null, whereas the three-argument constructor sets plcNumber to an
	 * empty string.
	 */
	public PlatInstance(String toPlatId) {
		this.platId = toPlatId;
	}

	public PlatInstance(String platId, String mapPlatId, String plcAddress) {
		this.plcNumber = "";
		this.platId = platId;
		this.mapPlatId = mapPlatId;
		this.plcAddress = plcAddress;
	}

	public String getMapPlatId() {
		return mapPlatId;
	}

	public String getPlcAddress() {
		return plcAddress;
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

	public Channel getPlatClient() {
		return this.platClient;
	}

	public String getPlatId() {
		return this.platId;
	}

	public int getPlatMode() {
		return this.platMode;
	}

	public int getPlatStatus() {
		return this.platStatus;
	}

	public String getWorkerNo() {
		return this.workerNo;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Gives the record the next serial and files it under that serial's decimal string, which is
	 * the same key sendMovePackageToClient rebuilds from the PLC's number. Any exception, such as
	 * one from a null record, is only logged, and nothing is stored.
	 */
	public void setPacketSerial(SortInfo unDefinedsortInfo)
	{
		try
		{
			int keyInt = this.packetSerialNo.incrementAndGet();
			// Wrap example: with the counter at 126 the increment gives 127, which is kept; at 127
			// it gives 128, so both the counter and the serial become 1.
			if(this.packetSerialNo.get() > MAX_SERIAL_NUMBER)
			{
				this.packetSerialNo.set(1);
				keyInt = 1;
			}
			String packetSerial = String.valueOf(keyInt);
			unDefinedsortInfo.setPacketSerialNo(packetSerial);
			// The packet serial string is the key that sendMovePackageToClient later looks up,
			// so both must use the same decimal form.
			unDefinedSortInfos.put(packetSerial,unDefinedsortInfo);
		}
		catch(Exception ex)
		{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"setPacketSerial Error -- Exception : " + ex,2));
		}
	}

	/**
	 * For this plat, registration only rebinds platClient. A message for another plat changes
	 * nothing, and a missing platId key makes JSONObject.getString throw, which is logged.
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
			// Registration only rebinds the plat client.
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
	 * Tells the bound client that the package with this PLC serial moved on. If a pending record
	 * was filed under that serial (5 becomes key "5"), it then runs UpdateOrderMoveOn and drops
	 * the record's LPN-barcode entry. The notice carries the platId argument rather than this
	 * plat's id and is sent even when no record matches. The record stays in unDefinedSortInfos
	 * until a reused serial replaces it or a reset clears the map.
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
	 * Builds the key as LPN, a hyphen, then the barcode, e.g. "L100-6901", and removes it from
	 * OrderManager's move-on map if present. A record without order info throws here, and the
	 * caller logs it.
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
	 * On the first scan of a barcode, looks it up with FetchDelOrderInfoD; on success it stores
	 * the order's SKU quantity in OrderManager's shared skuDelCount and runs the trash-slot
	 * report. Each scan of a counted barcode then takes one off, and the entry is removed at zero.
	 * With quantity 3, the first scan leaves 2, the second 1 and the third removes the entry, so a
	 * fourth scan queries the database again. The client gets AckDelBarcode success or fail, but
	 * no reply if this method throws before that point.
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

			// Scan time as text, 14 digits from year down to second.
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
				ICommand command = CommandCreator.getInstance().createCommand("FetchDelOrderInfoD",unDefinedsortInfo);
				// A false result means the barcode has no order to delete: nothing is counted, and
				// the client is told fail.
				Boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
				if(res){
					isFindDelSku = true;
					// Reads the SKU quantity from the order info the lookup left on the record;
					// the block below immediately takes this scan off it.
					OrderManager.getInstance().getSkuDelCount().put(barcode,unDefinedsortInfo.getOrderInfo().getSkuQty());
					this.handleTrashSlotPrint(unDefinedsortInfo);
				}
			}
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
	 * Answers on the channel the request arrived on, with Result as the only field besides
	 * ServiceName.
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
	 * Reports the looked-up order as finished in a slot taken from SlotManager's no-plan trash
	 * slots, then records it with UpdateOrderBigsize. A failed update is logged by LPN, and an
	 * exception stops the remaining steps without affecting the caller's reply.
	 */
	private void handleTrashSlotPrint(SortInfo unDefinedsortInfo)
	{
		try
		{

			SlotInfo slotInfo  = new SlotInfo();
			List<Integer> noPlanSlots = SlotManager.getInstance().getNoPlanTrashSlots();
			// Each pass overwrites slotId, so the last slot in the list is used, e.g. [90, 91]
			// gives "91"; an empty list leaves slotId unset.
			for(Integer trashSlot:noPlanSlots)
			{
				slotInfo.setSlotId(String.valueOf(trashSlot));
			}

			slotInfo.setLpn(unDefinedsortInfo.getOrderInfo().getLpn());
			slotInfo.setLpnQty(unDefinedsortInfo.getOrderInfo().getLpnQty());

			slotInfo.setMailCount(0);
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

	/**
	 * Completes a scan when the PLC reports the package on a car. The pending record found by
	 * barcode gets the car, PLC and mode data, and its scan mode and plat type are copied back
	 * onto packetOnInfo for the caller. The record then goes to SortInfoManager; unknown barcodes
	 * and other plats are ignored without logging.
	 */
	public void handlePacketOnCommand(PacketOnInfo packetOnInfo) {
		SortInfo toDefineSortInfo = null;
		String toPlatId = packetOnInfo.getPlatId();
		String barcode = packetOnInfo.getBarcode();
		String carId = packetOnInfo.getCarId();
		String plcId = packetOnInfo.getPlcId();
		String platMode = packetOnInfo.getPlatMode();
		try {
			if (!platId.equalsIgnoreCase(toPlatId)) {
				return;
			}
			if (barcode == null) {
				return;
			}
			if (!unDefinedSortInfos.containsKey(barcode)) {
				return;
			}
			toDefineSortInfo = unDefinedSortInfos.get(barcode);
			toDefineSortInfo.setCarId(carId);
			toDefineSortInfo.setPlatMode(platMode);
			toDefineSortInfo.setPlatId(toPlatId);
			toDefineSortInfo.setPlcId(plcId);

			packetOnInfo.setScannedMode(toDefineSortInfo.getScannedMode());
			packetOnInfo.setScannedPlatType(toDefineSortInfo
					.getScannedPlatType());

			Timestamp packetOnTime = SortProtocolCreator.getInstance()
					.createCurrentTimeStamp();
			toDefineSortInfo.setTimestampPacketOn(packetOnTime);

			SortInfoManager.getInstance().addSortInfo(toDefineSortInfo);
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Handle Packet On Message Error -- Exception : " + ex);
		} finally {
			// Runs on every path, including early returns and exceptions, so a barcode's pending
			// record is removed once its packet-on is seen and is not handed on twice.
			if (barcode != null && unDefinedSortInfos.containsKey(barcode)) {
				unDefinedSortInfos.remove(barcode);
			}
		}
	}

	/**
	 * Creates the pending record for a scan on this plat, files it under its barcode (a repeat
	 * scan of the same barcode replaces the earlier record), then notifies SortControllerManager.
	 * It returns null for another plat, a null barcode or any exception, such as a missing JSON
	 * key. An exception from the controller call leaves the record filed even though null is
	 * returned.
	 */
	public SortInfo handleScannedCommand(Channel toPlatClient, JSONObject dataObj) {
		SortInfo unDefinedsortInfo = null;
		try {
			String toPlatId = dataObj.getString("platId");
			String barcode = dataObj.getString("barcode");
			String platMode = dataObj.getString("platMode");
			String scannedMode = dataObj.getString("scannedMode");
			String scannedPlatType = dataObj.getString("scannedPlatType");
			if (!platId.equalsIgnoreCase(toPlatId)) {
				return null;
			}
			if (barcode == null) {
				return null;
			}
			if ((toPlatClient != null) && (platClient != toPlatClient)) {
				setPlatClient(toPlatClient);
			}
			unDefinedsortInfo = SortInfoManager.getInstance().createSortInfo();
			unDefinedsortInfo.setBarcode(barcode);
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setPlatId(toPlatId);
			unDefinedsortInfo.setPlatMode(platMode);
			unDefinedsortInfo.setScannedMode(scannedMode);
			unDefinedsortInfo.setScannedPlatType(scannedPlatType);
			Timestamp scannedTime = SortProtocolCreator.getInstance()
					.createCurrentTimeStamp();
			unDefinedsortInfo.setTimestampScanned(scannedTime);
			unDefinedsortInfo.setTimeScanned(scannedTime.toString());
			// Exact, case-sensitive match with SortCommonDefines.SCANNED_PLAT_TYPE_MANUAL; only
			// manual scans must carry siteCode.
			if (scannedPlatType.equals("MANUAL")) {
				String siteCode = dataObj.getString("siteCode");
				unDefinedsortInfo.setSiteCode(siteCode);
			}
			// The record is filed before the controller is notified, so it can already be found by
			// barcode by then.
			unDefinedSortInfos.put(barcode, unDefinedsortInfo);
			SortControllerManager.getInstance().onPlatScannedMessage(unDefinedsortInfo);
		} catch (Exception ex) {
			LogUtil.LogError(logger, "Handle Scanner Message With Simple Mode Error -- Exception : " + ex);
			unDefinedsortInfo = null;
		}
		return unDefinedsortInfo;
	}

	/**
	 * Applies a video coder's result. The record waiting in BarcodeManager's video map under the
	 * barcode gets the slot whose code SlotManager's video map holds for the complement. An
	 * unknown complement or an empty sort code still answers the client, with no slot. A usable
	 * code sets the slot, stamps the worker and complement on the live record found by car id,
	 * answers the client and broadcasts a sort frame.
	 */
	public void handleVideoCodingMessage(String toProvidePlatId, String barcode, String complement, String workerNumber,
			Channel toPlatClient) {
		SortInfo toDefineSortInfo = null;
		try {
			if (!platId.equalsIgnoreCase(toProvidePlatId)) {
				return;
			}
			if (barcode == null) {
				return;
			}
			if (!BarcodeManager.getInstance().getVideoSortInfos().containsKey(barcode)) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"videoSortInfos not contain barcode " + barcode, 2));
				return;
			}
			toDefineSortInfo = (SortInfo) BarcodeManager.getInstance().getVideoSortInfos().get(barcode);
			if (toDefineSortInfo == null) {
				return;
			}
			toDefineSortInfo.getSlotsList().clear();

			if (!SlotManager.getInstance().getVideoSortInfos().containsKey(complement)) {
				sendVideoResult(toDefineSortInfo, toPlatClient);
				return;
			}
			VideoSortInfo vidoeSortInfo = (VideoSortInfo) SlotManager.getInstance().getVideoSortInfos().get(complement);
			String strSortCode = vidoeSortInfo.getSortCode();
			if ((strSortCode == null) || (strSortCode.equalsIgnoreCase(""))) {
				sendVideoResult(toDefineSortInfo, toPlatClient);
				return;
			}
			toDefineSortInfo.getSlotsList().clear();

			// The sort code must be a decimal slot number: "12" gives slot 12, while a non-numeric
			// code throws, leaving the slot list empty and the client without a reply.
			int slotID = Integer.parseInt(strSortCode);

			toDefineSortInfo.getSlotsList().add(Integer.valueOf(slotID));
			SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(toDefineSortInfo.getCarId());
			if (sortInfo != null) {
				sortInfo.setUserCode(workerNumber);
				sortInfo.setComplementCode(complement);
			}
			
			//发送格口地址返回给客户端
			sendVideoResult(toDefineSortInfo, toPlatClient);
			
			//发送格口信息给PLC
			sendVideoSortInfoMsgToPlc(toDefineSortInfo);

			BarcodeManager.getInstance().getVideoSortInfos().remove(barcode);
			// Bounds the shared video map: if it still holds more than 5000 barcodes after this
			// removal, every pending video record is dropped.
			if (BarcodeManager.getInstance().getVideoSortInfos().size() > 5000)
				BarcodeManager.getInstance().getVideoSortInfos().clear();
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"handleVideoCodingMessage Error -- Exception : " + ex, 2));
		} finally {
			// Removes the barcode from this plat's pending map on every path, including when the
			// coding was ignored.
			if (barcode != null && unDefinedSortInfos.containsKey(barcode))
				unDefinedSortInfos.remove(barcode);
		}
	}

	/**
	 * Builds one sort frame and writes it to every frame channel, so all connected PLC links
	 * receive it, not only one tied to this plat.
	 */
	private void sendVideoSortInfoMsgToPlc(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		byte[] sortResultBuffer = SortProtocolCreator.getInstance().createSortCmdWithCarID(sortInfo);
		sortInfo.getPlatId();
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel,sortResultBuffer, false);
		}
	}

	/**
	 * Joins the slots with "|" and cuts the trailing separator, so [3, 7] gives "3|7". An empty
	 * list gives factualSlot "0" and status "False". The reply is dropped without logging when the
	 * channel is null or disconnected.
	 */
	private void sendVideoResult(SortInfo sortInfo, Channel toPlatChannel) {
		try {
			String barCode = sortInfo.getBarcode();
			JSONObject responseObj = new JSONObject();
			responseObj.put("ServiceName", "SortResult");
			responseObj.put("platId", sortInfo.getPlatId());
			responseObj.put("barcode", barCode);
			String slots = "";
			if (sortInfo.getSlotsList().size() > 0) {
				for (Integer integer : sortInfo.getSlotsList()) {
					int slot = integer.intValue();
					slots = slots + String.valueOf(slot) + "|";
				}
			}
			if (!slots.equalsIgnoreCase("")) {
				responseObj.put("factualSlot", slots.substring(0, slots.length() - 1));
			} else {
				responseObj.put("factualSlot", "0");
			}
			if (sortInfo.getSlotsList().size() > 0)
				responseObj.put("status", "True");
			else {
				responseObj.put("status", "False");
			}
			Channel channel = toPlatChannel;

			if ((channel != null) && (channel.isConnected())) {
				String sendContent = responseObj.toString();
				JsonChannelManager.getInstance().commitResponse(channel, sendContent.getBytes(), false);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"sendVideoResult catch an exception : " + ex.getMessage(), 2));
		}
	}

	public void init() {
	}

	/**
	 * Clears the pending records and broadcasts a reset frame, logging any failure; resetSelf does
	 * the same but lets exceptions reach its caller.
	 */
	public void resetPlat() {
		try {
			unDefinedSortInfos.clear();
			sendResetMsgToPLC();
		} catch (Exception ex) {
			LogUtil.LogError(logger,"Reset Provide Plat Message Error -- Exception : " + ex);
		}
	}
	/**
	 * The map is cleared before the frame is built, so a non-numeric platId throws
	 * NumberFormatException to the caller after the pending records are already gone.
	 */
	public void resetSelf() {
		unDefinedSortInfos.clear();
		sendResetMsgToPLC();
	}

	public void setPlatClient(Channel providePlatClient) {
		this.platClient = providePlatClient;
	}

	public void setPlatMode(int platMode) {
		this.platMode = platMode;
	}

	public void setPlatStatus(int platStatus) {
		this.platStatus = platStatus;
	}

	public void setWorkerNo(String workerNumber) {
		this.workerNo = workerNumber;
	}

	/**
	 * Parses the plat id for the reset frame (e.g. "3" becomes 3) and writes the same frame to
	 * every frame channel.
	 */
	private void sendResetMsgToPLC() {
		int platIdValue = Integer.parseInt(platId);
		byte[] sendContent = SortProtocolCreator.getInstance().createResetPlatBuffer(platIdValue);
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel, sendContent, false);
		}
	}
}
