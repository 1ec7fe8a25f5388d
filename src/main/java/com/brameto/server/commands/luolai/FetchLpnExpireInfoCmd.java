/*
 * Finds LPN slot records in tt_lpn_slot that are still open (status 0) and whose beginTime lies
 * between four hours ago and ten minutes ago, and appends the ones not yet complete to the
 * caller's list. A row on a slot that SlotManager reports as trash is skipped. A row is kept only
 * when its actQty is below its lpnQty. run returns true when the query completes, whether or not
 * anything was added, and the list is not cleared first.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.LpnInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * @ClassName FetchLpnExpireInfoCmd
 */
public class FetchLpnExpireInfoCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchLpnExpireInfoCmd.class);

    /**
     * 要返回的超时LPN信息
     */
    private final List<LpnInfo> lpnInfoList;

    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
     */
    private final static int EXPIRE_TIME = 10 * 60 * 1000;

    /** 命令执行成功则lpnInfoList会被填写未完成的LPN信息，否则不会被填写
     * @param lpnInfoList 要获取的LPN信息 [in/out]
     */
    public FetchLpnExpireInfoCmd(List<LpnInfo> lpnInfoList) {
        this.lpnInfoList = lpnInfoList;
    }

    @Override
    public String getName() {
        return "FetchLpnExpireInfo";
    }

    /** 获取超时未完成的LPN格口信息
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
        // For a run at 12:00:00, the query covers beginTime values after 08:00:00 and before
        // 11:50:00, with both ends excluded.
        dnow.setTime(dnow.getTime() - EXPIRE_TIME);
        // 只查4小时内的记录
        dBegin.setTime(dBegin.getTime() - 4 * 3600000);
        // Formatting to whole seconds and parsing back drops the milliseconds of both window
        // limits.
        String strBegin = df.format(dBegin);
        String strEndTime = df.format(dnow);
        Timestamp endTime = Timestamp.valueOf(strEndTime);
        Timestamp beginTime = Timestamp.valueOf(strBegin);
        DbOperator dbOperator = (DbOperator) params;
        String sql = "select * from tt_lpn_slot  where status=0 and beginTime<? and beginTime>?";
        try {
            dbOperator.prepareStatement(sql);
            dbOperator.setTimestamp(1, endTime);
            dbOperator.setTimestamp(2, beginTime);
            ResultSet rs = dbOperator.executeQuery();
            while (rs.next()) {
                LpnInfo lpnInfo = new LpnInfo();
                long ID = rs.getLong("id");
                lpnInfo.setId(ID);
                int slot = rs.getInt("slot");
                lpnInfo.setSlot(slot);
                // The trash check comes after id and slot are set, and a skipped LpnInfo is simply
                // discarded.
                if (SlotManager.getInstance().checkSlotIsTrash(String.valueOf(slot))) {
                    continue;
                }

                int lpnQty = rs.getInt("lpnQty");
                lpnInfo.setLpnQty(lpnQty);
                int lpnAct = rs.getInt("actQty");
                lpnInfo.setActQty(lpnAct);
                // For example, lpnQty 5 with actQty 3 is added, while actQty 5 is not.
                if (lpnAct < lpnQty) {
                    lpnInfoList.add(lpnInfo);
                }
            }
            ret = true;
        } catch (Exception ex) {
            LoggerExecutor.getInstance()
                    .execute(new LogTask(new Log4jLogger(logger), "Catch exception when FetchLpnExpireInfo : " + ex.getMessage(), 2));

            ret = false;
        }
        return ret;
    }

}
