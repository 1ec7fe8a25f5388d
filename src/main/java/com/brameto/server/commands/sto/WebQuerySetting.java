/*
 * Sends a shift change for the ShiftInfo given to the constructor to the remote server's
 * /iot/switch-shift endpoint and records the server's reply in that same ShiftInfo. createQueryMsg
 * assembles the JSON body from the device identity in STOCommonParams and the shift fields. run
 * posts the body through WebCommandExecutor, times the round trip and parses the reply. The
 * reply's "success" flag decides the return value and which of the two log helpers runs, while
 * errorMsg and errorCode are copied into ShiftInfo for the caller to read. IOExceptions are logged
 * with the request body, and any received response is closed in the finally block.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.ShiftInfo;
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

public class WebQuerySetting implements ICommand {

    public static final String NAME = "WebQuerySetting";
    private static final Logger logger = Logger.getLogger(WebQuerySetting.class);

    private final ShiftInfo shiftInfo;

    public WebQuerySetting(ShiftInfo shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    @Override
    public String getName() {
        return "WebQuerySetting";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        String urlPostFix = "/iot/switch-shift";
        String serverHost = STOCommonParams.getInstance().getRemoteStoServer();
        String serverPort = STOCommonParams.getInstance().getRemotePort();
        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        HttpPost postRequest = new HttpPost(url);

        String content = createQueryMsg();
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        CloseableHttpResponse response = null;
        String strResSlots = "";
        try {
            // CHECKSTYLE:OFF
            String begin="";
            String end = "";
            // The start and end times are formatted and parsed back at millisecond precision, so
            // between is the elapsed time in milliseconds; a 250 ms round trip exceeds the 200 ms
            // threshold and is logged as slow. These parse calls are what can raise the
            // ParseException caught below.
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long between = 0;
            Date now = new Date();
            begin = dfs.format(System.currentTimeMillis());
            Date begins = dfs.parse(begin);
            LogUtil.LogDebug(logger, "[WebQuerySetting] Query Content:" + content);
            response = WebCommandExecutor.getInstance()
                .doHttpServiceByPost(postRequest);
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            content = new String(contentBuffer, "UTF-8");
            LogUtil.LogDebug(logger, "[WebQuerySetting] response Content:" + content);

            end = dfs.format(System.currentTimeMillis());
            Date ends = dfs.parse(end);
            between = (ends.getTime() - begins.getTime());
            if (between > 200) {
                LogUtil.LogDebug(logger, "[WebQuerySetting] cost too much time:" + between);
            }

            JSONObject responseObj = new JSONObject(content);
            // The message is cleared first, so a failure reply without errorMsg does not leave an
            // earlier message in shiftInfo.
            shiftInfo.setResMsg("");
            // getBoolean throws a JSONException when "success" is absent or not a boolean. That
            // exception is not caught here and propagates out of run.
            boolean respCode = responseObj.getBoolean("success");
            if (respCode) {
                // On success, getJSONObject and getJSONArray throw when data or
                // defaultExceptionSlot is missing, so a successful reply must carry both.
                JSONObject dataObj = responseObj.getJSONObject("data");
                JSONArray slots = dataObj.getJSONArray("defaultExceptionSlot");
                if (slots != null && slots.length() > 0) {
                    for (int i = 0; i < slots.length(); i++) {
                        strResSlots += slots.getInt(i) + ",";
                    }
                }
                double maxCircle = 0;
                if (dataObj.has("maxCircleNum")) {
                    maxCircle = dataObj.getDouble("maxCircleNum");
                }
                shiftInfo.setResMsg("success");
            } else {
                Object errMsg = responseObj.opt("errorMsg");
                if (errMsg != null) {
                    shiftInfo.setResMsg(errMsg.toString());
                }

            }

            // errorCode is copied on both success and failure. opt returns null when the key is
            // absent, and in that case the previous code in shiftInfo is kept.
            Object errCode = responseObj.opt("errorCode");
            if (errCode != null) {
                shiftInfo.setErrorCode(errCode.toString());
            }

            if (!respCode) {
                printFailed(responseObj);
                ret = false;

            } else {
                printSuccess(responseObj);
                ret = true;
            }

        } catch (IOException ex) {
            LogUtil.LogError(logger, "[switch-shift] Catch IO Exception: " +
                "Request Content:[" + content +
                "] Exception Message:" + ex.getMessage());
            ret = false;
        } catch (ParseException e) {
            // A ParseException skips the assignments below, so run returns its initial false.
            e.printStackTrace();
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ex1) {
                    LogUtil.LogError(logger, "[switch-shift] Catch an exception when close a http response :"
                        + ex1.getMessage());
                }
            }
            // CHECKSTYLE:ON
        }
        return ret;
    }

    private void printFailed(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[switch-shift info Failed!] :");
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
            LogUtil.LogDebug(logger, "[switch-shift.printFailed] Catch an exception" + e.toString());
        }

    }

    private void printSuccess(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[ switch-shift Success!]");
            LogUtil.LogDebug(logger, info.toString());
        } catch (Exception e) {
            LogUtil.LogDebug(logger, "[switch-shift.printSuccess] Catch an exception" + e.toString());
        }

    }

    /**
     * Builds the request body from productId and deviceId in STOCommonParams, the current time in
     * epoch milliseconds, and the shift's bizType, status and shiftId. If a put throws, the build
     * stops early and the fields added so far are still returned.
     */
    public String createQueryMsg() {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("productId", STOCommonParams.getInstance().getProductID());
            requestObj.put("deviceId", STOCommonParams.getInstance().getDeviceID());

            requestObj.put("timestamp", System.currentTimeMillis());
            requestObj.put("bizType", shiftInfo.getBizType());
            requestObj.put("status", shiftInfo.getStatus());
            requestObj.put("shiftId", shiftInfo.getShiftID());

        } catch (Exception e) {
        }
        return requestObj.toString();
    }
}
