/*
 * Sets batchFlag to 1 on the tt_box_info row whose id equals the BoxInfo's id, using the
 * DbOperator passed to run. The flag value is fixed in the SQL, so only the id is bound. run
 * reports whether any row changed.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;

/**
 * 修改箱号批次标志
 */
public class RenewBoxInfoCmd implements ICommand {
    public static final String NAME = "RenewBoxInfoCmd";

    private final BoxInfo boxinfo;

    private final String sql = "update tt_box_info set batchFlag=1 where id=?;";

    public RenewBoxInfoCmd(BoxInfo boxinfo) {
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

            dbOperator.setInt(1,boxinfo.getId());

            // An unknown id updates 0 rows and gives false. A null boxinfo throws inside the try
            // and also gives false.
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
