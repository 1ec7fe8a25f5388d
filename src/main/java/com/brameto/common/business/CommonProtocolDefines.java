/*
 * Shared protocol constants: an error reply payload, where the command sits inside a frame, and
 * the byte length of a timestamp.
 */
package com.brameto.common.business;

public class CommonProtocolDefines
{
	//异常时返回客户端的消息
	public static final byte[] ERROR_MESSAGE = { -1, -1, -1, -1, };

	// 计算协议命令在帧内的定位
	public static final int PROTOCOL_COMMAND_POSITION = 2;

	// 时间戳信息长度(单位：字节)
	// 长整型，为毫秒数,通过System.currentTimeMillis()获取即可
	public static final int TIME_STAMP_LENGTH_LONG = 8;
}
