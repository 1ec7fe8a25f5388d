/*
 * Asks the remote server which chutes a scanned parcel should go to and writes the answer into the
 * SortInfo given to the constructor. It posts the parcel's waybill number and scan time to
 * /iot/query-chute. createQuerySlotMsg builds the body from the identity in STOCommonParams, from
 * sortInfo and from the current sort type held by SortControllerManager. run posts it through
 * WebCommandExecutor, appends each returned chute to sortInfo's slot list and stores the reply's
 * type as the server error code. The reply's "success" flag sets the return value, and
 * IOExceptions are logged with the request body and return false.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSortPlanCmd implements ICommand {

    public static final String NAME = "WebSortPlanCmd";

    private static final Logger logger = Logger.getLogger(WebSortPlanCmd.class);

    private final SortInfo sortInfo;

    public WebSortPlanCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "WebSortPlanCmd";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        String urlPostFix = "/iot/query-chute";
        String serverHost = STOCommonParams.getInstance().getRemoteStoServer();
        String serverPort = STOCommonParams.getInstance().getRemotePort();
        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        HttpPost postRequest = new HttpPost(url);

        // sortInfo must not be null: both the request body and the reply handling depend on it.
        String content = createQuerySlotMsg();
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        CloseableHttpResponse response = null;
        String strResSlots = "";
        int resType = 0;
        try {
            // CHECKSTYLE:OFF
            String begin = "";
            String end = "";
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long between = 0;
            Date now = new Date();
            begin = dfs.format(System.currentTimeMillis());
            // As in the shift command, the parsed timestamps give the elapsed milliseconds, and a
            // round trip above 200 ms is logged as slow.
            Date begins = dfs.parse(begin);
            // Request CHUTE
            LogUtil.LogDebug(logger, "[WebSortPlanCmd] Query Content:" + content);
            response = WebCommandExecutor.getInstance()
                .doHttpServiceByPost(postRequest);
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            content = new String(contentBuffer, "UTF-8");
            LogUtil.LogDebug(logger, "[WebSortPlanCmd] response Content:" + content);

            end = dfs.format(System.currentTimeMillis());
            Date ends = dfs.parse(end);
            between = (ends.getTime() - begins.getTime());
            if (between > 200) {
                LogUtil.LogDebug(logger, "[WebSortPlanCmd] cost too much time:" + between);
            }

            JSONObject responseObj = new JSONObject(content);
            // "success" is read before data, and getJSONObject throws when data is absent. Even a
            // failure reply must therefore include a data object, or run ends with an uncaught
            // JSONException.
            boolean respCode = responseObj.getBoolean("success");
            JSONObject dataObj = responseObj.getJSONObject("data");
            if (dataObj.has("chuteCode")) {
                JSONArray slots = dataObj.getJSONArray("chuteCode");
                if (slots != null && slots.length() > 0) {
                    for (int i = 0; i < slots.length(); i++) {
                        strResSlots += slots.getInt(i) + ",";
                        // Chutes are appended rather than replacing the list, so slots already
                        // present stay ahead of them; a reply of [12, 5] adds 12 and then 5.
                        sortInfo.getSlotsList().add(slots.getInt(i));
                    }
                }
            }

            if (dataObj.has("type")) {
                resType = dataObj.getInt("type");
                sortInfo.setServerErrorCode(resType);
                // A type of 3 or more marks the parcel for interception: the intercept flag
                // becomes 1 and the rookie server error is set to 3 whatever the exact type. Types
                // below 3 only set the server error code.
                if (resType >= 3) {
                    sortInfo.setInterceptFlag(1);
                    sortInfo.setRookieServerError(3);

                }
            }
            // The return value depends only on "success", so chutes and type from a failure reply
            // have already been written into sortInfo.
            if (!respCode) {
                printRequestSlotFailed(responseObj);
                ret = false;

            } else {
                printRequestSlotSuccess(responseObj);
                ret = true;
            }
            //DEBUG
            LogUtil.LogDebug(logger, "barcode=" + sortInfo.getBarcode() + " slots=" + strResSlots + " type=" + resType);

        } catch (IOException ex) {
            LogUtil.LogError(logger, "[WebSortPlanCmd] Catch IO Exception: " +
                "Request Content:[" + content +
                "] Exception Message:" + ex.getMessage());
            ret = false;
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ex1) {
                    LogUtil.LogError(logger, "[WebSortPlanCmd] Catch an exception when close a http response :"
                        + ex1.getMessage());
                }
            }
            // CHECKSTYLE:ON
        }
        return ret;
    }

    private void printRequestSlotFailed(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[upload sortplan info Failed!] :");
            // getString throws when errorCode or errorMsg is missing or not a string. The catch
            // below then logs that exception instead of the codes.
            String respCode = responseObj.getString("errorCode");
            String resMessage = responseObj.getString("errorMsg");

            if (respCode == null) {
                respCode = "";
            }
            if (resMessage == null) {
                resMessage = "";
            }
            info.append(" errorCode:" + respCode);
            info.append(" errorMsg:" + resMessage);

            LogUtil.LogDebug(logger, info.toString());
        } catch (Exception e) {
            LogUtil.LogDebug(logger, "[WebSortPlanCmd.printRequestSlotFailed] Catch an exception" + e.toString());
        }

    }

    private void printRequestSlotSuccess(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[request slot Success!]");
            LogUtil.LogDebug(logger, info.toString());
        } catch (Exception e) {
            LogUtil.LogDebug(logger, "[WebSortPlanCmd.printRequestSlotSuccess] Catch an exception" + e.toString());
        }

    }

    /**
     * bizType 1 is sent when the current sort type is "arrival" in any letter case, and 2
     * otherwise. The scan time is sent in epoch milliseconds. If adding a field throws, the build
     * stops and the fields added so far are returned.
     */
    public String createQuerySlotMsg() {
        JSONObject requestObj = new JSONObject();

        if (sortInfo == null) {
            return null;
        }
        try {
            requestObj.put("productId", STOCommonParams.getInstance().getProductID());
            requestObj.put("deviceId", STOCommonParams.getInstance().getDeviceID());
            requestObj.put("waybillNo", sortInfo.getBarcode());
            requestObj.put("scanTime", sortInfo.getTimestampScanned().getTime());

            int bizType = 2;
            if (SortControllerManager.getInstance().getCurrentSortType().equalsIgnoreCase("arrival")) {
                bizType = 1;//到件
            }
            requestObj.put("bizType", bizType);
        } catch (Exception e) {
        }
        return requestObj.toString();
    }

}
