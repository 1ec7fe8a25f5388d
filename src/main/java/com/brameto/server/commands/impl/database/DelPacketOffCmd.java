/*
 * Deletes at most 10000 packet-off rows whose recordTime is before the cutoff held in a
 * DeleteData, then writes the number removed back into that object. run needs a DbOperator; any
 * other argument returns false without touching the database, and any exception also yields false.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.DeleteData;

public class DelPacketOffCmd implements ICommand {

    public final static String NAME = "DelPacketOffCmd";
    private final DeleteData delPacketOff;

    private final String sql
            = "delete from tt_packet_off_info where recordTime<? limit 10000;";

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
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setTimestamp(1, delPacketOff.getDeleteBeforeTime());
            // Because of the limit, a backlog of 25000 old rows takes three runs: 10000, 10000,
            // then 5000.
            int delCount = dbOperator.executeUpdate();
            // The count is set only when rows were removed, so after a run that deletes nothing
            // the DeleteData still holds its previous count.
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
