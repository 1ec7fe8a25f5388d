/*
 * Loads the slot ids stored for one type id in tt_trash_slots. It appends them to the list inside
 * the held TrashSlotInfo, so callers read the ids from that object and use the Boolean only as a
 * success flag.
 */
package com.brameto.server.commands.common;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.TrashSlotInfo;

import java.sql.ResultSet;

public class TrashSlotsCmd implements ICommand {

	private final String sql="select * from tt_trash_slots where typeId=?;";
	private final TrashSlotInfo trashSlotInfo;
	
	public TrashSlotsCmd(TrashSlotInfo trashSlotInfo) {
		this.trashSlotInfo=trashSlotInfo;
	}

	@Override
	public String getName() {
		return "TrashSlots";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
		if(params instanceof DbOperator==false){
            return ret;
        }
		try {
			DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);
            dbOperator.setInt(1,trashSlotInfo.getTypeId());
            ResultSet rs=dbOperator.executeQuery();
            // Ids are appended to whatever the list already holds. A slotId that is not a decimal
            // integer throws NumberFormatException, so run returns false while keeping the ids
            // already added.
            while (rs.next()) {
				String trashSlotId=rs.getString("slotId");
				trashSlotInfo.getTrashSlots().add(Integer.parseInt(trashSlotId));
			}
            // Reached even when no row matches, so an unknown type id gives true with the list
            // unchanged.
            ret=true;
		} catch (Exception e) {
			ret=false;
		}
		return ret;
	}
}
