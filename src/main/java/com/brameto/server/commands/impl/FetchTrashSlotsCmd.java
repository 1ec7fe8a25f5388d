/*
 * Appends to a caller-supplied TrashSlotInfo's trash slot collection the slot ids of
 * tt_trash_slots rows whose type id matches that object's. It uses the DbOperator passed to run
 * and returns false on a wrong parameter or any exception.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.TrashSlotInfo;

import java.sql.ResultSet;

public class FetchTrashSlotsCmd implements ICommand {

    public static final String NAME="FetchTrashSlotsCmd";
    private final TrashSlotInfo trashSlotInfo;

    private final String sql="select * from tt_trash_slots where typeId=?;";

    public FetchTrashSlotsCmd(TrashSlotInfo trashSlotInfo) {
        this.trashSlotInfo=trashSlotInfo;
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
            dbOperator.setInt(1,trashSlotInfo.getTypeId());
            ResultSet rs=dbOperator.executeQuery();
            while(rs.next()){
                int trashSlotId=rs.getInt("slotId");
                // The collection is not emptied here, so results are added to whatever it already
                // holds.
                trashSlotInfo.getTrashSlots().add(trashSlotId);
            }
            // True means the query completed, even when no rows matched.
            ret=true;
        }catch(Exception ex){
            ret=false;
        }
        return ret;
    }
}
