/*
 * Handles the PlatScanned request, a manual rescan of a barcode at a plat. handleRequest checks
 * that Barcode is present. handleManualScanned then builds a scan command object with fixed mode
 * fields, finds the plat by PlatId, validates the barcode with BarcodeManager, and passes the
 * command to the plat, which returns a SortInfo. Replies are JSON objects with ServiceName,
 * Barcode, SlotId and Message. Error replies carry empty Barcode and SlotId, so both kinds of
 * reply have the same keys.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.LogUtil;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.data.SortInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 此为人工补扫请求
 * 
 */
public class ScanInfoJsonService implements JsonService {
	public static final String NAME = "PlatScanned";

	private static final Logger logger = Logger
			.getLogger(ScanInfoJsonService.class);

	@Override
	public void handleRequest(Channel connection, Object jsonData) {
		try {
			JSONObject request = (JSONObject) jsonData;
			String type = request.getString("Barcode");
			//判断参数是否为空
			if(StringUtil.isNull(type)) {
				return;
			}
			LogUtil.LogDebug(logger,"[PlatScanned] Recv Scanned Msg :" +request.toString());
			handleManualScanned(connection, request);		
		} catch (JSONException ex) {
			LogUtil.LogError(
							logger, "[PlatScanned] Scanned Json Request Service Error : " +
									"exception info : " + ex.getMessage());
		}
	}

	private void handleManualScanned(Channel channel, JSONObject request) {
		// A missing PlatId throws JSONException out to handleRequest, which logs it and sends no
		// reply.
		String platId = request.getString("PlatId");
		String barcode = request.getString("Barcode");

		JSONObject scannedObj = new JSONObject();
		scannedObj.put("platId", platId);
		// The mode fields are fixed values, so every manual scan reaches the plat in the same
		// form.
		scannedObj.put("platMode", "3");
		scannedObj.put("barcode", barcode);
		scannedObj.put("plcId","PlatScanned");
		scannedObj.put("scannedMode", "PLC");
		scannedObj.put("scannedPlatType", "AUTO");
		PlatInstance plat = PlatManager.getInstance().getPlatById(platId);
		// For an unknown plat, the error reply's Message field holds the platId itself.
		if (plat == null) {		
			sendErrorResponse(channel,platId);
			return;
		}
		// Barcode validation runs only after the plat is found, so an unknown plat is reported
		// before an invalid barcode.
		if(!BarcodeManager.getInstance().checkBarcodeValid(barcode)) {
			String Message = "条码不符合校验规则!";
			sendErrorResponse(channel,Message);
			return;
		}
		SortInfo sortInfo = plat.handleScannedCommand(channel, scannedObj);	
		sendSuccessResponse(channel,sortInfo);
	}
	private void sendErrorResponse(Channel channel,String Message) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ServiceName", "PlatScanned");
		response.put("Barcode", "");
		response.put("SlotId", "");
		response.put("Message", Message);
		JSONObject jsonObject = new JSONObject(response);
		JsonChannelManager.getInstance().commitResponse(channel,jsonObject.toString().
							getBytes(),false);
	}
	private void sendSuccessResponse(Channel channel,SortInfo sortInfo) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ServiceName", "PlatScanned");
		response.put("Barcode", sortInfo.getBarcode());
		// The slot list is sent as a single string produced by its toString.
		response.put("SlotId", sortInfo.getSlotsList().toString());
		response.put("Message","success");
		JSONObject jsonObject = new JSONObject(response);
		LogUtil.LogDebug(logger,"[ScanInfoJsonService]"+response);
		JsonChannelManager.getInstance().commitResponse(channel,jsonObject.toString().
							getBytes(),false);
	}

}
