/*
 * Handles a RejectGoods JSON request. It acknowledges and logs the whole request, then turns each
 * entry of the Skus array into a ReturnPackageInfo tagged with the request's BatchNumber and
 * passes the list to the return restore task's queue.
 */
package com.brameto.server.delimterdecoder.services;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.data.ReturnPackageInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnRecJsonService implements JsonService {

	public static final String NAME = "RejectGoods";

	private static final int CHECK_TIME_BUFFER_SIZE = 14;

	private static final Logger logger = Logger.getLogger(ReturnRecJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			// The acknowledgement and the log line both come before the service-name check, so
			// requests for other services are also acknowledged and logged.
			OrderManager.getInstance().responseAck(channel);
			JSONObject request = (JSONObject) content;
	
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"get return info : "+request.toString(), 1));	
			
			
			String name = request.getString("ServiceName");
			if(null == name || !name.equals(NAME)){
				return ;
			}
			String BatchNumber = request.getString("BatchNumber");
			List<ReturnPackageInfo> returnList = new LinkedList<ReturnPackageInfo>();
			JSONArray sku = request.getJSONArray("Skus");
			if (sku.length() > 0) {
				for (int i = 0; i < sku.length(); i++) {
					JSONObject jObject = sku.getJSONObject(i);
					ReturnPackageInfo returnPackageInfo = new ReturnPackageInfo();
					// The entry's Sku field becomes the skuBarcode; Sku, SkuNum, ItemName and
					// LogicSlot are all required, and a missing one throws JSONException, which
					// drops the whole batch.
					returnPackageInfo.setSkuBarcode(jObject.getString("Sku"));
					returnPackageInfo.setSkuNumber(jObject.getInt("SkuNum"));
					returnPackageInfo.setItemName(jObject.getString("ItemName"));
					returnPackageInfo.setLogicSlot(jObject.getString("LogicSlot"));
					returnPackageInfo.setBatchCode(BatchNumber);
					returnList.add(returnPackageInfo);
				}
			}

			// An empty Skus array offers nothing to the queue.
			if(returnList.size() > 0)
				ServerManager.getInstance().getReturnRestoreTask().offerReturnListToQueue(returnList);

		} catch (JSONException ex) {
			// A JSONException anywhere above leaves the queue untouched, since the offer is the
			// last step.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"return rec Service Error : exception info : " , 2));	
		}
	}
	
}
