/*
 * Checks login credentials as a command. run binds the user name and password from the held
 * LoginStatus into a select on tt_user that only accepts rows with status 1. It returns true when
 * at least one row matches.
 */
package com.brameto.server.commands.common;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.LoginStatus;

import java.sql.ResultSet;

public class LoginStatusCmd implements ICommand {
	
	private final LoginStatus LoginStatus;
	private final String sql="select * from tt_user where user=? and pwd=? and status=1;";
	
	public LoginStatusCmd(LoginStatus LoginStatus) {
		this.LoginStatus = LoginStatus;
	}

	@Override
	public String getName() {
		return "LoginStatus";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret=false;
		// Any argument other than a DbOperator, including null, yields false without touching the
		// database.
		if(params instanceof DbOperator==false){
            return ret;
        }
		try {
			DbOperator dbOperator=(DbOperator)params;
			dbOperator.prepareStatement(sql);
            dbOperator.setString(1,LoginStatus.getUserName());
            dbOperator.setString(2,LoginStatus.getPassword());
            ResultSet rs=dbOperator.executeQuery();
            // Only whether a first row exists matters; its columns are never read, so several
            // matching users still give true.
            if (rs.next()) {
            	ret=true;
			}else {
				ret=false;
			}
		} catch (Exception e) {
			ret=false;
		}
		return ret;
	}

}
