/*
 * Shared constants for the sorter protocol: single-byte command codes, scan-mode and platform
 * strings, result codes, reply framing bytes and soft-lock flag values. SlotManager uses the lock
 * flags, and its trash type ids share numbers with the error codes here.
 */
package com.brameto.server.components;

public class SortCommonDefines {

	public static final String SCANNED_MODE_OBR = "OBR";
	public static final String SCANNED_MODE_MES = "MES";
	public static final String SCANNED_MODE_PLC = "PLC";
	
	public static final String SCANNED_PLAT_TYPE_MANUAL = "MANUAL";
	public static final String SCANNED_PLAT_TYPE_AUTO = "AUTO";
	
	
	/**
	 * Command codes are single bytes. 0xFF and 0xF0 need the (byte) cast because they exceed 127;
	 * as signed Java bytes they are -1 and -16.
	 */
	public static final byte COMMAND_0X04_SVR_SCANNED_BARCODE	 	= 0x04;
	public static final byte COMMAND_0X07_SVR_RESPONSE_SORT_INFO	= 0x07;
	public static final byte COMMAND_0X0E_SVR_RESET_PLAT_NOTIFY 	= 0x0E;
	
	public static final byte COMMAND_0X01_MACHINE_STATUS_NOTIFY 	= 0x01;
	public static final byte COMMAND_0X02_MACHINE_ERROR_NOTIFY  	= 0x02;
	public static final byte COMMAND_0X03_PLC_PACKET_ON	 			= 0x03;
	public static final byte COMMAND_0X08_PLC_PACKET_OFF	 		= 0x08;
	public static final byte COMMAND_0X09_PLC_SLOT_PACK	 			= 0x09;
	public static final byte COMMAND_0X0B_PLC_ERROR_PACKET_OFF		= 0x0B;
	public static final byte COMMAND_0X0A_PLC_SLOT_UNLOCK	 		= 0x0A;
	public static final byte COMMAND_0X15_PLAT_STATUS				= 0x15;
	
	public static final byte COMMAND_0X06_PLC_REQUEST_SORT_INFO 	= 0x06;
	public static final byte COMMAND_0X26_MACHINE_PARAMS_NOTIFY 	= 0x26;
	public static final byte COMMAND_0X11_ECHO_TIME_RESPONSE		= 0x11;
	
	public static final byte COMMAND_0XFF_SORT_CMD_TEST			    = (byte)0xFF;
	
	public static final byte COMMAND_0X12_SLOT_SOFT_LOCK	 	= 0x12;
	public static final byte COMMAND_0X13_SLOT_SOFT_UNLOCK	 	= 0x13;
	public static final byte COMMAND_0X14_SLOT_SOFT_LOCK_STATUS	= 0x14;
	public static final byte COMMAND_0XF0_TSH_SLOTS_NOTIFY		= (byte)0xF0;
	
	/**
	 * Codes 1 to 10 equal SlotManager's TRASH_SLOT_1 to TRASH_SLOT_10 type ids.
	 */
	public static final int ERROR_CODE_0_SUCCESS	= 0;
	public static final int ERROR_CODE_1_NO_SORT_INFO = 1;
	public static final int ERROR_CODE_2_NO_SORT_PLAN = 2;
	public static final int ERROR_CODE_3_NO_READ_BARCODE = 3;
	public static final int ERROR_CODE_4_MULTI_BARCODE = 4;
	public static final int ERROR_CODE_5_MAX_CIRCLE = 5;
	public static final int ERROR_CODE_6_LOST_PACKET = 6;
	public static final int ERROR_CODE_7_OVER_TIME = 7;
	public static final int ERROR_CODE_8_IBB_ERROR = 8;
	public static final int ERROR_CODE_9_UNKNOWN_ERROR = 9;
	public static final int ERROR_CODE_10_BAISHI_SERVER_ERROR = 10;

	/**
	 * Begins with the two REPLY_HEADER bytes and ends with the two REPLY_ENDER bytes, with 0xFF
	 * between them.
	 */
	public static final byte[] ERROR_MESSAGE = {0x02, 0x01, (byte)0xFF, 0x0D, 0x0A};
	public static final String BARCODE_DEF_NO_READ = "NoRead";
	/**
	 * Index 2 is the first byte after the two-byte REPLY_HEADER.
	 */
	public static final int PROTOCOL_COMMAND_POSITION = 2;
	public static final byte[] REPLY_ENDER = {0x0D, 0x0A};
	public static final byte[] REPLY_HEADER = {0x02, 0x01};
	
	/**
	 * Here 1 means success and 0 failure, the reverse of ERROR_CODE_0_SUCCESS above.
	 */
	public static final int ERROR_CODE_1_BAISHI_SUCCESS = 1;
	public static final int ERROR_CODE_0_BAISHI_FAILURE = 0;
	/**
	 * SlotManager.init fills every lock-status entry with this lock value, 1, and doAllocBoxInfo
	 * writes the unlock value, 0.
	 */
	public static final int SLOT_SOFT_LOCK_FLAG 			= 1;
	public static final int SLOT_SOFT_UNLOCK_FLAG			= 0;
	/**
	 * 8 is the byte size of a Java long.
	 */
	public static final int TIME_STAMP_LENGTH_LONG			= 8;
}
