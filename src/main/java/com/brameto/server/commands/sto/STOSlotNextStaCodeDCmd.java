/*
 * Loads the departure plan from tt_sto_plan_departure, putting each row's slot id and next station
 * code into the map taken from StoSlotNextStaMap. Unlike the arrival loader, it touches no slot
 * flags. run needs a DbOperator and returns true after reading all rows, even when there are none.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.controllers.sto.data.StoSlotNextStaMap;

import java.sql.ResultSet;
import java.util.HashMap;

public class STOSlotNextStaCodeDCmd implements ICommand {
    private final String sql = "select * from tt_sto_plan_departure;";

    private final HashMap<String,String> stoSlotNextStaCodeD;

    public STOSlotNextStaCodeDCmd(StoSlotNextStaMap stoSlotNextStaMap){
        stoSlotNextStaCodeD = stoSlotNextStaMap.getSlotNextStaMap();
    }

    @Override
    public String getName() {
        return "STOSlotNextStaCodeD";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }


        try {
            DbOperator dbOperator=(DbOperator)params;
            dbOperator.prepareStatement(sql);
            ResultSet rs=dbOperator.executeQuery();
            while(rs.next()){
                String SlotId=rs.getString("slotId");
                String strStoNextStaCode=rs.getString("nextstacode");

                // Rows with a null slot id or a null code are skipped. A repeated slot id keeps
                // its last row's code, and a failure midway leaves earlier entries in the map.
                if(SlotId!=null&&strStoNextStaCode!=null)
                    stoSlotNextStaCodeD.put(SlotId,strStoNextStaCode);
            }
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }
}
