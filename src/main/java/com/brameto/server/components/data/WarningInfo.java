package com.brameto.server.components.data;

import java.sql.Timestamp;

/**
 * One warning record (level, module, module id, message, record date), as stored by
 * RecordWarningInfoCmd into tt_warning_info_history.
 */
public class WarningInfo {
	private int level; // 警告级别
	private String module; // 模块
	private int moduleId; // 模块编号
	private String message; // 警告信息
	/**
	 * A java.sql.Timestamp, so it can hold nanosecond precision beyond what java.util.Date keeps.
	 */
	private Timestamp recordDate; // 登记记录的日期

	public int getLevel() {
		return level;
	}

	public String getModule() {
		return module;
	}

	public int getModuleId() {
		return moduleId;
	}

	public String getMessage() {
		return message;
	}

	public Timestamp getRecordDate() {
		return recordDate;
	}
}
