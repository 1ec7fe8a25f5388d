/*
 * Handles a client login by reading UserName and PassWord from the request JSON, wrapping them in
 * a LoginStatus and running a "LoginStatus" command through SQLCommandExecutor to authenticate.
 * The boolean result sets the "Result" field of an "AckLogin" reply. The reply also carries
 * configuration read from LuolaiCommonParams and the current sort mode from SortControllerManager,
 * and is committed on the same channel. Two private helpers build and upload a login message to
 * the default client, and send slot pack messages when the sort mode is "Yunda". Exceptions are
 * caught and logged at level 2 and are not rethrown.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.LoginStatus;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;
import com.brameto.server.netclient.DefaultClientManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 客户端登陆请求：校验用户名密码，并返回登陆结果及相关配置参数
 */
public class LoginJsonService implements JsonService {

    public static final String NAME = "Login";

    private static final Logger logger = Logger.getLogger(LoginJsonService.class);

    @Override
    public void handleRequest(Channel channel, Object content) {
        try {
            // A content object that is not a JSONObject, or a missing "UserName" or "PassWord" key
            // (note the capital W), throws here and is caught below, so no reply is written.
            JSONObject LoginObj = (JSONObject) content;
            String UserName = LoginObj.getString("UserName");
            String Password = LoginObj.getString("PassWord");
            LoginStatus loginStatus = new LoginStatus();
            loginStatus.setUserName(UserName);
            loginStatus.setPassword(Password);
            // The command is bound to the credentials object, and its boolean result from
            // executeCmd is used as the authentication outcome for both branches below.
            ICommand command = CommandCreator.getInstance().createCommand("LoginStatus", loginStatus);
            //执行登陆认证
            JSONObject contentObj = new JSONObject();
            contentObj.put("ServiceName", "AckLogin");
            boolean res = SQLCommandExecutor.getInstance().executeCmd(command);
            if (res) {
                contentObj.put("Result", "success");
            } else {
                contentObj.put("Result", "fail");
            }
            // isUseVC is sent as a string, for example "true", while the weight-care flags further
            // down are put as raw values.
            contentObj.put("isUseVC", String.valueOf(LuolaiCommonParams.getInstance().getIsUseVC()));
            contentObj.put("ftpUrl", LuolaiCommonParams.getInstance().getFtpUrl());
            // FTP user and password are added only on a successful login; a failed login still
            // receives ftpUrl and the remaining settings.
            if (res) {
                contentObj.put("ftpUser", LuolaiCommonParams.getInstance().getFtpUser());
                contentObj.put("ftpPwd", LuolaiCommonParams.getInstance().getFtpPwd());
            }
            contentObj.put("stoPattern", LuolaiCommonParams.getInstance().getStoPattern());
            // The sort mode comes from SortControllerManager, while every other setting in this
            // reply comes from LuolaiCommonParams.
            contentObj.put("currentModel", SortControllerManager.getInstance().getCurrentSortInfoMode());
            contentObj.put("standWayBill", LuolaiCommonParams.getInstance().getStandPagkageWayBill());
            contentObj.put("standWeight", LuolaiCommonParams.getInstance().getStandWight());
            contentObj.put("standDiff", LuolaiCommonParams.getInstance().getMaxDiffWeight());
            contentObj.put("isDepWeightCare",LuolaiCommonParams.getInstance().isDepWeightCare());
            contentObj.put("depWeightLimit",LuolaiCommonParams.getInstance().getDepWeightLimit());
            contentObj.put("isArrivalWeightCare",LuolaiCommonParams.getInstance().isArrivalWeightCare());
            contentObj.put("arrivalWeightLimit",LuolaiCommonParams.getInstance().getArrivalWeightLimit());
            String requestContent = contentObj.toString();
            // getBytes() encodes the reply with the platform default charset.
            JsonChannelManager.getInstance().commitResponse(channel, requestContent.getBytes(), false);
        } catch (Exception e) {
            // On any exception the client gets no AckLogin reply; only the exception message is
            // logged.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[LoginJsonService.handleRequest] error : " + e.getMessage(), 2));
        }
    }

    /**
     * Builds the login message for the given platform id and login name through
     * SorterProtocolCreator and sends its bytes to the default upload client; any failure is
     * logged and swallowed.
     */
    private void handleLoginMsgToMonitor(int platID, String loginName) {
        String strMsgContent = null;
        try {
            strMsgContent = SorterProtocolCreator.getInstance().createLoginMsg(platID, loginName);
            byte[] content = strMsgContent.getBytes();
            DefaultClientManager.getInstance().sendUploadMsgToDefaultClient(content);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[LoginJsonService.handleLoginMsgToMonitor] error : " + ex.getMessage(), 2));
        }
    }

    /**
     * 自动合包
     */
    private void autoSlotPackage() {
        try {
            String lastMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
            // A null mode would throw here and be caught and logged; any mode other than "Yunda"
            // does nothing.
            if (lastMode.equals("Yunda")) {
                int slotNumber = SorterCommonParams.getInstance().getSlotNumber();
                // Slot ids run from "1" up to one below slotNumber, for example slotNumber 5 gives
                // "1", "2", "3", "4", and each looked-up SlotInfo is passed to onSlotPackMessage.
                for (int i = 1; i < slotNumber; i++) {
                    SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(String.valueOf(i));
                    SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
                }
            }
        } catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[LoginJsonService.autoSlotPackage] error : " + e.getMessage(), 2));
        }

    }
}
