/*
 * Removes up to 10000 packet-off records whose recordTime is before the DeleteData cutoff and
 * stores the removed count back in that DeleteData; the database handle is the run parameter.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelPacketOffCmd implements ICommand{

	public static final String NAME = "DelPacketOffCmd";
	private final DeleteData delPacketOff;
	/**
	 * The row limit bounds a single run, so a backlog of 15000 rows is cleared as 10000 and then
	 * 5000.
	 */
	private final String sql = "delete from tt_packet_off_info where recordTime<? limit 10000;";
	
	public DelPacketOffCmd(DeleteData delInfo) {
		this.delPacketOff = delInfo;
	}
	
	@Override
	public String getName() {
		return DelPacketOffCmd.NAME;
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		if (!(params instanceof DbOperator)) {
			return ret;
		}
		try {
			DbOperator dbOperator = (DbOperator)params;
			dbOperator.prepareStatement(sql);
			dbOperator.setTimestamp(1, delPacketOff.getDeleteBeforeTime());
			int delCount = dbOperator.executeUpdate();
			// When nothing matched, the count from an earlier run stays in DeleteData, while run
			// returns true.
			if (delCount > 0) {
				delPacketOff.setDelCount(delCount);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
