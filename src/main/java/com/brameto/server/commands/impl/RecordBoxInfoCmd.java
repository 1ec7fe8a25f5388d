/*
 * Inserts a list of BoxInfo records into tt_box_info as one batch inside a manual transaction on
 * the DbOperator passed to run. Each record fills the eleven placeholders in column order and is
 * queued with addBatch. The batch runs once and is committed only if it reports results. run
 * returns false for a wrong parameter type, a null or empty list, or any exception.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.BoxInfo;

import java.util.List;

public class RecordBoxInfoCmd implements ICommand {

    public static final String NAME="RecordBoxInfoCmd";
    private final List<BoxInfo> boxInfos;
    private final String sql="insert into tt_box_info(slotId, chuteCode, boxCode, boxType, receiveSiteCode,receiveSiteName, createSiteName, router, routerNum, categoryText, mixBoxTypeText) values (?,?,?,?,?,?,?,?,?,?,?)";

    public RecordBoxInfoCmd(List<BoxInfo> slotIPacknfos){
        this.boxInfos=slotIPacknfos;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret=false;
        //param is not a DbOperator
        if(!(params instanceof DbOperator)){
            return ret;
        }
        // Empty input returns before the connection is touched, so the auto-commit setting stays
        // as it was.
        if(boxInfos==null||boxInfos.size()==0){
            return ret;
        }
        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);
            //set auto commit false
            dbOperator.setAutoCommit(false);
            for (BoxInfo boxInfo: boxInfos) {
                dbOperator.setString(1,boxInfo.getSlotId());
                dbOperator.setString(2,boxInfo.getChuteCode());
                dbOperator.setString(3,boxInfo.getBoxCode());
                dbOperator.setString(4,boxInfo.getBoxType());
                dbOperator.setString(5,boxInfo.getReceiveSiteCode());
                dbOperator.setString(6,boxInfo.getReceiveSiteName());
                dbOperator.setString(7,boxInfo.getCreateSiteName());
                dbOperator.setString(8,boxInfo.getRouter());
                dbOperator.setString(9,boxInfo.getRouterNum());
                dbOperator.setString(10,boxInfo.getCategoryText());
                dbOperator.setString(11,boxInfo.getMixBoxTypeText());
                // Each record becomes one queued insert; the same eleven parameter slots are
                // overwritten for the next record.
                dbOperator.addBatch();
            }

            int[] rs=dbOperator.executeBatch();
            // A null or empty result array skips the commit, and run returns false.
            if(rs!=null&&rs.length>0){
                //commit
                dbOperator.commit();
                // Restored after the commit so later statements on the same DbOperator commit one
                // by one again.
                dbOperator.setAutoCommit(true);
                ret=true;
            }
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
