/*
 * Fills a caller's LpnInfo with the SKU lines of its LPN, reading tt_orders rows for that lpn that
 * were recorded within the last four hours. Each row whose skuBarcode has at least three
 * characters becomes an OrderInfo with that barcode, its skuQty and a packOffQty of 0, stored in
 * the LpnInfo's SKU map under the barcode. For a repeated barcode the first row read is kept. run
 * returns true when the query completes, even with no rows, and returns false after logging an
 * exception.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.OrderInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *
 * @ClassName FetchLpnInfoCmd
 */
public class FetchLpnInfoCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchLpnInfoCmd.class);

    /**
     * 要填写的LPN信息
     */
    private final LpnInfo lpnInfo;

    private final static int EXPIRE_TIME = 10 * 60 * 1000;

    /** 命令执行成功则lpnInfo会被填写SKU订单信息，否则不会被填写
     * @param lpnInfo 要获取的LPN信息 [in/out]
     */
    public FetchLpnInfoCmd(LpnInfo lpnInfo) {
        this.lpnInfo = lpnInfo;
    }

    @Override
    public String getName() {
        return "FetchLpnInfo";
    }

    /** 获取LPN下的SKU订单信息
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
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dnow = new Date();
        Date dBegin = new Date();
        // 只查4小时内的记录
        dBegin.setTime(dBegin.getTime() - 4 * 3600000);
        // 4 * 3600000 = 14,400,000 ms; formatting and parsing drop the milliseconds of the start
        // time.
        String strBegin = df.format(dBegin);
        Timestamp beginTime = Timestamp.valueOf(strBegin);
        DbOperator dbOperator = (DbOperator) params;
        String sql = "select * from tt_orders  where lpn=? and recordDate>?";
        try {
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, lpnInfo.getLpn());
            dbOperator.setTimestamp(2, beginTime);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                long ID = rs.getLong("id");
                // The id is set before the barcode check, so after the loop it holds the id of the
                // last row read, even if that row was skipped.
                lpnInfo.setId(ID);
                String skuBarcode = rs.getString("skuBarcode");
                // A null barcode or one shorter than three characters, such as "AB", is ignored.
                if (skuBarcode == null || skuBarcode.length() < 3) {
                    continue;
                }
                int lpnQty = rs.getInt("lpnQty");
                // lpnQty is overwritten on each accepted row, so the value from the last accepted
                // row remains.
                lpnInfo.setLpnQty(lpnQty);
                int skuQty = rs.getInt("skuQty");
                OrderInfo order = new OrderInfo();
                order.setSkuBarcode(skuBarcode);
                order.setSkuQty(skuQty);
                order.setPackOffQty(0);
                // A later row with a barcode that is already mapped is dropped, and its skuQty is
                // not added to the first one.
                if (!lpnInfo.getSkuMap().containsKey(skuBarcode)) {
                    lpnInfo.getSkuMap().put(skuBarcode, order);
                }
            }
            ret = true;
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when FetchLpnInfoCmd : " + ex.getMessage(), 2));

            ret = false;
        }
        return ret;
    }

}
