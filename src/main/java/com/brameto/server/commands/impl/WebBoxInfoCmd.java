/*
 * Fills the BoxInfo of a slot in place with a fresh box code, the fixed type "0" and the slot id,
 * with no network call, and run always returns true.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.SlotInfo;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * 创建一个箱子上传上去
 */
public class WebBoxInfoCmd implements ICommand {
	public final static String NAME = "WebBoxInfoCmd";
	private static final Logger logger = Logger.getLogger(WebBoxInfoCmd.class);
	
	private final SlotInfo slotInfo;
	
	public WebBoxInfoCmd(SlotInfo slotInfo) {
		this.slotInfo = slotInfo;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object params) {
		parseBoxInfos();
		return true;
	}
	
	private void parseBoxInfos() {
		String slotId = slotInfo.getSlotId();
		BoxInfo boxInfo = slotInfo.getBoxInfo();
		// 通过当前时间 + 格口id 唯一标识格口
		Timestamp ts = new Timestamp(System.currentTimeMillis());//获取当前时间戳
        // The code is the formatted current time with the regex matches and then the dots removed,
        // followed by "-" and the slot id. This way two slots handled at the same instant still
        // get distinct codes.
        DateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");//转换模式
        String strCurTime = sdf.format(ts);
        String response = strCurTime.replaceAll("[[\\s-:punct:]]","");//通过正则表达式的方式去除掉日期字符串中的分割字符
        response = response.replace(".", "");
        response = response + "-" + slotId;
		
		// The BoxInfo is changed in place, so the caller sees the new values through slotInfo.
		boxInfo.setBoxCode(response);
		// 箱子类型固定为 "0"
		boxInfo.setBoxType("0");
		boxInfo.setSlotId(slotId);
	}

}
