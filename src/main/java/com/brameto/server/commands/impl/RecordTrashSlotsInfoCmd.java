/*
 * Records the trash slot ids held in a TrashSlotInfo as rows of tt_trash_slots, one row per slot,
 * in a single batch. run checks for a DbOperator and a non-empty slot list, then prepares the
 * insert with auto-commit off. It queues each id and executes the batch, committing only when a
 * non-empty result array comes back.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.TrashSlotInfo;

public class RecordTrashSlotsInfoCmd implements ICommand {
    public static final String NAME = "RecordTrashSlotsInfoCmd";
    private final TrashSlotInfo trashSlotInfo;
    private final String sql = "insert into tt_trash_slots(slotId) values (?) ";

    public RecordTrashSlotsInfoCmd(TrashSlotInfo trashSlotInfo) {
        this.trashSlotInfo = trashSlotInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        // A null TrashSlotInfo or an empty slot list returns false without any database call.
        if(trashSlotInfo == null || trashSlotInfo.getTrashSlots().size() == 0) return ret;
        try {
            DbOperator dbOperator = (DbOperator) params;
            // clear old parameters.
            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);
            dbOperator.setAutoCommit(false);
            for(int i = 0; i<trashSlotInfo.getTrashSlots().size(); i++) {
                // Each element is cast to Integer before binding. A non-Integer or null element
                // throws, and the catch below turns that into false.
                dbOperator.setInt(1,(Integer) trashSlotInfo.getTrashSlots().get(i));
                dbOperator.addBatch();
            }
            int[] rs = dbOperator.executeBatch();

            // With 4 slots, rs has 4 entries and the rows are committed. Otherwise nothing is
            // committed and run returns false.
            if (rs != null && rs.length > 0) {
                dbOperator.commit();
                dbOperator.setAutoCommit(true);
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception ex) {
            ret = false;
        }
        return ret;

    }
}
