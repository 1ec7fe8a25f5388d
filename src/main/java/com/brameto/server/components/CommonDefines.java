/*
 * Holds constants shared by the platform server: one-byte command codes of the PC protocol, byte
 * sequences that frame reply messages, protocol field widths and slot lock values, and JSON key
 * strings. Several codes share a value under request and response names (0x04, 0x05, 0x0A, 0x0B,
 * 0x0E). So the command byte alone does not say which of the paired constants a message means; the
 * surrounding context must.
 */
package com.brameto.server.components;

/**
 * A Definition Class Used For Platform Server
 */
public class CommonDefines {
    /**
     * 从PC发送来的命令
     */
    public static final byte COMMAND_0X01_MACHINE_STATUS_NOTIFY = 0x01;
    public static final byte COMMAND_0X02_SYCHRONIZATION_STATISTICS = 0x02;
    public static final byte COMMAND_0X03_PACKET_ON = 0x03;   // 落包命令
    public static final byte COMMAND_0X04_SCANNED_BARCODE_REQUEST = 0x04; //建立小车与条码Map关系的请求
    /**
     * This has the same value as the request above, so a Java switch on the command byte cannot
     * list both as separate case labels.
     */
    public static final byte COMMAND_0X04_INPUT_BARCODE_RESPONSE = 0x04;
    public static final byte COMMAND_0X05_SCANNED_BARCODE_RESPONSE = 0x05; //建立小车与条码关系的返回
    /**
     * This shares 0x05 with the scanned-barcode response, so the two can only be told apart by
     * context.
     */
    public static final byte COMMAND_0X05_SCANNED_CONFIRM_REQUEST = 0x05; //与PC确定扫码后格口正确的条码请求
    public static final byte COMMAND_0X06_REQUEST_SORT_INFO = 0x06;//向PC请求获取相关分拣信息
    public static final byte COMMAND_0X07_REQUEST_SORT_INFO_RESPONSE = 0x07;//PC返回分拣判图信息
    public static final byte COMMAND_0X08_PACKET_OFF_DOWN = 0x08;//小车停稳，检测格口状态
    public static final byte COMMAND_0X09_SLOT_EXCEPTION_NOTIFY = 0x09;//格口状态异常
    public static final byte COMMAND_0X0A_SLOT_FULL_NOTIFY = 0x0A;//格口已满，通知上位机
    /**
     * This is the same byte as the slot-full notify; the code byte alone cannot show whether a
     * slot is full or empty.
     */
    public static final byte COMMAND_0X0A_SLOT_EMPTY_NOTIFY = 0x0A;//格口已空，通知上位机
    public static final byte COMMAND_0X0B_SORT_PLAN_REQUEST = 0x0B;//发送到格口并生成相关分拣方案
    public static final byte COMMAND_0X0B_SORT_PLAN_RESPONSE = 0x0B;
    public static final byte COMMAND_0X0C_SCHEME_CHANGE_NOTIFY = 0x0C;
    public static final byte COMMAND_0X0E_RESET_PLAT_NOTIFY = 0x0E;
    public static final byte COMMAND_0X0E_PLAT_STATUS_NOTIFY = 0x0E; // 包括小车三,四板报警、车头错乱、电池电量低、出格电机故障等
    public static final byte COMMAND_0X0F_PRINT_SLOT_PACK_REQUEST = 0x0F;//打印实际格口小袋的信息
    public static final byte COMMAND_0X11_ECHO_TIME_RESPONSE = 0x11;
    public static final byte COMMAND_0X12_QUERY_TRASH_SLOT_RESPONSE = 0x12;
    public static final byte COMMAND_0X23_SET_PLAT_MODE_RESPONSE = 0x23;    // 设置模式
    public static final byte COMMAND_0X24_GET_PLAT_MODE_RESPONSE = 0x24;    // 查询模式

    /**
     * Java bytes are signed, so -1 and -2 are the 0xFF and 0xFE values in these names; the literal
     * 0xFF would not fit in a byte without a cast.
     */
    public static final byte COMMAND_0XFF_PRINTER_STATUS_NOTIFY = -1;
    public static final byte COMMAND_0XFE_MACHINE_STATUS_NOTIFY = -2;
    
    /**
     * 用于定义应答报文的头和尾
     */
    public static final byte[] REPLY_HEADER = new byte[]{ 0x02, 0x01 };
    /**
     * final fixes only the array reference; the elements can still be written by any caller, and
     * the change would be seen by every user of the constant.
     */
    public static final byte[] REPLY_ENDER = new byte[]{ 0x0D, 0x0A };
    public static final byte[] ERROR_MESSAGE = new byte[]{ -1, -1, -1, -1 };
    public static final byte[] REPLAY_FULL_SLOT_NOTIFY = new byte[]{ 0x02 };

    public static final int PROTOCOL_CAR_ID_SIZE = 2;
    public static final int PROTOCOL_SERIAL_NUMBER_BUFFER_SIZE = 1;
    public static final int PROTOCOL_SERIAL_NUMBER_SIZE = 4;
    public static final int PROTOCOL_SLOT_BUFFER_SIZE = 2;
    public static final int PROTOCOL_VOLUME_BUFFER_SIZE = 4;
    public static final int PROTOCOL_WEIGHT_BUFFER_SIZE = 2;
    public static final int TIME_STAMP_LENGTH_LONG = 8;
    public static final int PROTOCOL_SLOT_IS_UNLOCKED = 0;
    public static final int PROTOCOL_SLOT_IS_LOCKED = 1;

    /**
     * Index 2 is the first position after a two-byte header such as REPLY_HEADER, which takes
     * indexes 0 and 1.
     */
    public static final int PROTOCOL_COMMAND_POSITION = 2;  // 命令位置
    
    // JSON Defines
    public static final String JSON_SERVICE_NAME = "ServiceName";
    public static final String SYSTEM_TIME = "SystemTime";
    /**
     * This is the four-character text "null", not a Java null, so checks against it must use
     * equals.
     */
    public static final String NULL_DEFINE = "null";
    public static final String NONE_DEFINE = "NONE";
}
