/*
 * Shared constants for the sorter protocol: command bytes, several groups of result and error
 * codes, plat and scan modes, frame header and trailer bytes, and slot lock flags. All are
 * compile-time values except the three byte arrays, which are shared mutable arrays that callers
 * must not write into.
 */
package com.brameto.server.components;

/**
 * 分拣公用的一些常量数据
 */
public class SortCommonDefines {
	/**未识读条码**/
	public static final String BARCODE_DEF_NO_READ = "NoRead";
	/**急停**/
	public static final byte COMMAND_0X33_EMERGENCY_STOP = 51;
	/**机器状态通知**/
	public static final byte COMMAND_0X01_MACHINE_STATUS_NOTIFY = 1;
	/**机器异常通知**/
	public static final byte COMMAND_0X02_MACHINE_ERROR_NOTIFY = 2;
	/**包裹上件**/
	public static final byte COMMAND_0X03_PLC_PACKET_ON = 3;
	/**服务器扫描条码**/
	public static final byte COMMAND_0X04_SVR_SCANNED_BARCODE = 4;
	/**PLC扫描条码**/
	public static final byte COMMAND_0X05_PLC_SCANNED_BARCODE = 5;
	/**PLC请求分拣信息**/
	public static final byte COMMAND_0X06_PLC_REQUEST_SORT_INFO = 6;
	/**服务器回复分拣信息**/
	public static final byte COMMAND_0X07_SVR_RESPONSE_SORT_INFO = 7;
	/**分拣机向服务器反馈落格信息**/
	public static final byte COMMAND_0X08_PLC_PACKET_OFF = 8;
	/**
	 * Each command constant's decimal value equals the hex in its name, e.g. 0x0E is 14 and 0x26
	 * is 38. The two values above 127 need a cast, so 0xF0 is stored as -16 and 0xFF as -1, and a
	 * received byte must be compared with these constants rather than with the int literals.
	 */
	public static final byte COMMAND_0X09_PLC_SLOT_PACK = 9;
	public static final byte COMMAND_0X0A_PLC_SLOT_UNLOCK = 10;
	/**落格异常**/
	public static final byte COMMAND_0X0B_PLC_ERROR_PACKET_OFF = 11;
	/**服务器发送重置平台指令**/
	public static final byte COMMAND_0X0E_SVR_RESET_PLAT_NOTIFY = 14;
	/*心跳时间指令*/
	public static final byte COMMAND_0X11_ECHO_TIME_RESPONSE = 17;
	/*锁格指令*/
	public static final byte COMMAND_0X12_SLOT_SOFT_LOCK = 18;
	/*解锁指令*/
	public static final byte COMMAND_0X13_SLOT_SOFT_UNLOCK = 19;
	/*锁格状态指令*/
	public static final byte COMMAND_0X14_SLOT_SOFT_LOCK_STATUS = 20;
	/*平台状态*/
	public static final byte COMMAND_0X15_PLAT_STATUS = 21;

	/**
	 * 机器参数配置
	 * **/
	public static final byte COMMAND_0X26_MACHINE_PARAMS_NOTIFY = 38;

	/**
	 * 分拣机格口信息
	 **/
	public static final byte COMMAND_0XF0_TSH_SLOTS_NOTIFY = (byte) 0xF0;
	
	/**
	 * 测试发送命令
	 * **/
	public static final byte COMMAND_0XFF_SORT_CMD_TEST = (byte) 0xFF;

	/**
	 * 错误常量 ERROR CODE
	 * **/
	/***无错误*/
	public static final int ERROR_CODE_0_SUCCESS = 0;
	/***无分拣指令*/
	public static final int ERROR_CODE_1_NO_SORT_INFO = 1;
	/***无分拣计划*/
	public static final int ERROR_CODE_2_NO_SORT_PLAN = 2;
	/***识读NoRead*/
	public static final int ERROR_CODE_3_NO_READ_BARCODE = 3;
	/*多条码*/
	public static final int ERROR_CODE_4_MULTI_BARCODE = 4;
	/*最大环游圈数*/
	public static final int ERROR_CODE_5_MAX_CIRCLE = 5;
	/*丢包*/
	public static final int ERROR_CODE_6_LOST_PACKET = 6;
	/*超时*/
	public static final int ERROR_CODE_7_OVER_TIME = 7;
	/**
	 * The internal error codes run from 0 to 18 with no gaps or repeats.
	 */
	public static final int ERROR_CODE_8_IBB_ERROR = 8;
	/****服务器内部错误****/
	public static final int ERROR_CODE_9_JD_SVR_INTER_ERROR = 9;
	/****服务参数错误 ****/
	public static final int ERROR_CODE_10_JD_SVR_PARAMS_ERROR = 10;
	
	/****服务超时****/
	public static final int ERROR_CODE_11_JD_SVR_OVER_TIME= 11;
	
	/****空码****/
	public static final int ERROR_CODE_12_JD_SVR_NULL_CODE = 12;
	
	/****无平台对应的格口****/
	public static final int ERROR_CODE_13_JD_SVR_NO_CHUTECODE = 13;
	/****无站点编码**/
	public static final int ERROR_CODE_14_JD_SVR_NO_SITECODE = 14;
	public static final int ERROR_CODE_15_JD_SVR_EXP120 = 15;
	public static final int ERROR_CODE_16_JD_SVR_EXP130 = 16;
	/**MES校验拒绝**/
	public static final int ERROR_CODE_17_MES_REJECT = 17;
	/**非法的/无效的订单**/
	public static final int ERROR_CODE_18_INVALID_BARCODE = 18;

