/*
 * Inserts one slot-pack row describing a box packed at a slot, with slot id, chute code, box code,
 * box type, creation time and mail count all taken from the slot's BoxInfo. run returns true only
 * when the insert reports at least one affected row.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.SlotInfo;

public class RecordBoxPackCmd implements ICommand{

    public final static String NAME = "RecordBoxPackCmd";

    private final SlotInfo slotInfo;
    private final BoxInfo boxInfo;

    private final String sql
            = "insert into tt_slot_pack_info( slotId, chuteCode, boxCode, boxType, createTime, mailCount) values(?,?,?,?,?,?);";

    /**
     * The BoxInfo is looked up once, here, and kept, so run writes the box held at construction,
     * not whatever the SlotInfo holds later. A null SlotInfo throws a NullPointerException at
     * construction.
     */
    public RecordBoxPackCmd(SlotInfo slotInfo) {
        this.slotInfo = slotInfo;
        this.boxInfo = this.slotInfo.getBoxInfo();
    }

    @Override
    public String getName() {
        return RecordBoxPackCmd.NAME;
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

            // slotId and chuteCode come from the BoxInfo, not from the SlotInfo's own fields.
            String slotId = boxInfo.getSlotId();
            // Each text column gets the placeholder "none" when its value is null or empty, e.g. a
            // boxType of "" is stored as "none".
            if (slotId == null || slotId.equals("")) {
                slotId = "none";
            }
            dbOperator.setString(1, slotId);

            String chuteCode = boxInfo.getChuteCode();
            if (chuteCode == null || chuteCode.equals("")) {
                chuteCode = "none";
            }
            dbOperator.setString(2, chuteCode);

            String boxCode = boxInfo.getBoxCode();
            if (boxCode == null || boxCode.equals("")) {
                boxCode = "none";
            }
            dbOperator.setString(3, boxCode);

            String boxType = boxInfo.getBoxType();
            if (boxType == null || boxType.equals("")) {
                boxType = "none";
            }
            dbOperator.setString(4, boxType);

            // createTime is bound as a string, so its format is whatever the BoxInfo holds.
            String createTime = boxInfo.getCreateTime();
            if (createTime == null || createTime.equals("")) {
                createTime = "none";
            }
            dbOperator.setString(5, createTime);

            // mailCount has no placeholder and is written as given.
            dbOperator.setInt(6, boxInfo.getMailCount());

            int res = dbOperator.executeUpdate();

            // An update count of 0 is reported as false even though no exception occurred.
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
