/*
 * Asks the web service to check printing for a chute and, on success, stores the returned Message
 * as the destination in the slot's box info. run picks the live or debug server by the box-info
 * flag, builds the JSON body for the constructor's slot through SortProtocolCreator, posts it
 * through WebCommandExecutor and reads Code from the reply. Code 200 gives true, copies a
 * non-empty Message into the slot and logs success. Any other Code is logged with the slot's chute
 * code and gives false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SlotInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebPrintChuteCheckCmd implements ICommand {
    public static final String NAME = "WebPrintChuteCheckCmd";

    // Logger
    private static final Logger logger = Logger.getLogger(WebPrintChuteCheckCmd.class);

    /**
     * Slot whose request is built and whose box info receives the destination; it is changed in
     * place, so anyone holding the same object sees the new value.
     */
    private final SlotInfo slotInfo;

    public WebPrintChuteCheckCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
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
        String urlPostFix = "/AutoSort/ChutePrint";

        String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // Without box info, both host and port switch to the debug server.
        if (! SorterParams.getInstance().isNeedBoxInfo()) {
            // 开环测试的时候请求的是测试服务器
            serverHost = SorterParams.getInstance().getDebugServerHost();
            serverPort = SorterParams.getInstance().getDebugServerPort();
        }
        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;

        HttpPost postRequest = new HttpPost(url);

        // 创建Json消息内容
        String content = SortProtocolCreator.getInstance().createPrintChuteContent(slotInfo);
        LogUtil.LogDebug(logger, "ChutePrint send content:" + content);

        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        CloseableHttpResponse response = null;

        try {
            // 请求，得到应答
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);

            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            HttpEntity entity = response.getEntity();

            byte[] contentBuffer = EntityUtils.toByteArray(entity);

            content = new String(contentBuffer, "UTF-8");
            LogUtil.LogDebug(logger, "ChutePrint response conten:" + content);

            // A 400 text is logged but processing goes on; if the text is not JSON, the parse
            // below throws a JSONException that run does not catch.
            if (content.contains("400 Bad Request")) {
                // 如果失败了，可能会通过HTTP CODE返回，而不是到这里解析并返回错误码和消息
                LogUtil.LogError(logger, "Catch 400 error:response msg is" + content);
            }

            JSONObject responseObj = new JSONObject(content);
            int status = responseObj.getInt("Code");

            if (status == 200) {
                ret = true;
                // getString throws JSONException when Message is missing, so a 200 reply without
                // it ends run with an exception even though ret was already set to true.
                String strMsg = responseObj.getString("Message");
                // An empty Message leaves the existing destination untouched; a Message of "A3"
                // sets the destination to "A3".
                if (strMsg != null && !strMsg.equals(null) && strMsg.length() > 0) {
                    slotInfo.getBoxInfo().setDestnation(strMsg);
                }

                // ret is true at this point, so success is logged on every 200 reply that carries
                // Message.
                if (ret) {
                    printSlotCheckSuccessInfo();
                }
            } else {
                printSlotPrintCheckFailed(status);
                ret = false;
            }
        } catch (IOException ex) {
            // Only IOException maps to false; content still holds the request body, because it is
            // replaced only after the last call that can throw IOException.
            LogUtil.LogError(logger,
                    "Catch IO Exception when request box info , Request Content:[" + content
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

    private void printSlotPrintCheckFailed(int status) {
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());

        boxInfoBuilder.append("],check print Failed:[");
        boxInfoBuilder.append(status);
        boxInfoBuilder.append("]");

        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }

    private void printSlotCheckSuccessInfo() {
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());

        boxInfoBuilder.append("],check print success:[");
        // Logs the slot's box code, not the destination just stored, for example Slot:[12],check
        // print success:[B7].
        boxInfoBuilder.append(slotInfo.getBoxInfo().getBoxCode());
        boxInfoBuilder.append("]");

        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }
}
