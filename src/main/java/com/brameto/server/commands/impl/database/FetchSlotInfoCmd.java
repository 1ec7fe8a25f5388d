/*
 * Rebuilds the caller's list of slots from the slot config table, creating one new SlotInfo per
 * row with its slot id, chute code, upload flag and district. The caller's list object is filled
 * in place.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SlotInfo;

import java.sql.ResultSet;
import java.util.List;

public class FetchSlotInfoCmd implements ICommand {

    public final static String NAME = "FetchSlotInfoCmd";

    private final List<SlotInfo> slotInfos;

    private final String sql = "select * from tt_slot_config;";

    public FetchSlotInfoCmd(List<SlotInfo> slotInfos) {
        this.slotInfos = slotInfos;
    }

    @Override
    public String getName() {
        return FetchSlotInfoCmd.NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        // The list is cleared before the query and outside the try. After a failed query it is
        // empty, or holds only the rows read before the exception.
        slotInfos.clear();
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                SlotInfo slotInfo = new SlotInfo();
                String slotId = rs.getString("slotId");
                slotInfo.setSlotId(slotId);
                String chuteCode = rs.getString("chuteCode");
                slotInfo.setChuteCode(chuteCode);
                int needUpload = rs.getInt("slotNeedUpload");
                slotInfo.setNeedUpload(needUpload);
                int slotDistrict = rs.getInt("slotDistrict");
                slotInfo.setSlotDistrict(slotDistrict);

                slotInfos.add(slotInfo);
                // ret becomes true only inside the loop, so an empty table returns false even
                // though the query succeeded. An exception partway through also returns false,
                // with the earlier rows still in the list.
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
