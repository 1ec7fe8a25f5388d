/*
 * Loads one packet-off row that still needs uploading into a caller's SortInfo. The row chosen has
 * uploadFlag 0, an uploadNum below the retry limit in the shared SorterParams, and the lowest id,
 * so the oldest pending row is handled first. Each matching column is copied into the SortInfo,
 * including its id, so the caller can refer back to that row.
 */
package com.brameto.server.commands.impl.database;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchPacketOffCmd implements ICommand {

    public final static String NAME = "FetchPacketOffCmd";
    protected final static Logger logger = Logger.getLogger(FetchPacketOffCmd.class);
    private final SortInfo sortInfo;

    private final String sql
            = "select id,barcode,boxCode,droppedSlot,packetOffTime,uploadNum,sorterPipeline  from tt_packet_off_info "
            + "where uploadFlag=0 and uploadNum<? order by id asc limit 1;";

    public FetchPacketOffCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return FetchPacketOffCmd.NAME;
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

            // The limit is read from SorterParams on every run, so a change there applies to the
            // next fetch. With a limit of 3, rows with uploadNum 0, 1 or 2 qualify and a row at 3
            // is skipped.
            dbOperator.setInt(1, SorterParams.getInstance().getUploadNum());

            ResultSet rs = dbOperator.executeQuery();
            // When no row qualifies, the method still returns true and leaves the SortInfo with
            // its previous values, so the return value alone does not show whether a row was
            // found.
            if (rs.next()) {
                int sortResultId = rs.getInt("id");
                sortInfo.setSortResultId(sortResultId);

                String barcode = rs.getString("barcode");
                sortInfo.setBarcode(barcode);

                int droppedSlot = rs.getInt("droppedSlot");
                sortInfo.setDroppedSlotId(droppedSlot);

                String boxCode = rs.getString("boxCode");
                sortInfo.setBoxCode(boxCode);

                // packetOffTime is read as a string, so it keeps whatever text form the driver
                // gives for that column.
                String packOffTime = rs.getString("packetOffTime");
                sortInfo.setTimePacketOff(packOffTime);

                int uploadNum = rs.getInt("uploadNum");
                sortInfo.setUploadNum(uploadNum);

                String sorterPipeline = rs.getString("sorterPipeline");
                sortInfo.setSorterPipeline(sorterPipeline);
            }
            ret = true;
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
