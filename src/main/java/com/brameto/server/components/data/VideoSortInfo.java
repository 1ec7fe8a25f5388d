/*
 * Plain holder with getters and setters only; each value is stored and returned as given, with no
 * parsing or validation.
 */
package com.brameto.server.components.data;

/**
 * The sort code a video-coding client gave for a parcel.
 */
public class VideoSortInfo {
	/**
	 * All four fields are Strings and stay null until their setters are called.
	 */
	private String sortCode;
	private String destName;
	private String sortCodetype;
	private String complementCode;

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getSortCodetype() {
		return sortCodetype;
	}

	public void setSortCodetype(String sortCodetype) {
		this.sortCodetype = sortCodetype;
	}

	public String getComplementCode() {
		return complementCode;
	}

	public void setComplementCode(String complementCode) {
		this.complementCode = complementCode;
	}
}
