/*
 * Loads the arrival plan from tt_sto_plan_arrival into memory. Each row puts its slot id and next
 * station code into the map taken from StoSlotNextStaMap at construction, and sets the arrive-pack
 * flag on that slot's SlotInfo. Slots whose flag is positive are also marked "unbind" in
 * STOSlotManager's bind map. run needs a DbOperator and returns true once every row has been read,
 * including when the table is empty.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.controllers.sto.data.StoSlotNextStaMap;

import java.sql.ResultSet;
import java.util.HashMap;

public class STOSlotNextStaCodeACmd implements ICommand {
    private final String sql = "select * from tt_sto_plan_arrival;";
    private final HashMap<String,String> stoSlotNextStaCodeA;

    public STOSlotNextStaCodeACmd(StoSlotNextStaMap stoSlotNextStaMap){
        stoSlotNextStaCodeA = stoSlotNextStaMap.getSlotNextStaMap();
    }
    @Override
    public String getName() {
        return "STOSlotNextStaCodeA";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = null;
        ResultSet rs = null;
        try {
            dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            rs = dbOperator.executeQuery();
            // Rows are applied in query order, so a slot id that appears twice keeps the code from
            // its last row.
            while(rs.next()){
                String SlotId=rs.getString("slotId");
                String strStoNextStaCode=rs.getString("nextstacode");
                // getInt gives 0 for an SQL NULL, which keeps that slot out of the unbind marking
                // below.
                int isSlotPack=rs.getInt("isSlotPack");
                if(SlotId!=null&&strStoNextStaCode!=null){
                    stoSlotNextStaCodeA.put(SlotId,strStoNextStaCode);

                    SlotInfo slotInfo= SlotManager.getInstance().getSlotInfo(SlotId);
                    // getSlotInfo can return null for an unknown slot; its flag is then not set.
                    if(slotInfo!=null)
                        slotInfo.setIsArriveSlotPack(isSlotPack);

                    if(isSlotPack>0)
                        STOSlotManager.getInstance().getMapBindPacket().put(SlotId,"unbind");
                }
            }
            ret = true;
        } catch (Exception ex) {
            // An exception partway through returns false, but the map entries and flags already
            // set stay in place.
            ret = false;
        }

        return ret;
    }
}
