/*
 * Reports a dropped parcel to the web service's DropChute endpoint and turns the Code in the reply
 * into a success flag. run picks the live or debug server, builds the JSON body for the
 * constructor's SortInfo through SortProtocolCreator and posts it through the shared
 * WebCommandExecutor. It then parses the reply and logs success or failure with the parcel
 * barcode. The server switch here follows the data-upload flag, and the request body is not logged
 * before it is sent.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebPacketOffCmd implements ICommand {
    public static final String NAME = "WebPacketOffCmd";

    // Logger
    private static final Logger logger = Logger.getLogger(WebPacketOffCmd.class);

    /**
     * Parcel record from which the request body is built and whose barcode appears in the log
     * lines.
     */
    private final SortInfo sortInfo;

    public WebPacketOffCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * @return 服务器返回 Code 200 时为 true
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        /**
         * HTTP请求地址
         */
        String urlPostFix = "/AutoSort/DropChute";

        String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // With data upload turned off, the drop report goes to the debug host and port instead of
        // the live server.
        if (! SorterParams.getInstance().isNeedDataUpload()) {
            // 开环测试的时候请求的是测试服务器
            serverHost = SorterParams.getInstance().getDebugServerHost();
            serverPort = SorterParams.getInstance().getDebugServerPort();
        }

        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;

        HttpPost postRequest = new HttpPost(url);

        // 创建Json消息内容
        String content = SortProtocolCreator.getInstance().createPacketOffRequest(sortInfo);

        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // Kept outside the try so the finally block can close it; it stays null if the request
        // itself throws.
        CloseableHttpResponse response = null;

        try {
            // 请求，得到应答
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
            
            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            HttpEntity entity = response.getEntity();

            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            // With no 400 check here, the decoded reply goes straight to the JSON parser; a
            // non-JSON body or a missing Code throws an unchecked JSONException that the catch
            // below does not handle.
            content = new String(contentBuffer, "UTF-8");

            JSONObject responseObj = new JSONObject(content);
            int status = responseObj.getInt("Code");

            // Only Code 200 counts as success; nothing else in the reply is read.
            if (status == 200) {
                printWebPacketOffSuccess();
                ret = true;
            } else {
                printWebPacketOffFailed();

                ret = false;
            }
        } catch (IOException ex) {
            // content is replaced only after the last call that can throw IOException, so this log
            // line always shows the request body that was sent.
            LogUtil.LogError(logger,
                    "Catch IO Exception when request sort info , Request Content:[" + content
                            + "] Exception Message:" + ex.getMessage());

            ret = false;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ex) {
                    LogUtil.LogError(logger, "Catch an exception when close a http response :"
                            + ex.getMessage());
                }
            }
        }

        return ret;
    }

    /**
     * Builds a debug line from the barcode, such as [Offer Packet Off
     * Failed],[barcode:X1],[boxCode:]; any exception is caught, so logging cannot change the
     * result of run.
     */
    private void printWebPacketOffFailed() {
        try {
            StringBuilder infoBuidler = new StringBuilder("[Offer Packet Off Failed],[barcode:");
            String barcode = sortInfo.getBarcode();
            infoBuidler.append(barcode);
            infoBuidler.append("],[boxCode:");

            infoBuidler.append("]");

            LogUtil.LogDebug(logger, infoBuidler.toString());
        } catch (Exception ex) {

        }
    }

    /**
     * Same format with Success; the boxCode bracket is written with nothing inside it.
     */
    private void printWebPacketOffSuccess() {
        try {
            StringBuilder infoBuidler = new StringBuilder("[Offer Packet Off Success],[barcode:");
            String barcode = sortInfo.getBarcode();
            infoBuidler.append(barcode);
            infoBuidler.append("],[boxCode:");
            infoBuidler.append("]");

            LogUtil.LogDebug(logger, infoBuidler.toString());
        } catch (Exception ex) {

        }
    }
}
