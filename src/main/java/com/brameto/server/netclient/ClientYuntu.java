/*
 * Client for a remote service that exchanges JSON messages: each incoming frame is decoded as
 * UTF-8 JSON and dispatched by its ServiceName field to ScreenInfoManager, and outgoing bytes are
 * wrapped between STX and ETX before going out on the inherited connection. Private helpers answer
 * text commands of the form name:body with an ACK or a PONG built through send, and turn the
 * comma-separated body of an ST message into a JSONObject. Failures in receiving, sending and ST
 * parsing are logged rather than thrown.
 */
package com.brameto.server.netclient;

import com.brameto.common.common.decoder.DecoderContainer;
import com.brameto.common.common.decoder.DefaultDecoderContainer;
import com.brameto.common.common.frameclient.BaseClient;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.ScreenInfoManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClientYuntu extends BaseClient {
    private static final Logger logger = Logger.getLogger(ClientYuntu.class);

    /**
     * 解码数据container
     */
    private final DecoderContainer decoderContainer = new DefaultDecoderContainer();

    /**
     * {@inheritDoc}
     */
    @Override
    public void messageReceived(final Channel channel, final Object message) {
            try {
                // The message is expected as a byte array; any other type throws
                // ClassCastException and ends in the catch below.
                final byte[] content = (byte[]) message;
                final String jsonString = new String(content, "UTF-8");
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "[DataClient.messageReceived] Received invalid data messge : "
                                + jsonString,1));
                final JSONTokener jsonTokener = new JSONTokener(jsonString);
                // The top-level value must be a JSON object; an array or a bare value fails this
                // cast, and org.json's getString throws when ServiceName is missing, and both
                // cases land in the catch.
                final JSONObject contentObj = (JSONObject) jsonTokener.nextValue();
                final String serviceName = contentObj.getString("ServiceName");
                if ((serviceName == null) || serviceName.equals("")) {
                    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                            "[DataClient.messageReceived] Received invalid data messge : "
                                    + jsonString,2));
                    return;
                }
                // Matching is exact and case-sensitive; an unknown ServiceName is ignored without
                // a log entry.
                switch (serviceName) {
                    case "Emergency":
                        ScreenInfoManager.getInstance().emergencyDisplayMessage(contentObj);
                        break;
                    case "Chute":
                        ScreenInfoManager.getInstance().chuteSlotStatus(contentObj);
                        break;
                    case "TEXT":
                        ScreenInfoManager.getInstance().sortingScheme("TEST");
                        break;
                    default:
                        break;
                }
            } catch (final Exception ex) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "[ClientYunda.messageReceived] Catch an exception : " + ex.getMessage(),2));
            }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChannelClosed(final Channel channel) {

    }

    /**
     * 用于向监听端口发送信息,数据前后加上STX/ETX
     */
    @Override
    public void send(final byte[] content) {
        try {
            //防止发送空数据信息
            if ((content == null) || (content.length == 0)) {
                return;
            }
            // Two extra bytes hold the frame markers: a 3-byte payload becomes a 5-byte buffer
            // laid out as 0x02, the three bytes, then 0x03.
            final int contentLen = content.length + 2;
            final byte[] sendBuffer = new byte[contentLen];
            //STX
            sendBuffer[0] = 0x02;
            //ETX
            sendBuffer[contentLen - 1] = 0x03;
            //所有数据拷贝进来
            System.arraycopy(content, 0, sendBuffer, 1, contentLen - 2);
            // The connection is inherited from BaseClient; any exception here or in the log call
            // below is caught and logged.
            this.connection.send(sendBuffer, false);
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"[ClientYunda.send]  : " + new String(sendBuffer, "UTF-8") ,3));
        } catch (final Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "[ClientYunda.send] Catch an exception : " + ex.getMessage(),2));
        }
    }

    /**
     * CP消息 : 回复ACK
     * @param sortContent   : 消息内容
     */
    private void handleCPMessage(final String sortContent) {
        // Only the text before the first ':' names the message, so "CP01:data" is answered with
        // "ACK-CP01", framed by send.
        final String[] splitMessage = sortContent.split(":");
        final String messageName = splitMessage[0];
        final String resPonse = "ACK-" + messageName;
        send(resPonse.getBytes());
        final String messageBody = splitMessage[1];
            final JSONObject dataObj = null;
    }

    /**
     * ping消息
     * @param sortContent :
     */
    private void handlePINGMessage(final String sortContent) {
        // The reply is framed like any other send, so the peer receives 0x02, PONG, 0x03.
        final String response = "PONG";
        send(response.getBytes());
    }

    /**
     * ST消息 : 名称:slotFlag,barcode,platId,slotsContent,recvTime[,logicSlot[,businessType]]
     * @param sortContent : 分拣内容
     */
    private void handleSTMessage(final String sortContent) {
        final String[] splitMessage = sortContent.split(":");
        final String messageName = splitMessage[0];
        final String response = "ACK-" + messageName;
        // The ACK goes out before the body is parsed, so a malformed body is still acknowledged.
        send(response.getBytes());
        final String messageBody = splitMessage[1];
        /**
         * 组装json数据格式,用来统一JSON命令格式
         */
        try {
            final JSONObject requestObj = new JSONObject();
            // At least five comma-separated fields are needed; fewer throw
            // ArrayIndexOutOfBoundsException, which the catch logs. For example "1,B1,P2,7,t"
            // fills slotFlag 1, barcode B1, platId P2, slotsContent 7 and recvTime t, with
            // logicSlot and businessType left at "0".
            final String[] mesType = messageBody.split(",");
            final String slotFlag = mesType[0];
            requestObj.put("slotFlag",slotFlag);
            final String barcode = mesType[1];
            requestObj.put("barcode", barcode);
            final String platId = mesType[2];
            requestObj.put("platId", platId);
            final String slotsContent = mesType[3];
            requestObj.put("slotsContent", slotsContent);
            final String recvTime = mesType[4];
            requestObj.put("recvTime", recvTime);
            String logicSlot = "0";
            // A sixth field sets logicSlot and a seventh sets businessType; any fields after the
            // seventh are ignored.
            if (mesType.length >= 6) {
                logicSlot = mesType[5];
            }
            requestObj.put("logicSlot", logicSlot);
            String businessType = "0";
            if (mesType.length >= 7) {
                businessType = mesType[6];
            }
            requestObj.put("businessType", businessType);
            //重量固定为0
            requestObj.put("weight","0");
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "[Method]:[ClientYunda.handleSTMessage] , error:" + ex.getMessage() + "]", 2));
        }
    }
}
