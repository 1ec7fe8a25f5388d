/*
 * Counts the packet-off rows that carry a SlotInfo's pack code and stores that count back into the
 * SlotInfo as packageNum. run queries tt_yunda_packet_off by bindUUID through the DbOperator
 * passed as params. YundaSlotPackCmd writes the same packageNum field into tt_yunda_slot_pack.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;

public class YundaSlotBindCmd implements ICommand {

    private final SlotInfo slotInfo;

    public YundaSlotBindCmd(SlotInfo slotInfo) {
        super();
        this.slotInfo = slotInfo;
    }


    /**
     * get name of Yunda SlotBind cmd
     *
     * @return name of YundaSlotBind
     */
    @Override
    public String getName() {
        return "YundaSlotBind";
    }

    /*
     * check the params
     *
     * @see com.brameto.common.command.ICommand#run(java.lang.Object)
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        // The only bound value is the pack code, compared against bindUUID.
        String sql = "select count(*) from tt_yunda_packet_off where bindUUID=?;";
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, slotInfo.getPackCode());
            ResultSet rs = dbOperator.executeQuery();
            // A count(*) without grouping returns one row, so a successful query yields true. The
            // count is read as text by its column label, so three matching drops give packageNum
            // "3".
            if (rs.next()) {
                String packageNum = rs.getString("count(*)");
                slotInfo.setPackageNum(packageNum);
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;

    }
}
