/*
 * Removes up to 10000 packet-on rows older than the DeleteData's cutoff time and stores the number
 * deleted in that DeleteData. run returns false for a non-DbOperator argument or any exception,
 * and true once the statement runs, even when it matches no rows.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelPacketOnCmd implements ICommand {

    public final static String NAME = "DelPacketOnCmd";

    private final DeleteData delPacketOn;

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
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setTimestamp(1, delPacketOn.getDeleteBeforeTime());
            // A run that matches nothing returns true.
            int delCount = dbOperator.executeUpdate();
            // The count is left unchanged when zero rows go, so any earlier count remains in the
            // object.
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
