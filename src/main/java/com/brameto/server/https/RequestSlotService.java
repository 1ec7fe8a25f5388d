/*
 * HTTP service that looks up a slot for a barcode by forwarding it to another server. It builds a
 * JSON POST from the request parameter and the configured host, port and machine code, sends it
 * through the shared WebRequestManager client, and renders a response map whose data field holds
 * either the remote body as a string or the exception message.
 */
package com.brameto.server.https;

import com.brameto.common.common.httpserver.httpservice.BaseHttpService;
import com.brameto.common.common.httpserver.httpservice.IHttpRequest;
import com.brameto.server.ServerParam;
import com.brameto.server.common.WebRequestManager;
import com.brameto.server.wcsclient.services.utils.ResponseUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.json.JSONObject;

public class RequestSlotService extends BaseHttpService {
    public static final String NAME = "request";

    // Forwards the barcode to the configured server and returns its raw response as "data".
    @IHttpRequest(Url = "get_slot", Method = "POST")
    public void GetSlot(Channel channel, Map<String, Object> requestParam, HttpRequest request) {
        // The barcode is sent as given, including a null or empty value.
        String barcode = getStringByParam(requestParam, "barcode");
        String urlPostFix = "/services/smartDistribution/getWaybillChute";
        String url = "http://" + ServerParam.SERVER_HOST + ":" + ServerParam.SERVER_PORT + urlPostFix;

        HttpPost postRequest = new HttpPost(url);

        JSONObject requestObj = new JSONObject();
        List<String> barcodeList = new ArrayList<String>();
        barcodeList.add(barcode);
        // The remote side expects a list, so the single barcode is sent as a one-element JSON
        // array, for example {"barCode":["A1"],"machineCode":...}.
        requestObj.put(("barCode"), barcodeList);
        requestObj.put("machineCode", ServerParam.MACHINE_CODE);

        String requestContent = requestObj.toString();

        StringEntity contentEntity = new StringEntity(requestContent, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        Map<String, Object> result;
        // try-with-resources closes the response, returning its connection to the pool even when
        // reading the body throws.
        try (CloseableHttpResponse response = WebRequestManager.getInstance().doHttpServiceByPost(postRequest)) {
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            String responseContent = new String(contentBuffer, StandardCharsets.UTF_8);

            // Success here depends only on reading a body; the HTTP status code is not checked,
            // and the body is passed on unparsed.
            result = ResponseUtil.CreateResponseMap(true, "请求成功");
            result.put("data", responseContent);
        } catch (Exception ex) {
            // Connection failures, timeouts and read errors all land here, with the exception
            // message as data.
            result = ResponseUtil.CreateResponseMap(false, "请求失败");
            result.put("data", ex.getMessage());
        }

        renderJson(channel, result, request);
    }
}
