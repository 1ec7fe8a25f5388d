package com.brameto.common.common.database.bean;

/**
 * A time range: begin and end as "yyyy-MM-dd HH:mm:ss".
 */
public class DateBean {
	private String begin;
	private String end;

	/**
	 * Neither value is checked. Format and order are up to the caller.
	 */
	public DateBean(String begin, String end) {
		this.begin = begin;
		this.end = end;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}
}
