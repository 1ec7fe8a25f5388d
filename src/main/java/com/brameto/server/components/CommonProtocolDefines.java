/*
 * Byte codes and fixed values for a binary protocol with sorters and PLCs: command identifiers,
 * status codes, framing bytes and one JSON key. Several names share a value (0x02, 0x04, 0x05,
 * 0x0A, 0x0B and 0x0E each have more than one), so a command byte alone does not tell those
 * meanings apart and the surrounding context must decide. Codes above 0x7F are cast to byte and so
 * are negative in Java.
 */
package com.brameto.server.components;

public class CommonProtocolDefines {

    public static final byte COMMAND_0X01_MACHINE_STATUS_NOTIFY = 0x01;

    public static final byte COMMAND_0X02_SYCHRONIZATION_STATISTICS = 0x02;

    public static final byte COMMAND_0X03_PACKET_ON = 0x03;

    public static final byte COMMAND_0X04_INPUT_BARCODE_RESPONSE = 0x04;

    /**
     * Same value as the input-barcode response above, so a switch cannot list both as case labels;
     * the compiler rejects duplicate cases.
     */
    public static final byte COMMAND_0X04_SCANNED_BARCODE_REQUEST = 0x04;

    public static final byte COMMAND_0X05_SCANNED_BARCODE_RESPONSE = 0x05;

    /**
     * Shares 0x05 with the scanned-barcode response and the test packet-off code.
     */
    public static final byte COMMAND_0X05_SCANNED_CONFIRM_REQUEST = 0x05;

    public static final byte COMMAND_0X06_REQUEST_SORT_INFO = 0x06;

    public static final byte COMMAND_0X07_REQUEST_SORT_INFO_RESPONSE = 0x07;

    public static final byte COMMAND_0X08_PACKET_OFF_DOWN = 0x08;

    public static final byte COMMAND_0X09_SLOT_EXCEPTION_NOTIFY = 0x09;

    public static final byte COMMAND_0X0A_SLOT_EMPTY_NOTIFY = 0x0A;

    public static final byte COMMAND_0X0A_SLOT_FULL_NOTIFY = 0x0A;

    /**
     * Third name for 0x0A, alongside the slot empty and slot full notifies.
     */
    public static final byte COMMAND_0X0A_SLOT_STATUS = 0x0A;

    public static final byte COMMAND_0X0B_SORT_PLAN_REQUEST = 0x0B;

    /**
     * Request and response share 0x0B, so direction cannot be read from this byte.
     */
    public static final byte COMMAND_0X0B_SORT_PLAN_RESPONSE = 0x0B;

    public static final byte COMMAND_0X0C_SCHEME_CHANGE_NOTIFY = 0x0C;

    public static final byte COMMAND_0X0E_PLAT_STATUS_NOTIFY= 0x0E;

    public static final byte COMMAND_0X0E_RESET_PLAT_NOTIFY = 0x0E;

    public static final byte COMMAND_0X0F_PRINT_SLOT_PACK_REQUEST = 0x0F;

    public static final byte COMMAND_0X1F_SERVER_KEEPLIVED_REQUEST = 0x1F;

    public static final byte COMMAND_0X11_ECHO_TIME_RESPONSE = 0x11;

    public static final byte COMMAND_0X12_QUERY_TRASH_SLOT_RESPONSE = 0x12;

    public static final byte COMMAND_0X23_SET_PLAT_MODE_RESPONSE = 0x23;

    public static final byte COMMAND_0X24_GET_PLAT_MODE_RESPONSE = 0x24;

    public static final byte COMMAND_0X25_PRINT_UNLOCK_NOTIFY = 0x25;
    
    public static final byte COMMAND_0X26_SORT_STATUS_NOTIFY = 0x26;

    /**
     * (byte) 0xE5 is -27; compare a read byte against this constant, or mask it with 0xFF before
     * comparing with the int 0xE5.
     */
    public static final byte COMMAND_0XE5_DB_FAILED_NOTIFY = (byte) 0xE5;
    public static final byte COMMAND_0XE6_SORT_INFO_COM_NOTIFY = (byte) 0xE6;

