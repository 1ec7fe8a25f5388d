package com.brameto.server.components.data;

/**
 * One row of tt_version_info: a client file, its current version and the URL to update it from.
 */
public class VersionInfo {

	private String fileName;
	/**
	 * The version is kept as plain text. Nothing in this class parses or compares it.
	 */
	private String version;
	private String updateUrl;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
