package com.brameto.server.components.data;

/**
 * Registration record read by the FetchRegDate command: the stored code, its valid date, and
 * whether the registration table exists. tbExist stays true unless that read finds no table.
 */
public class RegCodeInfo {

	private String md5Code;
	private String validDate;
	/**
	 * Defaults to true, so a new record reports the table as present until the read says
	 * otherwise.
	 */
	private boolean tbExist = true;

	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public boolean isTbExist() {
		return tbExist;
	}
}
