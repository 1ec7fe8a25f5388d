/*
 * Writes a whole sort plan to tt_sort_plan_info as one batch. The list given to the constructor is
 * walked in order, and for each SortPlanItem twelve parameters are bound and added to the batch.
 * The batch is executed once after the loop. Auto-commit is switched off before any rows are
 * queued. The commit, and the switch back to auto-commit, happen only when executeBatch returns a
 * non-empty count array.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortPlanItem;

import java.util.List;

public class RecordSortPlanCmd implements ICommand {
    public static final String NAME = "RecordSortPlanCmd";
    private final List<SortPlanItem> sortPlanItems;
    private final String sql = "insert into " +
            "tt_sort_plan_info(planName, planId, siteName, sortMode, siteNo, itemId, pkgLableName, boxSiteCode, currChuteCode, siteCode, subType, chuteCode1) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?)";

    public RecordSortPlanCmd(List<SortPlanItem> sortPlanItems) {
        this.sortPlanItems = sortPlanItems;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) return ret;
        // A null or empty list returns false before any database call.
        if(sortPlanItems == null || sortPlanItems.size() == 0) return ret;
        try {
            DbOperator dbOperator = (DbOperator) params;
            // clear old parameters.
            dbOperator.clearParameters();
            dbOperator.prepareStatement(sql);
            // With auto-commit off, the queued inserts become permanent together only when commit
            // is called below.
            dbOperator.setAutoCommit(false);
            for(SortPlanItem itemInfo: sortPlanItems) {
                // Positions 2 and 6 (planId and itemId) are bound as ints, and every other column
                // is bound as a string. No null defaults are applied here.
                dbOperator.setString(1,itemInfo.getName());
                dbOperator.setInt(2,itemInfo.getPlanId());
                dbOperator.setString(3,itemInfo.getSiteName());
                dbOperator.setString(4,itemInfo.getSortMode());

                dbOperator.setString(5,itemInfo.getSiteNo());
                dbOperator.setInt(6,itemInfo.getItemId());
                dbOperator.setString(7,itemInfo.getPkgLabelName());
                dbOperator.setString(8,itemInfo.getBoxSiteCode());
                dbOperator.setString(9,itemInfo.getCurrChuteCode());
                dbOperator.setString(10,itemInfo.getSiteCode());
                dbOperator.setString(11,itemInfo.getSubType());
                dbOperator.setString(12,itemInfo.getChuteCode1());
                dbOperator.addBatch();
            }

            int[] rs = dbOperator.executeBatch();

            // For a plan of 3 items, rs has 3 entries and the transaction is committed. A null or
            // empty array skips the commit and returns false.
            if (rs != null && rs.length > 0) {
                dbOperator.commit();
                dbOperator.setAutoCommit(true);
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
