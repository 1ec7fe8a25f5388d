/*
 * Receives a batch of order lines from a client and queues them for processing; no reply is
 * written to the channel. The request must carry ServiceName "OrderInfo", WaveID, TaskID and an
 * "Lpns" array. Each array element becomes an OrderInfo stamped with the shared wave and task IDs.
 * The whole list is then offered in one call to the order restore task held by ServerManager.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;
import com.brameto.server.components.data.OrderInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端服务处理：接收订单信息并放入订单处理队列
 */
public class OrderInfoJsonService implements JsonService {

    public static final String NAME = "OrderInfo";

    private static final Logger logger = Logger.getLogger(OrderInfoJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            JSONObject request = (JSONObject) content;
            // The full request is logged at level 1 before validation, so requests that are later
            // dropped still appear in the log.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "get order info : " + request.toString(), 1));
            String name = request.getString("ServiceName");
            // A request routed here with a different ServiceName is dropped without any reply.
            if (name == null || !name.equals(OrderInfoJsonService.NAME)) {
                return;
            }
            String waveID = request.getString("WaveID");
            String TaskID = request.getString("TaskID");
            // The list is built in full before it is queued, so a JSONException on any element
            // (for example a missing "Sku" or a non-numeric "SkuQty") aborts the batch and nothing
            // from it is queued.
            List<OrderInfo> orderLists = new LinkedList<OrderInfo>();
            JSONArray lpns = request.getJSONArray("Lpns");
            // For an empty array the loop is skipped and an empty list is still offered to the
            // queue.
            if (lpns.length() > 0) {
                for (int i = 0; i < lpns.length(); i++) {
                    JSONObject jObject = lpns.getJSONObject(i);
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setLpn(jObject.getString("Lpn"));
                    orderInfo.setSkuID(jObject.getString("Sku"));
                    orderInfo.setSkuBarcode(jObject.getString("SkuBrcd"));
                    orderInfo.setSkuQty(jObject.getInt("SkuQty"));
                    orderInfo.setLpnQty(jObject.getInt("LpnQty"));
                    double lpnWeight = jObject.getDouble("LpnWeight");
                    // IsOrderCancel is optional and defaults to 0; every other per-item field is
                    // required.
                    int isCanelOrder = 0;
                    if (jObject.has(("IsOrderCancel"))) {
                        isCanelOrder = jObject.getInt("IsOrderCancel");
                    }
                    orderInfo.setIsCancelOrder(isCanelOrder);
                    orderInfo.setLpnWeight(lpnWeight);
                    orderInfo.setWayDirection(jObject.getInt("WayDirection"));
                    orderInfo.setWaveID(waveID);
                    orderInfo.setTaskID(TaskID);
                    orderLists.add(orderInfo);
                }
            }
            ServerManager.getInstance().getOrderRestoreTask().offerOrderListToQueue(orderLists);
        } catch (JSONException ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "OrderInfoJsonService  Error : exception info : ", 2));
        }
    }
}
