package com.brameto.server.components;

/**
 * 分拣系统共通定义类
 */
public class SortCommonDefines {

	// 无读码字符串定义
	public static final String BARCODE_DEF_NO_READ = "NoRead";
	
	// 错误码3：无读码
	public static final int ERROR_CODE_3_NO_READ_BARCODE = 3;
	// 错误码4：多读码
	public static final int ERROR_CODE_4_MULTI_BARCODE = 4;

}
