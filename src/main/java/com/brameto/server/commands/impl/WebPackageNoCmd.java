/*
 * Asks the sorting web service to create a batch and assign box codes to chutes, then writes the
 * returned codes into the slot records held by SlotManager. run picks the live or debug server
 * from SorterParams, builds the JSON body for the constructor's slot through SortProtocolCreator,
 * posts it through the shared WebCommandExecutor and reads the reply's Code. On Code 200,
 * parseBoxInfos walks BoxCodeList and updates each listed chute it can find, and then the box code
 * of the constructor's slot is logged. Any other Code is logged as a failure and gives false.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SlotManager;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 套餐箱包箱号获取
 * 
 */
public class WebPackageNoCmd implements ICommand {
    public static final String NAME = "WebPackageNoCmd";

    // Logger
    private static final Logger logger = Logger.getLogger(WebPackageNoCmd.class);

    /**
     * Slot whose request body is built and whose chute code and box code appear in the log lines;
     * the reply may update this slot or other slots, depending on the chute codes it lists.
     */
    private final SlotInfo slotInfo;

    public WebPackageNoCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * @return 服务器返回 Code 200 且解析成功时为 true
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        /**
         * HTTP请求地址
         */
        String urlPostFix = "/AutoSort/CreateBatch";

        String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // Without box info the request goes to the debug host and port, so host and port are
        // switched together and never mixed between the two servers.
        if (! SorterParams.getInstance().isNeedBoxInfo()) {
            // 开环测试的时候请求的是测试服务器
            serverHost = SorterParams.getInstance().getDebugServerHost();
            serverPort = SorterParams.getInstance().getDebugServerPort();
        }

        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;

        HttpPost postRequest = new HttpPost(url);

        // 创建Json消息内容
        String content = SortProtocolCreator.getInstance().createBoxInfoContent(slotInfo);
        LogUtil.LogDebug(logger, "slot pack send content:" + content);

        // The charset given to the constructor sets how the body is encoded to bytes, while the
        // two setters only fill the Content-Encoding and Content-Type headers.
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // Declared outside the try so the finally block can close the response even when reading
        // or parsing it fails.
        CloseableHttpResponse response = null;

        try {
            // 请求，得到应答
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);

            // 得到应答的字符串，这也是一个 JSON 格式保存的数据
            HttpEntity entity = response.getEntity();

            byte[] contentBuffer = EntityUtils.toByteArray(entity);

            content = new String(contentBuffer, "UTF-8");
            LogUtil.LogDebug(logger, "slot pack response conten:" + content);

            // A 400 text is only logged here and processing goes on; if the text is not JSON, the
            // JSONObject constructor below throws an unchecked JSONException that this method does
            // not catch.
            if (content.contains("400 Bad Request")) {
                // 如果失败了，可能会通过HTTP CODE返回，而不是到这里解析并返回错误码和消息
                LogUtil.LogError(logger, "Catch 400 error:response msg is" + content);
            }

            JSONObject responseObj = new JSONObject(content);
            // getInt needs a numeric Code field; a missing one raises JSONException instead of
            // giving false.
            int status = responseObj.getInt("Code");

            if (status == 200) {
                // On Code 200 the result comes from parseBoxInfos, which is true whenever
                // BoxCodeList is present, even if it is empty or none of its chutes matched.
                ret = parseBoxInfos(responseObj);

                if (ret) {
                    printSlotBoxAllocInfo();
                }
            } else {
                printSlotBoxAllocFailed(status);
                ret = false;
            }
        } catch (IOException ex) {
            // Only IOException from sending or reading maps to false; content still holds the
            // request body here, because it is replaced only after the last call that can throw
            // IOException.
            LogUtil.LogError(logger,
                    "Catch IO Exception when request box info , Request Content:[" + content
                            + "] Exception Message:" + ex.getMessage());

            ret = false;
        } finally {
            // response stays null when doHttpServiceByPost itself throws, so there is nothing to
            // close.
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
     * 解析返回的信息
     */
    private Boolean parseBoxInfos(JSONObject responseObj) {
        /**
         * 把信息封装到SlotInfo
         */
        Boolean ret = false;

        // getJSONArray throws when BoxCodeList is absent or not an array, so a 200 reply without
        // it ends run with an exception rather than false.
        JSONArray dataObj = responseObj.getJSONArray("BoxCodeList");
        int chueNum = dataObj.length();
        JSONObject itemObj;

        for (int i = 0; i < chueNum; i++) {
            itemObj = dataObj.getJSONObject(i);

            /**
             * 格口号
             */
            Object chuteCode = itemObj.opt("ChuteCode");
            // opt gives null for a missing key, so entries without ChuteCode are skipped; an
            // explicit JSON null is JSONObject.NULL instead and becomes the slot id "null".
            if (chuteCode == null) {
                // 若没有格式号，该如何处理呢?
                continue;
            }

            String slotId = chuteCode.toString();
            // The slot is looked up by chute code, so this local slotInfo can differ from the
            // field and the change lands on the slot record held by SlotManager; unknown chutes
            // are skipped.
            SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(slotId);
            if (slotInfo == null) {
                // 若没有格式号，该如何处理呢?
                continue;
            }

            /**
             * 箱号
             */
            Object boxCodeObj = itemObj.opt("BoxCode");
            // JSONObject.NULL.equals(null) is true, so a JSON null counts as missing, and so do
            // codes of length 0 or 1: "7" sets box type "0" and leaves the earlier box code
            // unchanged.
            if (boxCodeObj == null || boxCodeObj.equals(null)
                    || boxCodeObj.toString().length() <= 1) {
                // 若没有箱号编码，该如何处理呢?
                slotInfo.getBoxInfo().setBoxType("0");
            } else {
                // A longer code such as "B12" is stored and the box type is set to "1".
                slotInfo.getBoxInfo().setBoxCode(boxCodeObj.toString());
                slotInfo.getBoxInfo().setBoxType("1");
            }

            /**
             * 格口描述，比如大包裹箱、中包裹箱之类的
             */
            Object desc = itemObj.opt("desc");
            if (desc == null || desc.equals(null)) {
                // 若没有格式描述信息，该如何处理呢?
            }
        }

        // Reached once the loop has run through every entry, so the result does not depend on how
        // many entries were applied.
        ret = true;

        return ret;
    }

    /**
     * Logs at debug level the chute code of the constructor's slot and the Code from the reply,
     * for example Slot:[12],Alloc Box Code Failed:[500].
     */
    private void printSlotBoxAllocFailed(int status) {
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());

        boxInfoBuilder.append("],Alloc Box Code Failed:[");
        boxInfoBuilder.append(status);
        boxInfoBuilder.append("]");

        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }

    /**
     * The box code is read from the constructor's slot after parsing, so it is new only if the
     * reply listed that slot's chute with a usable BoxCode.
     */
    private void printSlotBoxAllocInfo() {
        StringBuilder boxInfoBuilder = new StringBuilder(50);
        boxInfoBuilder.append("Slot:[");
        boxInfoBuilder.append(slotInfo.getChuteCode());

        boxInfoBuilder.append("],Alloc Box Code:[");
        boxInfoBuilder.append(slotInfo.getBoxInfo().getBoxCode());
        boxInfoBuilder.append("]");

        LogUtil.LogDebug(logger, boxInfoBuilder.toString());
    }
}
