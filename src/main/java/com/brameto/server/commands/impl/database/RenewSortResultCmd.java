/*
 * Updates the upload flag and upload count of one tt_packet_off_info row, using the DbOperator
 * passed to run. The row is selected by both its id and its box code, taken from the SortInfo
 * given at construction. It returns true only when at least one row matched and changed, and false
 * when nothing matched or an exception occurred.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

public class RenewSortResultCmd implements ICommand {
    public static final String NAME = "RenewSortResultCmd";
    /**
     * Both id and boxCode must match, so an id paired with a different box code updates nothing.
     */
    private final String sql = "update tt_packet_off_info set uploadFlag=?,uploadNum=? where id=? and boxCode=?;";
    private final SortInfo sortInfo;
    public RenewSortResultCmd(SortInfo boxinfo){
        this.sortInfo = boxinfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if(!(params instanceof DbOperator)){
            return ret;
        }
        try{
            DbOperator dbOperator = (DbOperator)params;
            dbOperator.prepareStatement(this.sql);
            dbOperator.setInt(1,this.sortInfo.getUploadFlag());
            dbOperator.setInt(2,this.sortInfo.getUploadNum());
            dbOperator.setInt(3,this.sortInfo.getSortResultId());
            // The box code is bound raw. A row whose empty box code RecordPacketOffCmd stored as
            // "none" only matches if this SortInfo also carries "none".
            dbOperator.setString(4,this.sortInfo.getBoxCode());
            // Zero affected rows means no row had this id and box code, reported as false.
            int rs = dbOperator.executeUpdate();
            if(rs > 0){
                ret = true;
            }
            else {
                ret = false;
            }
        }
        catch (Exception ex){
            ret = false;
        }
        return ret;
    }
}
