/*
 * Answers a "BarcodeQuery" JSON request. It wraps the barcode and the whole request in a new
 * SortInfo and hands it to SortControllerManager. It then replies on the same channel with an
 * "AckBarcodeQuery" object built from the SortInfo as that call left it. A request with any other
 * ServiceName gets no reply, and a JSON error is logged at level 2 without a reply.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONException;
import org.json.JSONObject;

public class StoBarcodeQueryJsonService implements JsonService {
	public static final String NAME = "BarcodeQuery";
	private static final Logger logger = Logger
			.getLogger(StoBarcodeQueryJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {

		try {

			JSONObject request = (JSONObject) content;
			// org.json getString throws JSONException for a missing key, so the null checks here
			// do not catch absent fields; those go to the catch block.
			String strName = request.getString("ServiceName");
			if (strName == null) {
				return;
			}
			if (!strName.equals("BarcodeQuery")) {
				return;
			}
			String barcode = request.getString("barcode");
			if (barcode == null) {
				return;
			}
			SortInfo unDefinedsortInfo = SortInfoManager.getInstance()
					.createSortInfo();
			unDefinedsortInfo.setBarcode(barcode);
			// The barcode is set as the primary value and also added to the barcode list.
			unDefinedsortInfo.getBarcodeList().add(barcode);
			unDefinedsortInfo.setDataObj(request);

			// The reply is built after this call, so the slots, dropped error code, dropped slot
			// and mode it reports are whatever onBarcodeQueryMessage set.
			SortControllerManager.getInstance().onBarcodeQueryMessage(
					unDefinedsortInfo);

			String strRespone = createQueryResponse(unDefinedsortInfo);
			JsonChannelManager.getInstance().commitResponse(channel,
					strRespone.getBytes(), false);
		} catch (JSONException ex) {
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"barcode query Json Service Error : "
									+ "exception info : ",
							2));
		}
	}

	/**
	 * Slots are joined with "|" and the trailing bar is cut, so [3, 17] gives "3|" then "3|17|"
	 * and finally "3|17"; an empty list gives "0".
	 */
	private String createQueryResponse(SortInfo sortInfo) {
		JSONObject sortInfoObj = new JSONObject();
		sortInfoObj.put("ServiceName", "AckBarcodeQuery");
		String slots = "";
		// Any exception while filling the fields is swallowed, so the reply keeps only the fields
		// added up to that point; ServiceName is always present.
		try {

			if (sortInfo.getSlotsList().size() > 0) {
				for (int slot : sortInfo.getSlotsList()) {
					slots = slots + String.valueOf(slot) + "|";
				}
			}
			if (!(slots.equalsIgnoreCase(""))) {
				sortInfoObj.put("factualSlot",
						slots.substring(0, slots.length() - 1));

			} else {
				sortInfoObj.put("factualSlot", "0");
			}
			sortInfoObj.put("errorCode", sortInfo.getDroppedErrorCode());
			sortInfoObj.put("droppedSlot", sortInfo.getDroppedSlotId());

			// The model is reported as "sto-" followed by the mode's toString.
			sortInfoObj.put("sortModel", "sto-"
					+ sortInfo.getSortInfoMode().toString());
			sortInfoObj.put("dataObect", sortInfo.getDataObj());
		} catch (Exception e) {
		}
		return sortInfoObj.toString();
	}

}
