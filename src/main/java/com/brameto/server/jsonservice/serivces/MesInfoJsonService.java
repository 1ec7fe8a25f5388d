/*
 * Handles an MES message that asks for a manual scan. It finds the plat named by platId, checks
 * that the plat is in mode 3 and hands it a scan request built from the message. The plat's result
 * goes back to the requesting channel as a ToMes message whose chuteCodes field lists the slot
 * ids. Unknown plats and plats in any other mode get ToMes error replies instead.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.jsonservice.JsonServiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mes报文服务
 */
public class MesInfoJsonService implements JsonService {
	/**
	 * json格式发送平台服务名称
	 */
	public static final String NAME = "MesInfo";
	
	/**
	 * 推送MesInfoJsonService -- 日志
	 */
	private static final Logger logger = Logger
			.getLogger(MesInfoJsonService.class);
	
	@Override
	public void handleRequest(Channel connection, Object jsonData) {
		try {
			JSONObject request = (JSONObject)jsonData;
			// "type" must be present and pass StringUtil.isNull, but its value does not choose a
			// path: every accepted message goes to handleManualScanned.
			String type = request.getString("type");
			
			if(StringUtil.isNull(type)) {
				return;
			}
			
			handleManualScanned(connection, request);
		}catch (JSONException ex) {
			LogUtil.LogError(logger, "MES Scanned Json Request Service Error : exception info : " + ex.getMessage());
		}
	}
	
	/**
	 * Joins the slot ids with commas and no trailing comma: [4, 12, 7] gives "4,12,7", a single
	 * slot 5 gives "5" and an empty list gives "".
	 */
	private String createSlotsContent(SortInfo sortInfo) {
		String slotsContent = "";
		List<Integer> slots = sortInfo.getSlotsList();

		int slotSize = slots.size();
		for(int i = 0; i < slotSize; ++i) {
			String slotId = String.valueOf(slots.get(i));
			if(i != slotSize - 1) {
				slotsContent += (slotId + ",");
			}else {
				slotsContent += slotId;
			}
		}
		return slotsContent;
	}
	
	//处理手动补码逻辑
	private void handleManualScanned(Channel channel, JSONObject request) {
		String platId = request.getString("platId");
		String barcode = request.getString("barcode");
		String siteCode = request.getString("siteCode");

		// Marks the scan with fixed values: platMode is the string "3", plcId is "MES-SCANNED",
		// scannedMode is "MES" and scannedPlatType is "MANUAL".
		JSONObject scannedObj = new JSONObject();
		scannedObj.put("platId", platId);
		scannedObj.put("platMode", "3");
		scannedObj.put("barcode", barcode);
		scannedObj.put("siteCode", siteCode);
		scannedObj.put("plcId", "MES-SCANNED");
		scannedObj.put("scannedMode", "MES");
		scannedObj.put("scannedPlatType","MANUAL");
		
		PlatInstance plat = PlatManager.getInstance().getPlatById(platId);
		if(plat == null) {
			sendErrorPlatIdResponse(channel, platId);
			return;
		}
		// 3: 手动模式
		if(plat.getPlatMode() != 3){
			sendPlatModeErrorResponse(channel, platId);
			return;
		}
		SortInfo sortInfo = plat.handleScannedCommand(channel, scannedObj);
		
		String slotsContent = "";
		// Error code 2 from the plat replaces the slot list with a fixed message; any other code
		// is reported with the joined slot ids.
		if(sortInfo.getErrorCodeSVR() == 2) {
			slotsContent = "无分拣方案";
			
		}else {
			slotsContent = createSlotsContent(sortInfo);
		}
		sendSuccessResponse(channel, platId, slotsContent);

	}
	
	private void sendErrorPlatIdResponse(Channel channel, String platId) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(JsonServiceManager.JSON_SERVICE_NAME, "ToMes");
		response.put("type", "noPlat");
		response.put("message", "未发现此供件台：" + platId);
		JSONObject jsonObject = new JSONObject(response);
		JsonChannelManager.getInstance().commitResponse(channel, jsonObject.toString().getBytes(), false);
	}
	
	private void sendPlatModeErrorResponse(Channel channel, String platId) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(JsonServiceManager.JSON_SERVICE_NAME, "ToMes");
		response.put("type", "platModeAuto");
		response.put("message", "供件台自动模式：" + platId);
		JSONObject jsonObject = new JSONObject(response);
		JsonChannelManager.getInstance().commitResponse(channel, jsonObject.toString().getBytes(), false);
	}

	private void sendSuccessResponse(Channel channel, String platId, String slots) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(JsonServiceManager.JSON_SERVICE_NAME, "ToMes");
		response.put("type", "success");
		response.put("chuteCodes", slots);
		response.put("message", "MES补码成功：" + platId);
		JSONObject jsonObject = new JSONObject(response);
		JsonChannelManager.getInstance().commitResponse(channel, jsonObject.toString().getBytes(), false);
	}
}
