/*
 * Mutable holder with plain accessors and no logic; values are stored and returned exactly as
 * given, with no check tying one field to another.
 */
package com.brameto.server.components.data;

/**
 * Run status of the sorter: the 002 line reports status and pipeline, the others mode and client status.
 */
public class SorterStatus {
	/**
	 * The four String fields are null until set.
	 */
	private String status;
	private String pipeline;
	private String currentMode;
	private String sortMode;
	/**
	 * Starts at 0 when never set, so an unset client status reads as 0.
	 */
	private int clientStatus;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPipeline() {
		return pipeline;
	}

	public void setPipeline(String pipeline) {
		this.pipeline = pipeline;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(String currentMode) {
		this.currentMode = currentMode;
	}

	public String getSortMode() {
		return sortMode;
	}

	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	public int getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(int clientStatus) {
		this.clientStatus = clientStatus;
	}
}
