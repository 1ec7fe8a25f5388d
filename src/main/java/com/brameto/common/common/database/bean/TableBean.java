package com.brameto.common.common.database.bean;

/**
 * The table a helper query runs on.
 */
public class TableBean {
	/**
	 * Null until setTableName is called.
	 */
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
