/*
 * Deletes up to 10000 slot-pack rows recorded before the DeleteData's cutoff time and writes back
 * how many were removed. run accepts only a DbOperator; any other argument, or an exception from
 * the database, gives false, while a successful statement gives true even if nothing matched.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelSlotPackCmd implements ICommand {

    public final static String NAME = "DelSlotPackCmd";

    private final DeleteData delSlotPack;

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
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setTimestamp(1, delSlotPack.getDeleteBeforeTime());
            // The per-run cap of 10000 means large backlogs need repeated runs to clear.
            int delCount = dbOperator.executeUpdate();
            // No rows removed means no update, so the DeleteData keeps the count from before.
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
