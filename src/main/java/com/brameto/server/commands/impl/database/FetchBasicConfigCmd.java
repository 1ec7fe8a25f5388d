/*
 * Loads every row of the basic config table into the caller's HashMap, with basicKey as the key
 * and basicValue as the value.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;

import java.sql.ResultSet;
import java.util.HashMap;

public class FetchBasicConfigCmd implements ICommand{

    public static final String NAME = "FetchBasicConfigCmd";
    private final HashMap<String, String> retMap;

    String sql = "select * from tt_basic_config;";

    public FetchBasicConfigCmd(HashMap<String, String> resultMap) {
        this.retMap = resultMap;
    }

    @Override
    public String getName() {
        return FetchBasicConfigCmd.NAME;
    }
    
    /**
     * Rows are added on top of whatever the map already holds, and a later row with the same key
     * overwrites an earlier value. The result is true once the query completes, even for an empty
     * table. It is false for a non-DbOperator argument or any exception, in which case rows read
     * before the failure stay in the map.
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                String key = rs.getString("basicKey");
                String value = rs.getString("basicValue");
                retMap.put(key, value);
            }
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
