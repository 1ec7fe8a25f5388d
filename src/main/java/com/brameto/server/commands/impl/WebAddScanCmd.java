/*
 * Sends one scan record to the addScan web service as a JSON POST and reports whether the service
 * answered with code 200. The host and port come from SorterParams, which switches to the debug
 * server when data upload is turned off. SortProtocolCreator builds the request body from the
 * SortInfo given at construction, and WebCommandExecutor performs the call. The response body is
 * read as UTF-8 JSON, and the params argument is not used.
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

/**
 * webserver addscan
 */
public class WebAddScanCmd implements ICommand {
    public static final String NAME = "WebAddScanCmd";

    private static final Logger logger = Logger.getLogger(WebAddScanCmd.class);

    private final SortInfo sortInfo;
    public WebAddScanCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }
    @Override
    public String getName() {
        return NAME;
    }
    @Override
    public Boolean run(Object params) {
        Boolean ret= false;
        String urlPostFix = "/services/smartDistribution/addScan";
        String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // When isNeedDataUpload is false the request is still sent, but to the debug host and port
        // instead of the regular ones.
        if(!SorterParams.getInstance().isNeedDataUpload()) {
            serverHost = SorterParams.getInstance().getDebugServerHost();
            serverPort = SorterParams.getInstance().getDebugServerPort();
        }
        String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        // Create http entity.
        HttpPost postRequest = new HttpPost(url);
        // Create add scan content.
        String content = SortProtocolCreator.getInstance().createAddScanContent(this.sortInfo);
        // The charset, the content-encoding header and the JSON content type all match the JSON
        // text built above.
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);
        CloseableHttpResponse response = null;
        try {
            // request with post method.
            response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            // From here on, content holds the response text instead of the request body.
            content = new String(contentBuffer, "UTF-8");
            // parse result.
            JSONObject responseObj = new JSONObject(content);
            // getInt throws if the code field is missing or not numeric. That JSON exception is
            // not an IOException, so it is not caught here and leaves run once the finally block
            // has closed the response.
            int status = responseObj.getInt("code");
            // Success is decided by the code field in the JSON body, not by the HTTP status line.
            // A body with code 500 sent under HTTP 200 gives false.
            if (status == 200) {
                ret= true;
            } else {
                ret= false;
            }
        } catch (IOException ex) {
            LogUtil.LogError(logger, "Catch IO Exception when offer box scan info , Request Content:[" + content + "] " + "Exception Message:" + ex.getMessage());
            ret= false;
        } finally {
            // response stays null if the POST call itself threw, so in that case there is nothing
            // to close.
            if (response != null) {
                try {
                    response.close();
                } catch (IOException ex) {
                    LogUtil.LogError(logger, "Catch an exception when close a http response :" + ex.getMessage());
                }
            }
        }

        return ret;
    }
}
