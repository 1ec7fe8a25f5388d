/*
 * Collects up to 100 rows from tt_dws_packet_off that have uploadFlag 0, droppedSlot below 99 and
 * uploadNum below 4, highest id first, and appends them as UploadInfo objects to the caller's
 * list. Each entry carries the row id, the barcode as its waybill, the dropped slot as its
 * direction, the order weight and the measured package weight. The list is only appended to and
 * never cleared here, so entries left from earlier runs stay unless the caller empties it.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadInfo;

import java.sql.ResultSet;
import java.util.List;

import org.apache.log4j.Logger;

public class FetchDwsUploadInfoCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchDwsUploadInfoCmd.class);

    private final List<UploadInfo> dwsUploadInfoList;

    public FetchDwsUploadInfoCmd(List<UploadInfo> dwsUploadInfoList) {
        this.dwsUploadInfoList = dwsUploadInfoList;
    }

    @Override
    public String getName() {
        return "FetchDwsUploadInfo";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        DbOperator dbOperator = (DbOperator) params;
        // With more than 100 matching rows, only the 100 highest ids are returned, and older rows
        // wait for later runs.
        String sql = "select * from tt_dws_packet_off  where uploadFlag=0 and droppedSlot<99 " +
                " and uploadNum<4 ORDER BY id desc limit 100";
        try {
            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                UploadInfo dwsUpload = new UploadInfo();
                long ID = rs.getLong("id");
                dwsUpload.setId(ID);
                // 运单号
                String wayBill = rs.getString("barcode");
                // A row with a null barcode is skipped, so the list can gain fewer entries than
                // the query returned.
                if (wayBill == null) {
                    continue;
                }
                dwsUpload.setWayBill(wayBill);

                // 落格
                int droppedSlot = rs.getInt("droppedSlot");
                dwsUpload.setWayDirection(droppedSlot);

                // 订单重量
                double lpnWeight = rs.getDouble("lpnWeight");
                dwsUpload.setOrderWeight(lpnWeight);
                // 实际称重重量
                double dwsWeight = rs.getDouble("packageWeight");
                dwsUpload.setActWeight(dwsWeight);

                dwsUploadInfoList.add(dwsUpload);
            }
            ret = true;
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "Catch exception when FetchDwsUploadInfoCmd : " + ex.getMessage(), 2));

            ret = false;
        }
        // ret is true when the query completed, and false when the parameters were invalid or an
        // exception was caught.
        return ret;
    }

}
