/*
 * Inserts one failed-pack row for a box into tt_slot_pack_fail through the DbOperator given to
 * run, committing only when the batch returns results.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;

public class RecordBoxFailedInfoCmd implements ICommand {

    public static final String NAME="RecordBoxFailedInfoCmd";
    private final BoxInfo boxInfo;
    /**
     * Placeholders take line code, slot id, chute code, mail count and operate time, in that
     * order.
     */
    private final String sql="insert into tt_slot_pack_fail(linceCode, slotId,chuteCode, mailCount, recordTime) values (?,?,?,?,?)";

    public RecordBoxFailedInfoCmd(BoxInfo boxinfo){
        this.boxInfo=boxinfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        // Stays false if params is not a DbOperator, boxInfo is null, or anything throws.
        Boolean ret=false;
        //param is not a DbOperator
        if(!(params instanceof DbOperator)){
            return ret;
        }
        if(boxInfo==null){
            return ret;
        }
        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);
            //set auto commit false
            dbOperator.setAutoCommit(false);
            dbOperator.setString(1,boxInfo.getLineCode());
            dbOperator.setString(2,boxInfo.getSlotId());
            dbOperator.setString(3,boxInfo.getChuteCode());
            dbOperator.setInt(4,boxInfo.getMailCount());
            dbOperator.setString(5,boxInfo.getOperateTime());
            dbOperator.addBatch();
            int[] rs=dbOperator.executeBatch();
            if(rs!=null&&rs.length>0){
                //commit
                dbOperator.commit();
                ret=true;
            }
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
