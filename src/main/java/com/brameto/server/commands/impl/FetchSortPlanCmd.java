/*
 * Loads the sort plan for one site into a list the caller owns. The list arrives holding a seed
 * item whose site code picks the rows, and run replaces its contents with one item per row of
 * tt_sort_plan_info. run takes the DbOperator as its parameter and returns false on a wrong
 * parameter type, an empty list or any query failure.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortPlanItem;

import java.sql.ResultSet;
import java.util.List;

public class FetchSortPlanCmd implements ICommand {

    public static final String NAME="FetchSortPlanCmd";
    /**
     * Shared with the caller: it is both the input (the first element's site code) and the output
     * of run.
     */
    private final List<SortPlanItem> sortPlanItems;

    private final String sql="select sortMode,chuteCode1 from tt_sort_plan_info where siteCode=?;";

    public FetchSortPlanCmd(List<SortPlanItem> sortPlanItems) {
        this.sortPlanItems=sortPlanItems;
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
        //size=0
        if(sortPlanItems.size()==0){
            return ret;
        }
        //get siteCode
        SortPlanItem item=sortPlanItems.get(0);
        String siteCode=item.getSiteCode();
        //clear list
        sortPlanItems.clear();

        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,siteCode);
            ResultSet rs=dbOperator.executeQuery();
            while(rs.next()){
                SortPlanItem sortPlanItem=new SortPlanItem();
                String slotId=rs.getString("chuteCode1");
                sortPlanItem.setChuteCode1(slotId);
                String sortMode=rs.getString("sortMode");
                sortPlanItem.setSortMode(sortMode);
                // Each item gets the seed site code because the query selects only sortMode and
                // chuteCode1.
                sortPlanItem.setSiteCode(siteCode);
                sortPlanItems.add(sortPlanItem);
            }
            ret=true;
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
