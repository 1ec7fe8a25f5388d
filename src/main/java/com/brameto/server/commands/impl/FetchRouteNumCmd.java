/*
 * Looks up the route number stored for a RouteNumInfo's appendInfo, using the DbOperator passed to
 * run, and writes the first matching routeNum back into that same RouteNumInfo.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.RouteNumInfo;

import java.sql.ResultSet;

public class FetchRouteNumCmd implements ICommand {

    public static final String NAME = "FetchRouteNumCmd";

    /**
     * Serves as both query input and result holder, so the caller reads the result from it after
     * run.
     */
    private final RouteNumInfo routeNumInfo;

    private final String sql = "select * from tt_append_route_num where appendInfo=?;";

    public FetchRouteNumCmd(RouteNumInfo appendInfo) {
        routeNumInfo = appendInfo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        // Null or any other type returns false without querying.
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        try {
            DbOperator dbOperator = (DbOperator)params;
            dbOperator.prepareStatement(sql);       
            dbOperator.setString(1, routeNumInfo.getAppendInfo());
            ResultSet rs = dbOperator.executeQuery();
            // Only the first row is used; no rows leaves routeNum unchanged and returns false.
            if (rs.next()) {
                String routeNum = rs.getString("routeNum");
                routeNumInfo.setRouteNum(routeNum);
                ret = true;
            }
        } catch (Exception ex) {
            // Any failure also returns false, so the caller cannot tell an error from a missing
            // row.
            ret = false;
        }
        return ret;
    }
}
