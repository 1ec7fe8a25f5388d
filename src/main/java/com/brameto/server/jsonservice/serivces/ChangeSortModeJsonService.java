/*
 * Handles the ChangeSortMode request. It reads SortMode from the JSON body and, for the matching
 * value, switches MachineParams to sorting or transferring mode. It replies on the same channel
 * with a JSON object holding ServiceName and Message, plus the mode on success. Empty or
 * unrecognized values get an error reply instead.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.components.MachineParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 此为切换分拣模式请求
 * 
 */
public class ChangeSortModeJsonService implements JsonService {
	public static final String NAME = "ChangeSortMode";

	private static final Logger logger = Logger
			.getLogger(ChangeSortModeJsonService.class);

	@Override
	public void handleRequest(Channel connection, Object jsonData) {
		try {
			JSONObject request = (JSONObject) jsonData;
			// A missing SortMode key throws JSONException, which is only logged, so no reply is
			// sent in that case.
			String SortMode = request.getString("SortMode");
			//判断参数是否为空
			if(StringUtil.isNull(SortMode)) {
				String Message = "参数不合法!";
				sendErrorResponse(connection,Message);
				return;
			}
			LogUtil.LogDebug(logger,"[ChangeSortModeJsonService] Recv ChangeSortMode Msg :" + 
			request.toString());
			// The mode is read from the request again inside this call.
			handleManualScanned(connection, request);		
		} catch (JSONException ex) {
			LogUtil.LogError(
							logger, "[ChangeSortModeJsonService] Json Request Service Error : " +
									"exception info : " + ex.getMessage());
		}
	}

	private void handleManualScanned(Channel channel, JSONObject request) {	
		String SortMode = request.getString("SortMode");
		// The comparison is exact and case-sensitive, so for example Sorting with a capital letter
		// falls through to the error reply.
		if(SortMode.equals("sorting")) {
			MachineParams.getInstance().setSortingSortMode();
			sendSuccessResponse(channel,SortMode);
		} else if(SortMode.equals("transferring")){
			MachineParams.getInstance().setTransferringSortMode();
			sendSuccessResponse(channel,SortMode);
		} else {
			String Message = "参数不合法!";
			sendErrorResponse(channel,Message);
		}
	}
	private void sendErrorResponse(Channel channel,String Message) {
		// getBytes uses the JVM default charset, so the byte encoding of the non-ASCII message
		// text depends on that setting.
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ServiceName", "ChangeSortMode");
		response.put("Message", Message);
		JSONObject jsonObject = new JSONObject(response);
		JsonChannelManager.getInstance().commitResponse(channel,jsonObject.toString().
							getBytes(),false);
	}
	private void sendSuccessResponse(Channel channel,String SortMode) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ServiceName", "ChangeSortMode");
		response.put("Message","success");
		// The reply includes the mode that was applied, along with the success message.
		response.put("SortMode",SortMode);
		JSONObject jsonObject = new JSONObject(response);
		LogUtil.LogDebug(logger,"[ChangeSortModeJsonService]"+response);
		JsonChannelManager.getInstance().commitResponse(channel,jsonObject.toString().
							getBytes(),false);
	}

}
