/*
 * Looks up an open order for the barcode in a SortInfo and, on success, stores it back into that
 * SortInfo as its OrderInfo. run reads tt_orders rows with that skuBarcode, skuStatus 0 and
 * bigSize 0 that were recorded within the last 12 hours, in ascending id order. It skips rows
 * whose scanQty has reached skuQty and builds an OrderInfo from the first row that remains.
 * selectLpn then sets the order with the highest priority from the collected list on the SortInfo.
 * run returns false when no open row exists or an exception occurs.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * @ClassName FetchDelOrderInfoDCmd
 */
public class FetchDelOrderInfoDCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchDelOrderInfoDCmd.class);

    /**
     * 要返回的订单信息
     */
    private final SortInfo sortInfo;

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is twelve hours and fits in an int.
     */
    private final static int EXPIRE_TIME = 12 * 60 * 60 * 1000;

    /** 命令执行成功则sortInfo会被填写订单信息，否则不会被填写
     * @param sortInfo 要获取的订单信息 [in/out]
     */
    public FetchDelOrderInfoDCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "FetchDelOrderInfoD";
    }

    /**
     * 按SKU条码获取最近12小时内未完成的订单信息
     *
     * @param params 必须为DbOperator类型
     * @return 执行成功返回true，否则返回false
     */
    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        DbOperator dbOperator = (DbOperator) params;
        // The cut-off is formatted to whole seconds and parsed back with Timestamp.valueOf, so its
        // milliseconds are dropped.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dnow = new Date();
        dnow.setTime(dnow.getTime() - EXPIRE_TIME);
        String strEndTime = df.format(dnow);
        Timestamp endTime = Timestamp.valueOf(strEndTime);
        // Rows are read in ascending id order until the oldest matching open order that is not
        // fully scanned is found.
        String sql = "select * from tt_orders  where skuBarcode=? and skuStatus=0 and bigSize=0 and recordDate>? ORDER BY id asc";
        try {
            String skuBarcode = sortInfo.getBarcode();
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, skuBarcode);
            dbOperator.setTimestamp(2, endTime);
            ResultSet rs = dbOperator.executeQuery();
            List<OrderInfo> orderLists = new LinkedList<OrderInfo>();
            long selectID = 0;
            Timestamp ts = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            String strK = "";
            String curLpnSku = "";
            LpnInfo lpnInfo = null;
            while (rs.next()) {
                OrderInfo orderInfo = new OrderInfo();
                String skuID = rs.getString("skuID");
                // Both a database NULL and the literal text "null", in any letter case, become an
                // empty skuID.
                if (skuID == null || skuID.equalsIgnoreCase("NULL") || skuID.equalsIgnoreCase("null") || skuID.equalsIgnoreCase(null)) {
                    skuID = "";
                }
                orderInfo.setSkuID(skuID);
                int skuQty = rs.getInt("skuQty");
                orderInfo.setSkuQty(skuQty);
                String lpn = rs.getString("lpn");
                if (lpn == null || lpn.equalsIgnoreCase("NULL") || lpn.equalsIgnoreCase("null") || lpn.equalsIgnoreCase(null)) {
                    lpn = "";
                }
                orderInfo.setLpn(lpn);
                curLpnSku = lpn + "-" + skuBarcode;
                // 已扫完的订单跳过
                int scanQty = rs.getInt("scanQty");
                // A fully scanned order is skipped and the next row is examined; if none remain,
                // the list stays empty and the result is false.
                if (scanQty >= skuQty) {
                    strK = "";
                    continue;
                }
                String lockMode = rs.getString("lockMode");
                // A null lockMode defaults to "N".
                if (lockMode == null) {
                    lockMode = "N";
                }
                orderInfo.setLockMode(lockMode);
                long orderID = rs.getLong("id");
                orderInfo.setOrderID(orderID);
                // 波次ID
                String waveID = rs.getString("waveID");
                if (waveID == null || waveID.equalsIgnoreCase("NULL") || waveID.equalsIgnoreCase("null") || waveID.equalsIgnoreCase(null)) {
                    waveID = "";
                }
                orderInfo.setWaveID(waveID);
                // 任务ID
                String taskID = rs.getString("taskID");
                if (taskID == null || taskID.equalsIgnoreCase("NULL") || taskID.equalsIgnoreCase("null") || taskID.equalsIgnoreCase(null)) {
                    taskID = "";
                }
                orderInfo.setTaskID(taskID);

                // lpn重量
                double dWeight = rs.getDouble("lpnWeight");
                orderInfo.setLpnWeight(dWeight);
                // lpn数量
                int lpnQty = rs.getInt("lpnQty");
                orderInfo.setLpnQty(lpnQty);

                // The barcode set on the order is the one that was searched for, not a value read
                // from the row.
                orderInfo.setSkuBarcode(skuBarcode);
                orderLists.add(orderInfo);

                lpnInfo = new LpnInfo();
                lpnInfo.setScanTime(ts);
                // The loop stops at the first open row, so orderLists holds at most one order.
                break;
            }
            // Because of the break above, selectLpn receives a single-element list here.
            if (orderLists.size() > 0) {
                selectLpn(orderLists);
                ret = true;
                return ret;
            } else {
                ret = false;
                return ret;
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance()
                    .execute(new LogTask(new Log4jLogger(logger), "Catch exception when query del barcode info : " + ex.getMessage(), 2));

            ret = false;
        }
        return ret;
    }

    /**
     * 选择LPN，如果有多个选一个最好的，这里选了 发货优先级
     *
     * @param orderLists 所有订单
     */
    private void selectLpn(List<OrderInfo> orderLists) {
        // The first entry is taken and is replaced only by an entry with a strictly higher
        // getPriority, so ties keep the earlier order; for priorities 1, 3 and 3 the second entry
        // wins. A null list returns without touching the SortInfo, and an empty list makes get(0)
        // throw, which is caught and logged.
        try {
            if (orderLists == null) {
                return;
            }

            OrderInfo selectedOrder = orderLists.get(0);
            for (int i = 0; i < orderLists.size(); i++) {
                OrderInfo orderInfo = orderLists.get(i);
                if (orderInfo.getPriority() > selectedOrder.getPriority()) {
                    selectedOrder = orderInfo;
                }
            }

            sortInfo.setOrderInfo(selectedOrder);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when selectLpn : " + ex.getMessage(), 2));
        }
    }
}
