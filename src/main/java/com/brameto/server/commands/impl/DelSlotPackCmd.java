/*
 * Deletes up to 10000 slot-pack records with recordTime before the cutoff held in DeleteData and
 * writes the removed count back into it; the database handle is passed as the run parameter.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelSlotPackCmd implements ICommand{

	public static final String NAME = "DelSlotPackCmd";
	private final DeleteData delSlotPack;
	/**
	 * One run deletes no more than 10000 rows, so 20001 expired rows take three runs.
	 */
	private final String sql = "delete from tt_slot_pack_info where recordTime<? limit 10000;";
	
	public DelSlotPackCmd(DeleteData delPackInfo) {
		this.delSlotPack = delPackInfo;
	}
	
	@Override
	public String getName() {
		return DelSlotPackCmd.NAME;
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
			dbOperator.setTimestamp(1, delSlotPack.getDeleteBeforeTime());
			int delCount = dbOperator.executeUpdate();
			// A zero result leaves DeleteData's count as it was, but run still reports success.
			if (delCount > 0) {
				delSlotPack.setDelCount(delCount);
			}
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

}
