/*
 * Reads the slot ids listed in the trash slots table for the TrashSlotInfo's typeId and appends
 * them to that object's trash slot list.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.TrashSlotInfo;

import java.sql.ResultSet;

public class FetchTrashSlotsCmd implements ICommand {

    public final static String NAME = "FetchTrashSlotsCmd";

    private final String sql = "select * from tt_trash_slots where typeId=?;";

    private final TrashSlotInfo trashSlotInfo;

    public FetchTrashSlotsCmd(TrashSlotInfo trashSlotInfo) {
        this.trashSlotInfo = trashSlotInfo;
    }

    @Override
    public String getName() {
        return FetchTrashSlotsCmd.NAME;
    }
    
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setInt(1, trashSlotInfo.getTypeId());

            ResultSet rs = dbOperator.executeQuery();
            // The list is never cleared first, so running the command twice on the same
            // TrashSlotInfo adds each id again. A type with no rows still returns true with
            // nothing added.
            while (rs.next()) {
                int trashSlotId = rs.getInt("slotId");
                trashSlotInfo.getTrashSlots().add(trashSlotId);
            }
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