    public static final byte COMMAND_0XF0_TSH_SLOTS_NOTIFY = (byte) 0xF0;
    public static final byte COMMAND_0XF6_SERVER_HANDLE_SPEED_NOTIFY = (byte) 0xF6;

    public static final byte COMMAND_0XF7_SERVER_NO_DATA_NOTIFY = (byte) 0xF7;

    public static final byte COMMAND_0XF8_SWITCH_QUIT_REQUEST = (byte) 0xF8;

    public static final byte COMMAND_0XF9_DATA_MATRIX_MODE = (byte) 0xF9;

    public static final byte COMMAND_0XFA_SERVER_STATUS_NOTIFY = (byte) 0xFA;

    // 响应命令定义
    public static final byte COMMAND_0X30_CAR_STATUS                 = 0x30;
    public static final byte COMMAND_0X31_SLOT_STATUS                = 0x31;
    public static final byte COMMAND_0X32_PLAT_STATUS                = 0x32;
    public static final byte COMMAND_0X33_EMERGENCY_STATUS           = 0x33;
    public static final byte COMMAND_0X34_MOTOR_STATUS               = 0x34;
    public static final byte COMMAND_0X35_PLC_STATUS                 = 0x35;
    public static final byte COMMAND_0X36_MACHINE_STATUS             = 0x36;

    // 摇臂上传命令
    public static final byte COMMAND_0X60_ROCKER_KEEP_ALIVE         = 0x60;
    public static final byte COMMAND_0X61_ROCKER_PLC_STATUS         = 0x61;
    public static final byte COMMAND_0X62_ROCKER_STATUS_CHANGE      = 0x62;
    public static final byte COMMAND_0X63_ROCKER_ALARM_UPLOAD       = 0x63;

    // 摆轮上传命令
    public static final byte COMMAND_0X70_WHEEL_KEEP_ALIVE         = 0x70;
    public static final byte COMMAND_0X71_WHEEL_PLC_STATUS         = 0x71;
    public static final byte COMMAND_0X72_WHEEL_STATUS_CHANGE      = 0x72;
    public static final byte COMMAND_0X73_WHEEL_ALARM_UPLOAD       = 0x73;

    // 以下为测试指令定义
    public static final byte COMMAND_0X02_TEST_PACKET_ON = 0x02; // 试包

    public static final byte COMMAND_0X04_TEST_SCANNED_BARCODE_REQUEST = 0x04; // 扫描到面单

    public static final byte COMMAND_0X05_TEST_PACKET_OFF = 0x05; // 试包OFF
    
    /**
     * final fixes only the reference, so callers must not write into this shared four-byte array.
     */
    public static final byte[] ERROR_MESSAGE = new byte[] { (byte)0xFF, (byte)0xFF, (byte)0xFF ,(byte)0xFF} ;

    // Json Key
    public static final String JSON_SERVICE_NAME                    = "ServiceName";

    /**
     * Zero-based index, so the command code is the third byte of a frame.
     */
    public static final int PROTOCOL_COMMAND_POSITION = 2;

    /**
     * Eight bytes, the size of a Java long.
     */
    public static final int TIME_STAMP_LENGTH_LONG = 8;

    // 机器状态定义
    public static final int               MACHINE_0X01_STATUS_START             = 0x01;
    /**
     * Machine states are int values, not byte, so they compare against an int read from the
     * message.
     */
    public static final int               MACHINE_0X02_STATUS_STOP              = 0x02;
    public static final int               MACHINE_0X03_STATUS_EMERGENCY_STOP    = 0x03;
    public static final int               MACHINE_0X04_STATUS_WAIT              = 0x04;
    public static final int               MACHINE_0X05_STATUS_RUN               = 0x05;
    public static final int               MACHINE_0X06_STATUS_STARTING          = 0x06;
    public static final int               MACHINE_0X0B_STATUS_CUT_STOP          = 0x0B;

    /**
     * Two-byte reply prefix, used with REPLY_ENDER, whose bytes 0x0D 0x0A are ASCII carriage
     * return and line feed.
     */
    public static final byte[] REPLY_HEADER = new byte[] { 0x03, 0x01 };
    public static final byte[] REPLY_ENDER = new byte[] { 0x0D, 0x0A };
}
