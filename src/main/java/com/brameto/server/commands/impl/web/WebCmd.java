/*
 * Command that posts arrival data from a DBDataInfos to an HTTP service and reports whether the
 * service accepted it. run takes host and port from SorterParameter, swapping in the debug pair
 * when debugging is on, builds the JSON body with SortProtocolCreator, sends it through
 * WebCommandExecutor and treats a respCode of "000" as success. Any other code is logged with its
 * message through printArrivalUploadFailed; IO errors are logged and give false, and a response
 * that was obtained is closed in the finally block.
 */
package com.brameto.server.commands.impl.web;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.DBDataInfos;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebCmd implements ICommand {

    // Command name
    public static final String  NAME        = "WebCmd";

    // 内部数据
    private final DBDataInfos infos;

    // log
    private static final Logger logger    = Logger.getLogger(WebCmd.class);

    /**
     * Keeps the reference it is given; the data is read only when run is called.
     */
    public WebCmd(final DBDataInfos DBDataInfos) {
        this.infos = DBDataInfos;
    }

    @Override
    public String getName() {
        return WebCmd.NAME;
    }

    /**
     * Do a command work.
     * It will send the packages arrival info to the server.
     * @param params            The command parameter
     * @return                  Whether it success
     * */
    @Override
    public Boolean run(final Object params) {
        // Defaults to false so the early return for empty content reports failure.
        Boolean ret = false;
        String urlPostFix = "/WebCmd/message";
        String serverHost = SorterParameter.getInstance().getServerHost();
        String serverPort = SorterParameter.getInstance().getServerPort();
        if (SorterParameter.getInstance().isNeedDebug()) {
            serverHost = SorterParameter.getInstance().getDebugServerHost();
            serverPort = SorterParameter.getInstance().getDebugServerPort();
        }
        // Scheme, host, colon, port and the fixed path are joined as plain strings with no
        // escaping.
        final String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        HttpPost postRequest = new HttpPost(url);

        // 创建用于提交的参数
        String content = SortProtocolCreator.getInstance().createArriveRecvRequest(infos);
        // nothing to upload
        if (content == null) {
            // Nothing to upload: no request is sent and the command reports false.
            return ret;
        }
        // The charset is given explicitly so non-ASCII text is encoded as UTF-8 rather than with
        // the entity's default charset.
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");

        postRequest.setEntity(contentEntity);
        CloseableHttpResponse response = null;
        try {
            LogUtil.LogDebug(WebCmd.logger, "[WebCmd] Query Content:" + content);

            // 提交请求
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);

            // 获得结果
            HttpEntity entity = response.getEntity();
            // The whole body is read into memory and decoded as UTF-8 before parsing.
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            content = new String(contentBuffer, "UTF-8");
            // A body that is not JSON, or a missing respCode below, throws org.json's unchecked
            // JSONException, which the IOException catch does not handle; it propagates out of
            // run, though finally still closes the response.
            JSONObject responseObj = new JSONObject(content);

            // response info
            String respCode = responseObj.getString("respCode");
            LogUtil.LogDebug(WebCmd.logger, "[WebCmd] Request Content:" + responseObj);

            // Only the exact string "000" counts as success; any other code, such as "001", goes
            // to the failure log.
            if (respCode.equals("000")) {
                ret = true;
            } else {
                this.printArrivalUploadFailed(responseObj);
                ret = false;
            }

        } catch (final IOException ex) {
            LogUtil.LogError(WebCmd.logger, "[WebCmd] Catch IO Exception: Request Content:[" + content + "] Exception Message:" + ex.getMessage());
            ret = false;
        } finally {
            // 释放内存
            if (response != null) {
                try {
                    response.close();
                } catch (final IOException ex) {
                    LogUtil.LogError(WebCmd.logger, "[WebArriveRecvCmd] Catch an exception when close a http response :" + ex.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Print web response message when the response code is not '000'.
     * @param responseObj               The response message.
     */
    private void printArrivalUploadFailed(final JSONObject responseObj) {
        try {
            StringBuilder info = new StringBuilder("[WebCmd!] :");
            // getString throws if a key is missing; the catch below keeps such a malformed failure
            // reply from escaping and logs it instead.
            final String respCode = responseObj.getString("respCode");
            final String resMessage = responseObj.getString("resMessage");

            info.append(" respCode:" + respCode);
            info.append(" resMessage:" + resMessage);
            LogUtil.LogDebug(WebCmd.logger, info.toString());
        } catch (final Exception e) {

            LogUtil.LogDebug(WebCmd.logger, "[WebArriveRecvCmd.printWebArrivalUploadSuccess] Catch an exception" + e.toString());
        }
    }

}
