/*
 * Looks up the sort codes of one waybill in tt_sto_order_recevie and writes them into the
 * SortInfo's data object as Code1, Code2 and Code3, along with an intercept flag. Rows come oldest
 * first. Each row whose order type has a priority at least as high as the SortInfo's current
 * priority raises that priority and supplies the codes, so later rows win ties. run needs a
 * DbOperator and returns true only when some row passed the priority test.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class STOSortInfoACmd implements ICommand {
    private static final Logger logger = Logger.getLogger(STOSortInfoACmd.class);

    private final SortInfo sortInfo;
    public STOSortInfoACmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "STOSortInfoA";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator)params;
        // Only rows whose Code2 is longer than one character are fetched.
        String sql="select * from tt_sto_order_recevie  where WAYBILLNO=? AND LENGTH(Code2)>1  ORDER BY SysRecevieTime ASC";
        ResultSet rs;
        try {
            String wayBillNo = sortInfo.getBarcode();
            dbOperator.prepareStatement(sql);
            dbOperator.setString(1, wayBillNo);
            rs = dbOperator.executeQuery();
            String Code1="";
            String Code2="";
            String Code3="";
            boolean isFindBarCode=false;
            String Rookie_Code1="";
            String Rookie_Code2="";
            String Rookie_Code3="";
            int isInterceptor=0;
            while(rs.next()){
                String DbCode1=rs.getString("Code1");
                String DbCode2=rs.getString("Code2");
                String DbCode3=rs.getString("Code3");

                // A null Code2, or the text null in any letter case, becomes empty, and the row is
                // skipped.
                if(DbCode2==null||DbCode2.equalsIgnoreCase("NULL")||DbCode2.equalsIgnoreCase("null")
                        ||DbCode2.equalsIgnoreCase(null))
                    DbCode2="";

                if(DbCode2.equalsIgnoreCase(""))
                    continue;

                String orderType=rs.getString("OrderTypeEx");
                if(orderType!=null){
                    // A single Interceptor row anywhere sets the flag, whatever its priority.
                    if(orderType.equalsIgnoreCase("Interceptor")) {
                        isInterceptor=1;
                    }
                }


                int priority=0;
                // Rows with no order type never pass, so a waybill whose rows all lack one yields
                // empty codes and false. Example: with a current priority of 2 and two rows of
                // priority 3, both rows pass, the second row's codes remain, and the priority ends
                // at 3.
                if(orderType!=null){
                    priority=SortInfoManager.getInstance().getWaybillPriority(orderType);

                    int sortInfoPriority=sortInfo.getPriority();
                    if(priority>=sortInfoPriority){
                        sortInfo.setPriority(priority);
                        isFindBarCode=true;
                        if(DbCode2.length()>0){
                            Code1=DbCode1;
                            Code2=DbCode2;
                            Code3=DbCode3;
                        }

                    }
                }
            }

            // The codes are written even when nothing matched, which leaves empty strings in the
            // data object.
            JSONObject jsobj=sortInfo.getDataObj();

            sortInfo.setInterceptFlag(isInterceptor);
            jsobj.put("Code1",Code1);
            jsobj.put("Code2",Code2);
            jsobj.put("Code3",Code3);

            if(isFindBarCode)
                ret=true;
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort info : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }

}
