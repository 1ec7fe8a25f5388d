package com.brameto.common.common.database.bean;

/**
 * One column value of a query; type 1 is a plain value, 2 a DateBean range.
 */
public class ParamBean {
	private Object value;
	/**
	 * Defaults to 1, the plain-value case, which the one-argument constructor keeps.
	 */
	private int type = 1;

	public ParamBean(Object value) {
		this.value = value;
	}

	/**
	 * Pass 2 with a DateBean value for a range.
	 */
	public ParamBean(Object value, int type) {
		this.value = value;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}
}
