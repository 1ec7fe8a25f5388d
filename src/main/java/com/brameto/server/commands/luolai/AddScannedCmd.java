/*
 * Writes one scan record into tt_scanned_info from a SortInfo and the OrderInfo it carries, using
 * the DbOperator passed to run. Text identifiers that are null or empty are stored as "none", so
 * the row never holds a blank id. workerNo and Mode come from the SortInfo's JSON data object and
 * also default to "none". A missing scan time falls back to the current time. run returns true
 * only when the insert reports at least one affected row; any exception gives false without being
 * logged.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

import org.json.JSONObject;

public class AddScannedCmd implements ICommand {
    private final SortInfo sortInfo;

    /**
     * There are twelve placeholders in the order of the column list, and the setter indexes 1 to
     * 12 below must keep that order.
     */
    private final String sql = "insert into tt_scanned_info(platId,waveID,taskID,lpn,lpnQty,skuBarcode,skuId," +
            "ErrorCode,weight,workerNo,sortInfoMode,recordDate" +
            ") values(?,?,?,?,?,?,?,?,?,?,?,?);";

    public AddScannedCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }


    @Override
    public String getName() {
        return "AddScanned";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            // The order is used below without a null check, so a SortInfo without an OrderInfo
            // ends in the catch block and returns false.
            OrderInfo orderInfo = sortInfo.getOrderInfo();
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            // 平台ID
            String platId = String.valueOf(sortInfo.getPlcPlatID());
            if (platId == null || platId.equals("")) {
                platId = "none";
            }
            dbOperator.setString(1, platId);
            // 波次ID
            String waveID = orderInfo.getWaveID();
            if (waveID == null || waveID.equals("")) {
                waveID = "none";
            }
            dbOperator.setString(2, waveID);
            // 任务ID
            String taskID = orderInfo.getTaskID();
            if (taskID == null || taskID.equals("")) {
                taskID = "none";
            }
            dbOperator.setString(3, taskID);
            // lpn
            String lpn = orderInfo.getLpn();
            if (lpn == null || lpn.equals("")) {
                lpn = "none";
            }
            dbOperator.setString(4, lpn);

            // lpnqty数量
            int lpnQty = orderInfo.getLpnQty();
            dbOperator.setInt(5, lpnQty);
            //SkuBarcode
            String skuBarcode = orderInfo.getSkuBarcode();
            if (skuBarcode == null || skuBarcode.equals("")) {
                skuBarcode = "none";
            }
            dbOperator.setString(6, skuBarcode);
            // skuID
            String skuID = orderInfo.getSkuID();
            if (skuID == null || skuID.equals("")) {
                skuID = "none";
            }
            dbOperator.setString(7, skuID);
            // 错误码
            int serverErrorCode = sortInfo.getServerErrorCode();
            dbOperator.setInt(8, serverErrorCode);
            // 重量
            double weight = orderInfo.getLpnWeight();
            dbOperator.setDouble(9, weight);
            // 工位ID
            JSONObject dataObj = sortInfo.getDataObj();
            String workerNo = "none";
            // Checking has first avoids the exception getString throws for a missing key, so a
            // data object without workerNo stores "none".
            if (dataObj.has("workerNo")) {
                workerNo = dataObj.getString("workerNo");
            }
            dbOperator.setString(10, workerNo);
            // 模式
            String mode = "none";
            if (dataObj.has("Mode")) {
                mode = dataObj.getString("Mode");
            }
            dbOperator.setString(11, mode);
            // 扫描时间
            Timestamp scannedTime = sortInfo.getTimestampScanned();
            // When the SortInfo has no scan time, the current time from SorterProtocolCreator is
            // used instead, so the recordDate column is always filled.
            if (scannedTime == null) {
                scannedTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            }
            // The time is bound as text in Timestamp's JDBC escape form, and not through
            // setTimestamp.
            String scannedTimeContent = scannedTime.toString();
            dbOperator.setString(12, scannedTimeContent);
            int res = dbOperator.executeUpdate();
            // Zero affected rows counts as failure, just like an exception.
            if (res <= 0) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
