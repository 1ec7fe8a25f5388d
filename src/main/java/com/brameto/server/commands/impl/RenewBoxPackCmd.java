/*
 * Writes the upload flag and upload count from a BoxInfo onto the tt_slot_pack_info row with the
 * same id. run binds the three ints in placeholder order through the DbOperator argument and
 * returns true when at least one row changed.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;

/**
 * 修改格口打包上传状态
 */
public class RenewBoxPackCmd implements ICommand {
    public static final String NAME = "RenewBoxPackCmd";

    private final BoxInfo boxinfo;

    /**
     * The id taken from BoxInfo is matched against this table's id column, and the flag and count
     * are both overwritten with the BoxInfo values.
     */
    private final String sql = "update tt_slot_pack_info set uploadFlag=?,uploadNum=? where id=?;";

    public RenewBoxPackCmd(BoxInfo boxinfo) {
        this.boxinfo = boxinfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        try
        {
            DbOperator dbOperator = (DbOperator)params;

            dbOperator.prepareStatement(sql);

            dbOperator.setInt(1,boxinfo.getUploadFlag());
            dbOperator.setInt(2,boxinfo.getUploadNum());
            dbOperator.setInt(3,boxinfo.getId());

            // Zero updated rows, for example an id with no pack row, gives false, just as an
            // exception does.
            int rs =dbOperator.executeUpdate();
            if(rs > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        catch(Exception ex) {
            ret = false;
        }

        return ret;
    }
}
