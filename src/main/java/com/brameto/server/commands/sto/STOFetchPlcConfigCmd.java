/*
 * Reads every PLC configuration row into the caller's map, keyed by PLC address, and copies each
 * row's plat count and belt speed into the shared STOCommonParams. Because the map is the one
 * passed to the constructor, results reach the caller through that map rather than through the
 * Boolean return.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.sql.ResultSet;
import java.util.HashMap;

public class STOFetchPlcConfigCmd implements ICommand {

    private final String sql = "select * from tt_sto_plc_config;";

    /**
     * Same map object the caller passed in; this command mutates it.
     */
    private final HashMap<String, PlcInfo> stoPlcMap;

    public STOFetchPlcConfigCmd(HashMap plcMap) {

        stoPlcMap = plcMap;
    }


    @Override
    public String getName() {
        return "STOFetchPlcConfig";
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

                String pipLine = rs.getString("pipLine");
                String plcAddr = rs.getString("plcAddr");
                String carFlag = rs.getString("carFlag");
                int  slotCanLock=rs.getInt("slotCanLock");

                int  minPlatID=rs.getInt("minPlatID");
                int  maxPlatID=rs.getInt("maxPlatID");
                int  adjustPlatNumber=rs.getInt("adjustPlatNumber");
                int  adjustSlotNumber=rs.getInt("adjustSlotNumber");

                int platNum=rs.getInt("platNum");
                // Each row overwrites the shared plat count, so with several rows the last row
                // read wins; speed below behaves the same way.
                STOCommonParams.getInstance().setEachLayerPlatNums(platNum);

                PlcInfo plcInfo = new PlcInfo();
                plcInfo.setPipLine(pipLine);
                plcInfo.setPlcAddr(plcAddr);
                // The car flag is stored prefixed with the pipeline, e.g. pipeline "1" and carFlag
                // "A" give "1A".
                plcInfo.setCarFlag(pipLine + carFlag);
                plcInfo.setMinPlatID(minPlatID);
                plcInfo.setMaxPlatID(maxPlatID);
                plcInfo.setSlotCanLock(slotCanLock);
                plcInfo.setAdjustPlatNumber(adjustPlatNumber);
                plcInfo.setAdjustSlotNumber(adjustSlotNumber);

                // The first row for an address wins; a later row with the same address builds a
                // PlcInfo that never enters the map.
                if (!stoPlcMap.containsKey(plcAddr)) {
                    stoPlcMap.put(plcAddr, plcInfo);
                }

                float speed = rs.getFloat("speed");
                int layer=rs.getInt("layer");
                // setLayer runs after the put but still reaches the stored entry, because the map
                // holds this same object.
                plcInfo.setLayer(layer);

                // Speeds below 1.0, including a NULL column that getFloat returns as 0, fall back
                // to 2.0.
                if(speed<1.0f)
                {
                    speed=2.0f;
                }
                STOCommonParams.getInstance().setSpeed(speed);

                // True only if at least one row was read; an empty table returns false.
                ret = true;
            }
        } catch (Exception ex) {

            // An exception mid-loop keeps the rows already added and returns false.
            ret = false;
        }

        return ret;
    }
}
