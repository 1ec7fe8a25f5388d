/*
 * Looks up a waybill's sort codes in tt_sto_order_recevie and stores Code1, Code2 and Code3 in the
 * SortInfo's data object, along with an intercept flag. Rows are read oldest first and must carry
 * a Code1. Each row whose order type's priority is at least the SortInfo's current priority raises
 * that priority. When that row's Code1 is non-empty, it also supplies all three codes, so later
 * rows win ties. run needs a DbOperator.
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

public class STOSortInfoDCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(STOSortInfoDCmd.class);

    private final SortInfo sortInfo;
    public STOSortInfoDCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "STOSortInfoD";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator)params;
        // Unlike the other waybill lookup, this query applies no Code2 length filter.
        String sql="select * from tt_sto_order_recevie  where WAYBILLNO=?  ORDER BY SysRecevieTime ASC";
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
            int isInterceptor=0;

            while(rs.next()){
                String DbCode1=rs.getString("Code1");
                // rows without a usable Code1 are skipped
                if(DbCode1==null|| DbCode1.equalsIgnoreCase("NULL")||DbCode1.equalsIgnoreCase("null") || DbCode1.equalsIgnoreCase(null))
                    continue;

                String DbCode2=rs.getString("Code2");
                // A missing Code2 or Code3 is turned into an empty string instead of causing the
                // row to be skipped.
                if(DbCode2==null||DbCode2.equalsIgnoreCase(null)||DbCode2.equalsIgnoreCase("NULL")||DbCode2.equalsIgnoreCase("null"))
                    DbCode2="";

                String DbCode3=rs.getString("Code3");
                if(DbCode3==null||DbCode3.equalsIgnoreCase(null)||DbCode3.equalsIgnoreCase("NULL")||DbCode3.equalsIgnoreCase("null"))
                    DbCode3="";

                String orderType=rs.getString("OrderTypeEx");
                if(orderType!=null){
                    if(orderType.equalsIgnoreCase("Interceptor")) {
                        isInterceptor=1;
                    }
                }

                int priority=0;
                if(orderType!=null){
                    // Success here only needs one row with an order type, whether or not its
                    // priority passes, so run can return true while the codes stay empty.
                    isFindBarCode=true;
                    priority=SortInfoManager.getInstance().getWaybillPriority(orderType);

                    int sortInfoPriority=sortInfo.getPriority();
                    if(priority>=sortInfoPriority){
                        sortInfo.setPriority(priority);
                        isFindBarCode=true;
                        // An empty Code1 still raises the priority but keeps the codes taken from
                        // an earlier row.
                        if(DbCode1.length()>0){
                            Code1=DbCode1;
                            Code2=DbCode2;
                            Code3=DbCode3;
                        }
                    }
                }
            }

            sortInfo.setInterceptFlag(isInterceptor);

            JSONObject jsobj=sortInfo.getDataObj();
            // Code1 is cut at its first asterisk, so ABC*12 becomes ABC; a leading asterisk leaves
            // an empty string.
            if(Code1.contains("*")){
                Code1=Code1.substring(0,Code1.indexOf("*"));
            }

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
