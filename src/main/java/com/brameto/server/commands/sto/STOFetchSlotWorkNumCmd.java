/*
 * Loads slot work numbers from the database into one of two SlotManager maps keyed by slot number,
 * choosing the map per row from its sort mode.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SlotManager;

import java.sql.ResultSet;

public class STOFetchSlotWorkNumCmd implements ICommand {

    private final String sql = "select * from tt_sto_slot_workNum;";

    @Override
    public String getName() {
        return "STOFetchSlotWorkNum";
    }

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

                String workNum = rs.getString("workNum");
                int code = rs.getInt("slot");

                String sortMode=rs.getString("sortMode");

                // Matching "arrival" ignores case, and every other value goes to the departure
                // map; a NULL sortMode throws, ending the load with false while keeping the rows
                // already stored.
                if(sortMode.equalsIgnoreCase("arrival")){

                    // put overwrites, so a slot repeated within one mode keeps the last row's
                    // workNum.
                    SlotManager.getInstance().getArrivalSlotWorkNumMap().put(code,workNum);

                }
                else{
                    SlotManager.getInstance().getDepartureSlotWorkNumMap().put(code,workNum);
                }

                // An empty table returns false.
                ret = true;
            }
        } catch (Exception ex) {

            ret = false;
        }

        return ret;
    }
}
