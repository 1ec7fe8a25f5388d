/*
 * Inserts a slot-pack record (pack code, slot id, package count) taken from a SlotInfo into
 * tt_yunda_slot_pack, using the DbOperator passed as params. run returns whether a row was
 * written, and false for a wrong params type or any exception.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;

public class YundaSlotPackCmd implements ICommand {
    private final SlotInfo slotInfo;
    private final String sql = "insert into tt_yunda_slot_pack(packCode,slotId,packageNum) values(?,?,?);";

    public YundaSlotPackCmd(SlotInfo slotInfo) {
        super();
        this.slotInfo = slotInfo;
    }

    /**
     * get name of Yunda SlotPack cmd
     *
     * @return name of YundaSlotPack
     */
    @Override
    public String getName() {
        return "YundaSlotPack";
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
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, slotInfo.getPackCode());
            // The slot id text is parsed to an int, so "12" binds as 12. A null or non-numeric id
            // such as "A1" throws NumberFormatException, which the catch turns into false before
            // any insert.
            dbOperator.setInt(2, Integer.parseInt(slotInfo.getSlotId()));
            // packageNum is bound as text; YundaSlotBindCmd sets it to the count of drop rows for
            // the same pack code.
            dbOperator.setString(3, slotInfo.getPackageNum());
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
