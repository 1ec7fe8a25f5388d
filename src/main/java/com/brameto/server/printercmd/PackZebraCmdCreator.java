/*
 * Builds a Zebra label command from a PackInfo as one UTF-8 byte array. createPackCmd first
 * normalizes "none" fields through PrinterCmdUtils, then picks a layout by box type, wraps an
 * optional message into at most six lines and finishes with the print time. The message helpers
 * measure width with characters in the U+0391 to U+FFE5 range counting 2 units and all others 1,
 * and they break lines every 30 units.
 */
package com.brameto.server.printercmd;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.PackInfo;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class PackZebraCmdCreator {

    private final static Logger logger = Logger.getLogger(PackZebraCmdCreator.class);

    private static PackZebraCmdCreator instance = new PackZebraCmdCreator();

    public static PackZebraCmdCreator getInstance() {
        return instance;
    }

    private PackZebraCmdCreator() {
    }

    /**
     * Returns null instead of throwing when anything fails, for example when the box type or
     * message is null.
     */
    public byte[] createPackCmd(PackInfo packInfo) {
        byte[] cmdBuffer = null;

        PrinterCmdUtils.getInstance().preHandlePacketInfo(packInfo);

        try {
            String cmd = "^XA";

            //定义宋体字体
            cmd = cmd + "^CW1,E:SIMSUN.FNT^FS";
            //设置字体编码格式为UTF-8
            cmd = cmd + "^CI28";

            String boxType = packInfo.getBoxType();
            if (boxType.equals("1")){
                //条码
                cmd = cmd + "^FO100,100^BY4^BCN,300,Y,N,N^FD" + packInfo.getBarcode() + "^FS";
                //格口150
                cmd = cmd + "^FO300,500^A1N150,150^FD格口:^FS";
                cmd = cmd + "^FO720,500^A1N150,150^FD" + packInfo.getSlotId() + "^FS";
                //票数
                cmd = cmd + "^FO300,800^A1N150,150^FD票数:^FS";
                cmd = cmd + "^FO720,800^A1N150,150^FD" + packInfo.getPackCounts() + "^FS";

            } else {
                //格口
                cmd = cmd + "^FO300,100^A1N100,100^FD格口号:^FS";
                cmd = cmd + "^FO700,100^A1N100,100^FD" + packInfo.getSlotId() + "^FS";

                //message
                String message = packInfo.getMessage();
                // Literal "none" and empty messages print nothing; any other message gets the
                // prefix, and the prefix also counts toward the width limit.
                if ( (!message.equals("")) && !message.equals("none") ) {
                    message = "打印信息:" + message;
                } else {
                    message="";
                }

                int messageLen = getMessageLength(message);
                 // A message wider than 180 units is logged and left off the label, but the label
                 // is still produced.
                 if (messageLen <= (6*30)) { //at most 6 lines of 30
                    String []messageList = handlerMessageToList(message);
                    cmd = cmd + handlerMessage(messageList);
                } else {
                    LogUtil.LogDebug(logger, "[PackZebraCmdCreator.createPackCmd] messageList Length error: " + message);
                }
            }

            //Print Time
             //定义时间的格式
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strTimeString = df.format(new Date());
            cmd = cmd + "^FO100,1100^A1N70,70^FD打印时间:" + strTimeString + "^FS";

            //end
            cmd = cmd + "^XZ";
            // ^CI28 declares UTF-8, so the command is encoded as UTF-8.
            cmdBuffer = cmd.getBytes(StandardCharsets.UTF_8);

        } catch (Exception ex) {
            cmdBuffer = null;
        }

        return cmdBuffer;
    }

    private String handlerMessage(String[] messageList) {
        String ret = "";
        int routeNameLen = messageList.length;
        int[] positionX = {80, 80, 80, 80, 80, 80, 80};
        int[] positionY = {300, 400, 500, 600, 700, 800 };

        for (int i = 0; i < routeNameLen; i++) {
            // Lines fill in order, so the first empty line marks the end of the text.
            if ( messageList[i].equals(""))
                break;
            ret = ret + "^FO" + positionX[i] + "," + positionY[i] + "^A1N70,70^FD" + messageList[i] + "^FS";
        }
        return ret;
    }

    private String[] handlerMessageToList(String message) {
        //max is 6 lines
        String[] messageList = {"", "", "", "", "", ""};

        int strLen = 0;
        for (int i = 0; i < message.length(); i++) {
            String messageCache = message.substring(i,i+1);

            int messageCacheLen = getMessageLength(messageCache);
            strLen += messageCacheLen;
            int intPosition = getMessageListPosition(strLen);
            messageList[intPosition] += messageCache;
        }
        return messageList;
    }

    private int getMessageLength(String value) {
        int valueLength = 0;
        // Characters from U+0391 to U+FFE5 count as 2 units; for example, two ASCII letters plus
        // two such characters measure 6.
        String chinese = "[\u0391-\uffe5]";
        for (int i = 0; i < value.length(); i++) {
            //获取一个字符
            String temp = value.substring(i, i + 1);
            //判断是否为中文字符
            if (temp.matches(chinese)) {
                //中文字符长度为2
                valueLength += 2;
            } else {
                //其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }

    private int getMessageListPosition(int strLen) {
        int ret;
        // 30 width units per line
        ret = ((strLen - 1) / 30);
        return ret;
    }

}
