/*
 * Writes the current mode, sort mode and client status held in a SorterStatus into
 * tt_sorter_status through the DbOperator passed to run. It returns whether at least one row
 * changed.
 */
package com.brameto.server.commands.common;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SorterStatus;

public class SorterStatusCmd implements ICommand{
	
	private final SorterStatus sorterStatus;
	/**
	 * The update has no where clause, so every row of the table receives the same three values.
	 */
	private final String sql="update tt_sorter_status set currentMode=?,sortMode=?,clientStatus=?;";
	
	public SorterStatusCmd(SorterStatus sorterStatus) {
		this.sorterStatus=sorterStatus;
	}

	@Override
	public String getName() {
		return "SorterStatus";
	}

	@Override
	public Boolean run(Object params) {
		
		if(params instanceof DbOperator==false){
            return false;
        }
        boolean bSuccess=false;
        
        try {
        	DbOperator dbOperator=(DbOperator) params;
        	
        	dbOperator.prepareStatement(sql);
        	dbOperator.setString(1, sorterStatus.getCurrentMode());
        	dbOperator.setString(2, sorterStatus.getSortMode());
        	dbOperator.setInt(3, sorterStatus.getClientStatus());
        	// executeUpdate gives the affected row count; zero, as with an empty table, leaves
        	// bSuccess false.
        	int rs=dbOperator.executeUpdate();
        	if (rs>0) {
				bSuccess=true;
			}
			
		} catch (Exception e) {
			bSuccess=false;
		}
		return bSuccess;
	}

}
