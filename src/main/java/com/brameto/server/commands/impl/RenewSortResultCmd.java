/*
 * Updates the upload flag and upload count of one sort result in tt_packet_off_info, selecting the
 * row by the SortInfo's sort result id. The SortInfo is held from construction. run binds flag,
 * count and id in placeholder order through the DbOperator argument and reports whether any row
 * changed.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

/**
 * 修改分拣结果
 */
public class RenewSortResultCmd implements ICommand {
    public static final String NAME = "RenewSortResultCmd";

    private final SortInfo sortInfo;

    private final String sql = "update tt_packet_off_info set uploadFlag=?,uploadNum=? where id=?;";

    public RenewSortResultCmd(SortInfo boxinfo) {
        this.sortInfo = boxinfo;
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

            dbOperator.setInt(1,sortInfo.getUploadFlag());
            dbOperator.setInt(2,sortInfo.getUploadNum());
            // The WHERE id comes from getSortResultId, while the flag and count come from the same
            // SortInfo.
            dbOperator.setInt(3,sortInfo.getSortResultId());

            // An id with no matching row gives 0 and false. Any exception, including one from a
            // null sortInfo, also gives false.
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
