/*
 * Deletes a bounded batch of packet-on records with recordTime before the cutoff in DeleteData and
 * writes the deleted-row count into that same object; the DbOperator comes in as the run
 * parameter.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelPacketOnCmd implements ICommand{

	public static final String NAME = "DelPacketOnCmd";
	private final DeleteData delPacketOn;
	/**
	 * At most 10000 rows go per run; 12000 expired rows take two runs, 10000 then 2000.
	 */
	private final String sql = "delete from tt_packet_on_info where recordTime<? limit 10000;";
	
	public DelPacketOnCmd(DeleteData delInfo) {
		this.delPacketOn = delInfo;
	}
	
	@Override
	public String getName() {
		return DelPacketOnCmd.NAME;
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
			dbOperator.setTimestamp(1, delPacketOn.getDeleteBeforeTime());
			int delCount = dbOperator.executeUpdate();
			// A count of zero is not stored, so DeleteData keeps its previous count and the result
			// is still true.
			if (delCount > 0) {
				delPacketOn.setDelCount(delCount);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
