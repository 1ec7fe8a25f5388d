/*
 * Handles an OrderInfo JSON request. It acknowledges the request and turns each entry of the Lpns
 * array into an OrderInfo stamped with the request's WaveID and TaskID. Entries whose
 * TaskID-Lpn-SkuBarcode key is already known are dropped, and the remaining list goes to the order
 * restore task's queue. The shared key map in OrderManager records each new key with the request's
 * receipt time, cut to whole seconds. sendTimeToPlc builds a fixed-size time frame and writes it
 * to every frame channel.
 */
package com.brameto.server.delimterdecoder.services;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;
import com.brameto.server.components.CommonDefines;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.OrderInfo;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRecJsonService implements JsonService {

	public static final String NAME = "OrderInfo";

	/**
	 * Total byte length of the frame that sendTimeToPlc builds.
	 */
	private static final int CHECK_TIME_BUFFER_SIZE = 14;

	private static final Logger logger = Logger.getLogger(OrderRecJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			// The acknowledgement comes before the service-name check, so a request for another
			// service is still acknowledged and then ignored.
			OrderManager.getInstance().responseAck(channel);
			JSONObject request = (JSONObject) content;

			String name = request.getString("ServiceName");
			if(null == name || !name.equals(NAME)){
				return ;
			}
			
			String waveID = request.getString("WaveID");
			String TaskID = request.getString("TaskID");
			List<OrderInfo> orderLists = new LinkedList<OrderInfo>();
			JSONArray lpns = request.getJSONArray("Lpns");
			if (lpns.length() > 0) {
				// 处理时间
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
				Date dnow = new Date();   // 获取当前时间

				dnow.setTime(dnow.getTime());
				// Formatting to seconds and parsing the text back drops the milliseconds, so every
				// key from this request gets the same whole-second time.
				String strCruTime = df.format(dnow);
				Timestamp curTime = Timestamp.valueOf(strCruTime);
				List<String> newKeys = new LinkedList<String>();
				for (int i = 0; i < lpns.length(); i++) {
					JSONObject jObject = lpns.getJSONObject(i);
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setLpn(jObject.getString("Lpn"));
					orderInfo.setSkuID(jObject.getString("Sku"));
					orderInfo.setSkuBarcode(jObject.getString("SkuBrcd"));
					orderInfo.setSkuQty(jObject.getInt("SkuQty"));
					orderInfo.setLpnQty(jObject.getInt("LpnQty"));
					// LockMode is optional and defaults to "N"; every other field of the entry is
					// required, and a missing one throws JSONException, which abandons the whole
					// request.
					String lockMode = "N";
					if(jObject.has("LockMode")) {
						lockMode = jObject.getString("LockMode");
					}
					orderInfo.setLockMode(lockMode) ;
					double lpnWeight = jObject.getDouble("LpnWeight");
					// Orders arriving here are always marked as not cancelled, with the value 0.
					int isCanelOrder = 0;
					orderInfo.setIsCancelOrder(isCanelOrder);
					orderInfo.setLpnWeight(lpnWeight);
					orderInfo.setWaveID(waveID);
					orderInfo.setTaskID(TaskID);
					
					// TaskID-Lpn-sku 作为键存储在缓存中, 已存在的不重复加入
					String key = TaskID + "-"+orderInfo.getLpn()+"-"+orderInfo.getSkuBarcode();
					// Only the first entry for a TaskID-Lpn-SkuBarcode key is kept, across
					// requests too, since the map is shared. Example: task "T1", Lpn "L9", barcode
					// "B2" gives key "T1-L9-B2". Keys are marked only after every entry has been
					// read, so a request that throws leaves no key marked.
					if(!OrderManager.getInstance().getTaskLpnSkuMap().containsKey(key) && !newKeys.contains(key)) {
						orderLists.add(orderInfo);
						newKeys.add(key);
					}
				}
				for (String newKey : newKeys) {
					OrderManager.getInstance().getTaskLpnSkuMap().put(newKey, curTime);
				}
			}

			// The list is offered even when it is empty, including when Lpns had no entries; a
			// JSONException before this line means nothing from the request is queued.
			ServerManager.getInstance().getOrderRestoreTask().offerOrderListToQueue(orderLists);

		} catch (JSONException ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"order rec Service Error : exception info : " + ex.getMessage(), 2));	
		}
	}

	/**
	 * Writes REPLY_HEADER, command byte 0x11, the system-time bytes from SorterProtocolCreator,
	 * serial byte 0x01 and REPLY_ENDER, in that order, with i tracking the next free offset. The
	 * parts must total CHECK_TIME_BUFFER_SIZE; if they exceed it, arraycopy throws and the catch
	 * logs it, and if they fall short the tail stays zero.
	 */
	private void sendTimeToPlc() {
		try {
			byte repBuffer[] = new byte[CHECK_TIME_BUFFER_SIZE];
			int i = 0 ;
			// header
			byte[] header = CommonDefines.REPLY_HEADER;
			System.arraycopy(header, 0, repBuffer, i, header.length);
			i += header.length;

			byte cmdType[] = new byte[] { 0x11 };
			System.arraycopy(cmdType, 0, repBuffer, i, cmdType.length);
			i += cmdType.length;
			byte[] timeBuffer = SorterProtocolCreator.getInstance()
					.createSystemTimeToBuffer();
			System.arraycopy(timeBuffer, 0, repBuffer, i, timeBuffer.length);
			i += timeBuffer.length;

			byte[] serialByte = { 0x01 };
			System.arraycopy(serialByte, 0, repBuffer, i, serialByte.length);
			i += serialByte.length;
			// ender
			byte[] replayEnder = CommonDefines.REPLY_ENDER;
			System.arraycopy(replayEnder, 0, repBuffer, i, replayEnder.length);
			i += replayEnder.length;
			
			// The same buffer object is sent to every channel that FrameChannelManager lists, each
			// time with the flag false.
			Channel[] channels = FrameChannelManager.getInstance().getChannelList();
			for(Channel channel : channels) {
				FrameChannelManager.getInstance().commitResponse(channel, repBuffer, false);
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"EchoTime Decode Catch Exception : " + ex.getMessage(), 2));
		}
	}
	
}
