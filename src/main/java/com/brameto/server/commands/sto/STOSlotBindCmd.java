/*
 * Records a binding between a package and a slot by inserting one row into tt_sto_package_slot.
 * The row carries status 0, the current mode from STOCommonParams and a fresh identifier. The
 * SlotInfo passed in supplies the package code and slot, and run needs a DbOperator. It reports
 * success only when the insert affects at least one row. Rows written here with status 0 are the
 * ones STOSlotPackUpdateCmd and STOSlotStatusUpdateCmd later set to status 1.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.util.UUID;

//把包裹和格口进行绑定
public class STOSlotBindCmd implements ICommand {
    private final SlotInfo slotInfo;
    private final String sql = "insert into tt_sto_package_slot(packageCode,slot,status,mode,uuid) values(?,?,?,?,?);";

    public STOSlotBindCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
    }

    @Override
    public String getName() {
        return "STOSlotBind";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            DbOperator dbOperator = (DbOperator) params;
            UUID uuid = UUID.randomUUID();
            // Removing the four dashes from a random UUID leaves 32 hex characters.
            String strUUID = uuid.toString().replace("-", "");
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, slotInfo.getPackCode());
            // The slot id is stored as an int, so a non-numeric id makes parseInt throw; the catch
            // below turns that into false and nothing is inserted.
            dbOperator.setInt(2, Integer.parseInt(slotInfo.getSlotId()));
            dbOperator.setInt(3, 0);
            dbOperator.setString(4, STOCommonParams.getInstance().getStoMode());
            dbOperator.setString(5, strUUID);
            int res = dbOperator.executeUpdate();
            if (res <= 0) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
