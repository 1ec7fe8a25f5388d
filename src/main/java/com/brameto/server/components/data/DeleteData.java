/*
 * Carries the settings for one delete pass: a count, a name, a day count and a cutoff Timestamp.
 * There is no constructor, so the ints start at 0 and the name and cutoff start at null.
 */
package com.brameto.server.components.data;

import java.sql.Timestamp;

public class DeleteData {
	private int delCount;
	private String delName;
	private int delDays;
	
	private Timestamp deleteBeforeTime;

	public int getDelDays() {
		return delDays;
	}
	public void setDelDays(int delDays) {
		this.delDays = delDays;
	}
	public String getDelName() {
		return delName;
	}
	public void setDelName(String delName) {
		this.delName = delName;
	}
	public int getDelCount() {
		return delCount;
	}

	public Timestamp getDeleteBeforeTime() {
		return deleteBeforeTime;
	}

	public void setDelCount(int delCount) {
		this.delCount = delCount;
	}

	public void setDeleteBeforeTime(Timestamp downloadTime) {
		this.deleteBeforeTime = downloadTime;
	}
}