	/**
	 * These status codes are separate from the 0 to 18 error codes. 400 and 402 carry the same
	 * no-sort-plan name, so code that tests for that case must check both values.
	 */
	public static final int JD_CODE_500_SERVER_ERROR = 500;
	
	public static final int JD_CODE_400_NO_SORT_PLAN = 400;
	public static final int JD_CODE_401_NO_SORT_INFO = 401;
	
	public static final int JD_CODE_402_NO_SORT_PLAN = 402;
	/**
	 * Its value is 1000, and callers must compare against that value.
	 */
	public static final int JD_CODE_10000_ERROR_PARAMS = 1000;
	public static final int JD_CODE_200_OK = 200;
	
	public static final int JD_CODE_405_ALL_SLOT_LOCK = 405;
	
	/**
	 * 0x15 is 21, the same value as COMMAND_0X15_PLAT_STATUS, so the two cannot be told apart by
	 * value alone.
	 */
	public static final int OP_CODE_NORMAL_SORT = 0x15;
	public static final String JD_CODE_KEY = "JD-Code";

	/*错误信息*/
	public static final byte[] ERROR_MESSAGE = new byte[] { 0x02, 0x01, (byte) 0xFF, 0x0D, 0x0A };
	
	/*快递的反馈关键词：0--失败 1--成功*/
	public static final int DEPPON_CODE_0_FAIL=0;
	public static final int DEPPON_CODE_1_SUCCESS=1;
	
	/**
	 * These feedback error codes take one value each from 987 to 997, well apart from the 0/1
	 * result pair above.
	 */
	public static final int DEPPON_ERROR_CODE_997_OBR_NOREAD=997;
	public static final int DEPPON_ERROR_CODE_996_NOT_DEPPON_WAYBILL=996;
	public static final int DEPPON_ERROR_CODE_995_WRAN_WEIGHT_AND_OVER_MAX_TIMES=995;
	public static final int DEPPON_ERROR_CODE_994_WARN_SUM_AND_OVER_MAX_TIMES=994;
	public static final int DEPPON_ERROR_CODE_993_SLOT_LOCK_AND_OVER_MAX_TIMES=993;
	public static final int DEPPON_ERROR_CODE_992_COMPLEMENT_OVER_TIME_AND_OVER_MAX_TIMES=992;
	public static final int DEPPON_ERROR_CODE_991_PACKET_OVER_BORDER=991;
	public static final int DEPPON_ERROR_990_CODE_OVER_TIME=990;
	public static final int DEPPON_ERROR_CODE_989_MULTI_BARCODE=989;
	public static final int DEPPON_ERROR_CODE_988_NO_SLOT_INFO=988;
	public static final int DEPPON_ERROR_CODE_987_NO_ROUTER_INFO=987;
	
	/**
	 * 3 matches ERROR_CODE_3_NO_READ_BARCODE, while 2 shares its value with
	 * ERROR_CODE_2_NO_SORT_PLAN under a different name.
	 */
	public static final int YUN_ERROR_CODE_3_OBR_NOREAD=3;
	public static final int YUN_ERROR_CODE_2_NO_SLOT=2;
	
	/*基础常量*/
	/***半自动平台(手工识别)**/
	public static final int PLAT_MODE_SEMI_AUTO_OBR = 1;
	/***全自动平台（OBR）**/
	public static final int PLAT_MODE_TOTAL_AUTO_OBR = 2;
	/**扫码** **/
	public static final int PLAT_MODE_SCANNED_BARCODE = 3;
	/**时间戳长度**/
	public static final int TIME_STAMP_LENGTH_LONG = 8;
	/** 协议命令所在字节位置 */
	public static final int PROTOCOL_COMMAND_POSITION = 0x02;
	/** 回复数据包头*/
	public static final byte[] REPLY_HEADER = {2,1}; 
	
	/**
	 * ERROR_MESSAGE starts with the same two bytes as REPLY_HEADER and ends with these two,
	 * carriage return and line feed.
	 */
	public static final byte[] REPLY_ENDER = {(byte)0x0D,(byte)0x0A}; 
	
	/** 扫描方式*/
	public static final String SCANNED_MODE_OBR = "OBR";
	
	public static final String SCANNED_MODE_MES = "MES";

	public static final String SCANNED_MODE_PLC = "PLC";
	
	/** 扫描平台类型*/
	public static final String SCANNED_PLAT_TYPE_AUTO = "AUTO";
	
	/**
	 * PlatInstance.handleScannedCommand compares scannedPlatType with the literal "MANUAL" using
	 * exact, case-sensitive equals, so this spelling decides when siteCode is read.
	 */
	public static final String SCANNED_PLAT_TYPE_MANUAL = "MANUAL";
	
	/**分拣机锁格动作**/
	public static final int SLOT_SOFT_UNLOCK_FLAG = 0;
	
	/**
	 * Lock is 1 and unlock is 0, a different pair from the plat modes, which start at 1.
	 */
	public static final int SLOT_SOFT_LOCK_FLAG = 1;
}
