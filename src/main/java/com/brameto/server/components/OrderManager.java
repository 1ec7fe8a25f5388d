package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.DeleteData;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.UploadInfo;
import com.brameto.server.netclient.DefaultClientManager;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * Singleton for the Luolai order flow. It keeps the in-memory maps of recently matched LPN/SKU
 * pairs and received orders, the stale-data list and the last packet-off time, and it sends the
 * slot lights to the PLC, the finished LPNs to the WMS and the acknowledgements of WMS messages.
 */
public class OrderManager {

	private static final Logger logger = Logger.getLogger(OrderManager.class);

	private static class OrderManagerHolder {
		/**
		 * Created on the first getInstance call. Class initialization makes that thread safe
		 * without locking.
		 */
		private static final OrderManager INSTANCE = new OrderManager();
	}

	public static OrderManager getInstance() {
		return OrderManagerHolder.INSTANCE;
	}

	/**
	 * Keyed by lpn + "-" + sku barcode; the LpnInfo holds the time the SKU was matched at scan.
	 */
	private final ConcurrentHashMap<String, LpnInfo> skuLpnScanMap = new ConcurrentHashMap<String, LpnInfo>();

	/**
	 * Keyed by lpn + "-" + sku barcode; the LpnInfo holds the time the SKU was matched on move-on.
	 */
	private final ConcurrentHashMap<String, LpnInfo> skuLpnMoveOnMap = new ConcurrentHashMap<String, LpnInfo>();

	/**
	 * Keyed by lpn + "-" + sku barcode; the LpnInfo holds the time the SKU was matched on packet-on.
	 */
	private final ConcurrentHashMap<String, LpnInfo> packOnSkuLpnMap = new ConcurrentHashMap<String, LpnInfo>();

	/**
	 * SKU barcode to the units still left of a deleted order.
	 */
	private final ConcurrentHashMap<String, Integer> skuDelCount = new ConcurrentHashMap<String, Integer>();

	/**
	 * Keyed by task + "-" + lpn + "-" + sku barcode; the time the order line was received.
	 */
	private final ConcurrentHashMap<String, Timestamp> taskLpnSkuMap = new ConcurrentHashMap<String, Timestamp>();

	/**
	 * Tables whose old rows are deleted, with the days to keep.
	 */
	private final List<DeleteData> delDataList = new LinkedList<DeleteData>();

	/**
	 * Time of the last packet-off; null until the first one.
	 */
	private volatile Timestamp timestamp;

	private OrderManager() {
	}

	/**
	 * These getters return the live maps, so callers change the shared state directly.
	 */
	public ConcurrentHashMap<String, LpnInfo> getSkuLpnScanMap() {
		return skuLpnScanMap;
	}

	public ConcurrentHashMap<String, LpnInfo> getSkuLpnMoveOnMap() {
		return skuLpnMoveOnMap;
	}

	public ConcurrentHashMap<String, LpnInfo> getPackOnSkuLpnMap() {
		return packOnSkuLpnMap;
	}

	public ConcurrentHashMap<String, Integer> getSkuDelCount() {
		return skuDelCount;
	}

	public ConcurrentHashMap<String, Timestamp> getTaskLpnSkuMap() {
		return taskLpnSkuMap;
	}

	/**
	 * Returns the live LinkedList, which, unlike the maps, has no thread safety of its own.
	 */
	public List<DeleteData> getDelDataList() {
		return delDataList;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * The field is volatile, so a time set here is seen at once by readers on other threads.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Sends the slot's light state to every PLC channel. Errors are not caught here, so they reach
	 * the caller.
	 */
	public void senSlotLightoPlc(SlotInfo slotInfo) {
		// One buffer is built, and the same bytes go to every channel. With no channels, nothing
		// is sent.
		byte[] lightBuffer = SorterProtocolCreator.getInstance().createSlotLightBuffer(slotInfo);
		Channel[] channels = FrameChannelManager.getInstance().getChannelList();
		for (Channel channel : channels) {
			FrameChannelManager.getInstance().commitResponse(channel, lightBuffer, false);
		}
	}

	/**
	 * Deletes the order rows of the slot's LPN, so no further SKU of it is matched.
	 */
	public void removeLpn(SlotInfo slotInfo) {
		ICommand command = CommandCreator.getInstance().createCommand("RemoveOrderLpn", slotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"removeLpn failed lpn=" + slotInfo.getLpn(), 2));
		}
	}

	/**
	 * Finishes the slot's LPN: reports it to the WMS, marks it done in tt_lpn_slot and deletes its
	 * remaining order rows unless that was already done when the LPN became complete.
	 */
	public void handleLpnFinish(SlotInfo slotInfo) {
		// The order is: report to the WMS, then mark the LPN done, then delete the rows. A failed
		// status update is only logged, and the later steps still run.
		sendOrderFinishToWms(slotInfo);

		ICommand command = CommandCreator.getInstance().createCommand("UpdateLpnStatus", slotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"UpdateLpnStatus failed lpn=" + slotInfo.getLpn(), 2));
		}

		if (!slotInfo.isDeleteOrder()) {
			removeLpn(slotInfo);
		}
		// Reset on every finish, so the next call on this SlotInfo removes the order rows unless
		// the flag is set again.
		slotInfo.setDeleteOrder(false);
	}

	/**
	 * Sends the finished-LPN message to the upload client and records it in tt_lpn_upload, with
	 * upload status 1 when the client was connected and 0 otherwise, so DataUploadTask can send it
	 * again.
	 */
	public void sendOrderFinishToWms(SlotInfo slotInfo) {
		String content = SorterProtocolCreator.getInstance().createOrderFinishMsg(slotInfo);
		// getBytes uses the platform default charset, as responseAck does too.
		DefaultClientManager.getInstance().sendUploadMsgToStoClient(content.getBytes());
		// The status is read after the send, so 1 means the client was connected then, not that
		// the message was received.
		boolean isSent = DefaultClientManager.getInstance().getClientStatus() == 1;

		UploadInfo uploadInfo = new UploadInfo();
		uploadInfo.setLpn(slotInfo.getLpn());
		uploadInfo.setContent(content);
		uploadInfo.setUploadStatus(isSent ? 1 : 0);
		ICommand command = CommandCreator.getInstance().createCommand("AddLpnUploadStatus", uploadInfo);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	/**
	 * Acknowledges a WMS message on the channel it came from, as a '#'-terminated JSON message.
	 */
	public void responseAck(Channel channel) {
		JSONObject ackObj = new JSONObject();
		ackObj.put("ServiceName", "Ack");
		// E.g. {"ServiceName":"Ack"}#
		String ack = ackObj.toString() + "#";
		FrameChannelManager.getInstance().commitResponse(channel, ack.getBytes(), false);
	}
}
