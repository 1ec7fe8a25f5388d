/*
 * Counts the packet-off rows whose boxCode equals that of the box attached to a SlotInfo, and
 * stores the count as that box's mail count.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;

public class FetchPacketCountCmd implements ICommand {

    public final static String NAME = "FetchPacketCountCmd";

    private final SlotInfo slotInfo;

    private final String sql = "select count(*) as cn from tt_packet_off_info where boxCode=?;";

    public FetchPacketCountCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return FetchPacketCountCmd.NAME;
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
            // A SlotInfo with no BoxInfo throws a NullPointerException here, which the catch turns
            // into false.
            dbOperator.setString(1, slotInfo.getBoxInfo().getBoxCode());
            ResultSet rs = dbOperator.executeQuery();
            // count(*) without GROUP BY returns one row, so a box code with no rows stores 0 and
            // returns true; false otherwise comes only from a non-DbOperator argument or an
            // exception.
            if (rs.next()) {
                int count = rs.getInt("cn");
                slotInfo.getBoxInfo().setMailCount(count);
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
