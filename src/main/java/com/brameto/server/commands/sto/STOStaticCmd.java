/*
 * Reports a StaticInfo record to a remote statistics service by posting it as JSON and reading
 * back whether the service accepted it. The host and port come from the shared STOCommonParams
 * singleton, which also serializes the record, and the request goes out through the shared
 * WebCommandExecutor. run returns the service's "Success" flag. It returns false when that flag is
 * missing or the exchange throws an IOException. Whenever a response was received, it is closed in
 * the finally block.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.StaticInfo;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOStaticCmd implements ICommand {

    private final StaticInfo staticInfo;

    private static final Logger logger = Logger.getLogger(STOStaticCmd.class);

    public STOStaticCmd(StaticInfo staticInfo) {
        this.staticInfo = staticInfo;
    }

    @Override
    public String getName() {
        return "STOStatic";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        String urlPostFix = "/api/DataSupplier";
        String url = "http://" + STOCommonParams.getInstance().getStoServerStaticHost();
        url += (":" + STOCommonParams.getInstance().getStoServerStaticPort() + urlPostFix);
        HttpPost postRequest = new HttpPost(url);

        String content = STOCommonParams.getInstance().createStoSortStatic(staticInfo);
        // The charset, the declared content encoding and the JSON content type are all set on the
        // entity, so the receiver decodes the body the same way it was built.
        StringEntity contentEntity = new StringEntity(content, "UTF-8");
        contentEntity.setContentEncoding("UTF-8");
        contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        CloseableHttpResponse response = null;
        try {
            // CHECKSTYLE:OFF
            response = WebCommandExecutor.getInstance()
                .doHttpServiceByPost(postRequest);
            HttpEntity entity = response.getEntity();
            byte[] contentBuffer = EntityUtils.toByteArray(entity);
            // content is reused to hold the response text. The IOException log below therefore
            // shows the request body only when the failure happens before this assignment.
            content = new String(contentBuffer, "UTF-8");
            JSONObject responseObj = new JSONObject(content);
            String status = "false";
            if (responseObj.has("Success")) {

                // getBoolean throws a JSONException when "Success" is not a boolean. That is not
                // an IOException, so it is not caught here and leaves run.
                ret = responseObj.getBoolean("Success");
            } else {
                // Without a "Success" key, the whole response body is logged with staticInfo's
                // PlatID appended, and the call counts as failed.
                LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger),
                        "Response Content:[" + content + "]" + staticInfo.getPlatID(),
                        2));
                ret = false;
            }

        } catch (IOException ex) {
            LoggerExecutor.getInstance().execute(
                new LogTask(new Log4jLogger(logger),
                    "Catch IO Exception when request sort info , Request Content:[" + content +
                        "] Exception Message:" + ex.getMessage(),
                    2));
            ret = false;
        }
        finally
        {
            if (response != null){
                try {
                    response.close();
                } catch (IOException ex1) {
                    LoggerExecutor.getInstance().execute(
                        new LogTask(new Log4jLogger(logger),
                            "Catch an exception when close a http response :" + ex1.getMessage(),
                            2));
                }
            }

        }

        // CHECKSTYLE:ON
        return ret;
    }
}
