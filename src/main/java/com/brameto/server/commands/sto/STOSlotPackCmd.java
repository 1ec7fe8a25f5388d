/*
 * Writes one row into tt_sto_slot_pack that pairs the package code and the slot id from the given
 * SlotInfo. run needs a DbOperator and returns true only when the insert affects at least one row.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;

public class STOSlotPackCmd implements ICommand {
    private final SlotInfo slotInfo;
    private final String sql = "insert into tt_sto_slot_pack(packCode,slotId) values(?,?);";
    public STOSlotPackCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return "STOSlotPack";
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
            dbOperator.setString(1, slotInfo.getPackCode());
            // A slot id that is not an integer makes parseInt throw; the catch below turns that
            // into false, and nothing is inserted.
            dbOperator.setInt(2,Integer.parseInt(slotInfo.getSlotId()));
            int res = dbOperator.executeUpdate();
            if (res > 0) {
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
