/*
 * Sends a time-sync request to the remote STO server and reports whether the server answered with
 * success. run builds the URL from the host and port held in STOCommonParams, posts the JSON body
 * from createQueryMsg through the shared WebCommandExecutor, then reads the reply and logs the
 * round-trip time and the serverTime field. It passes the parsed reply to printFailed or
 * printSuccess according to its "success" flag. The serverTime value is only logged.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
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
import org.json.JSONObject;

public class WebSynTime implements ICommand {

    private static final Logger logger = Logger.getLogger(WebSynTime.class);

    public static final String NAME = "WebSynTime";

    /**
     * get name of WebSynTime cmd
     *
     * @return name of WebSynTime
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * params is not read. The result is true only when the reply parses and its "success" is true;
     * an IOException or ParseException leaves it false. A JSONException from a missing "success"
     * or "data" key is not caught here, so it propagates once the finally block has closed the
     * response.
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        String urlPostFix = "/iot/sync-time";
        String serverHost = STOCommonParams.getInstance().getRemoteStoServer();
        String serverPort = STOCommonParams.getInstance().getRemotePort();
        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        HttpPost postRequest = new HttpPost(url);

        String content = createQueryMsg();

        // The body is encoded as UTF-8 and marked as JSON so the server can parse the fields that
        // createQueryMsg built.
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // The response is declared outside the try so the finally block can close it on every path
        // that received one.
        CloseableHttpResponse response = null;
        String strResSlots = "";
        int resType = 0;
        try {
            // The start time is formatted with millisecond precision and parsed back, so begins
            // keeps the same millisecond value as the clock reading.
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date begins = new Date();
            String begin = dfs.format(System.currentTimeMillis());
            begins = dfs.parse(begin);
            long between = 0;

            LogUtil.LogDebug(logger, "[WebSynTime] Query Content:" + content);
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            // content is reused to hold the reply, so the IOException log below prints the request
            // body or the reply depending on which was stored last.
            content = new String(contentBuffer, "UTF-8");
            LogUtil.LogDebug(logger, "[WebSynTime] response Content:" + content);

            String end = dfs.format(System.currentTimeMillis());
            Date ends = dfs.parse(end);
            // Elapsed time in milliseconds: a start of 12:00:00.100 and an end of 12:00:00.350
            // give 250, which is over 200 and is logged.
            between = (ends.getTime() - begins.getTime());
            if (between > 200) {
                LogUtil.LogDebug(logger, "[WebSynTime] cost too much time:" + between);
            }
            long serverTime = 0;
            JSONObject responseObj = new JSONObject(content);
            boolean respCode = responseObj.getBoolean("success");
            JSONObject dataObj = responseObj.getJSONObject("data");
            // serverTime is optional and stays 0 when absent, but the "data" object itself must
            // exist or getJSONObject throws.
            if (dataObj.has("serverTime")) {
                serverTime = dataObj.getLong("serverTime");
            }

            LogUtil.LogDebug(logger, "[WebSynTime] response serverTime=" + serverTime);
            if (!respCode) {
                printFailed(responseObj);
                ret = false;
            } else {
                printSuccess(responseObj);
                ret = true;
            }
        } catch (IOException ex) {
            LogUtil.LogError(logger, "[WebSynTime] Catch IO Exception: Request Content:[" + content + "] Exception Message:" + ex.getMessage());
            ret = false;
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // A failure to close is logged and does not change the returned value.
            if (null != response) {
                try {
                    response.close();
                } catch (IOException ex) {
                    LogUtil.LogError(logger, "[WebSynTime] Catch an exception when close a http response :" + ex.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Logs errorCode and errorMsg at debug level. org.json getString throws when a key is missing,
     * and the catch turns that into a debug line so logging a failure never throws out of run.
     */
    private void printFailed(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[query setting info Failed!] :");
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
            LogUtil.LogDebug(logger, "[WebSynTime.printFailed] Catch an exception" + e.toString());
        }
    }

    /**
     * Logs a fixed success line; responseObj is not read.
     */
    private void printSuccess(JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[request SynTime Success!]");
            LogUtil.LogDebug(logger, info.toString());
        } catch (Exception e) {
            LogUtil.LogDebug(logger, "[WebSynTime.printSuccess] Catch an exception" + e.toString());
        }
    }

    /**
     * 生成查询json对象
     */
    public String createQueryMsg() {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("productId", STOCommonParams.getInstance().getProductID());
            requestObj.put("deviceId", STOCommonParams.getInstance().getDeviceID());
            requestObj.put("timestamp", System.currentTimeMillis());
        } catch (Exception e) {

        }
        return requestObj.toString();
    }

}
