/*
 * Checks a user name and password against tt_user, counting only rows whose status is 1. run
 * returns true when at least one such row exists, and false when none match, the parameter is not
 * a DbOperator, or the query throws.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.LoginStatus;

import java.sql.ResultSet;

public class LoginStatusCmd implements ICommand {

    public static final String NAME="LoginStatusCmd";
    private final LoginStatus LoginStatus;

    private final String sql="select * from tt_user where user=? and pwd=? and status=1;";

    public LoginStatusCmd(LoginStatus LoginStatus) {
        this.LoginStatus=LoginStatus;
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
        try{
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,LoginStatus.getUserName());
            dbOperator.setString(2,LoginStatus.getPassword());
            ResultSet rs=dbOperator.executeQuery();
            // Only the presence of a row matters; none of its columns are read.
            if(rs.next()){
                ret=true;
            }
            else{
                ret=false;
            }
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
