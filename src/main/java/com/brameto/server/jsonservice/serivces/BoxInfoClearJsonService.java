/*
 * Clears the box information held for every slot, then asks SlotManager to allocate box
 * information for all slots again. It replies to the requesting channel with ServiceName
 * BoxInfoClear and a status of "true" or "false", and only after replying refreshes
 * SortProtocolCreator's current timestamp.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.jsonservice.JsonServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清空所有料箱服务
 *
 */
public class BoxInfoClearJsonService implements JsonService {
	/**
	 * json格式发送平台服务名称
	 */
	public static final String NAME = "BoxInfoClear";
	
	/**
	 * 推送BoxInfoClearJsonService -- 日志
	 */
	private static final Logger logger = Logger
			.getLogger(BoxInfoClearJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject)content;
			// The "user" key is required: if it is missing, getString throws JSONException, the
			// catch logs it, and no slot is reset and no reply is sent.
			String userName = request.getString("user");
			
			SlotInfo slotInfos[] = SlotManager.getInstance().getSlotInfoList();
			for (SlotInfo info : slotInfos) {
				info.resetBoxInfo();
			}
			
			// Runs only after resetBoxInfo has been called on every slot; the outcome is sent as
			// the strings "true" or "false", not as a JSON boolean.
			Boolean res = SlotManager.getInstance().doAllocAllBoxInfo();
			// 发送回复给Client
			Map<String, Object> response = new HashMap<String, Object>();
			response.put(JsonServiceManager.JSON_SERVICE_NAME, NAME);
			if (res) {
				response.put("status", "true");
			}else {
				response.put("status", "false");
			}
			JSONObject responseObj = new JSONObject(response);

			JsonChannelManager.getInstance().commitResponse(channel, responseObj.toString().getBytes(), false);
			
			//对numBox和maxBox更改表示一次空闲料箱清空
			SortProtocolCreator.getInstance().createCurrentTimeStamp();
			
			LogUtil.LogDebug(logger, "BoxInfoClear Json Service request result : " + res + " user=" + userName);
		}catch (JSONException ex) {
			LogUtil.LogError(logger, "Dummy Json Service Error : exception info : ");
		}
	}
	
	private void sendPrivateKeyErrorToClient(){}
	
	private void sendSuccessInfoToClient(Boolean res) {}
}
