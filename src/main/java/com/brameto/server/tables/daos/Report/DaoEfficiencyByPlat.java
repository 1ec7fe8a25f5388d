/*
 * Builds an hourly throughput report over tt_packet_off: one row per supply platform (platId),
 * with a record count for each hour of the day, a per-platform total, and a rollup row labelled
 * 合计. GetDataByPage fills in or converts the recordDate filter, builds the SELECT list, and passes
 * it to the inherited dbHelper with a platId <> '0' condition and rollup grouping. The whole
 * result comes back in one DbPageData, whatever pageSize and currentPage are.
 */
package com.brameto.server.tables.daos.Report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brameto.common.common.database.bean.DateBean;
import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.dao.DaoBaseClass;
import com.brameto.common.common.database.dao.IDaoBaseClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

public class DaoEfficiencyByPlat  extends DaoBaseClass implements IDaoBaseClass {
    /**
     * 设置数据库表名称
     */
    public final static String DATABASE_TABLE_NAME = "tt_packet_off";
    /**
     * 供件台编号字段
     */
    public final static String COLUMN_PLAT_ID = "platId";
    public final static String COLUMN_SEARCH_TIME = "recordDate";
    private Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Created on the first GetInstance call; every later call returns that same object.
     */
    private static DaoEfficiencyByPlat instance;
    /**
     * 获取单例对象
     * @return
     */
    public static DaoEfficiencyByPlat GetInstance(){
        if(instance==null)
            instance = new DaoEfficiencyByPlat();
        return instance;
    }
    @Override
    public String[] GetKeywordsColumn() {
        return new String[0];
    }

    @Override
    public String GetDataBaseName() {
        return DATABASE_TABLE_NAME;
    }

    @Override
    public String[] GetOrderColumn() {
        return new String[0];
    }

    @Override
    public DbPageData GetDataByPage(int pageSize, int currentPage, int count, Map<String, ParamBean> maps, String keywords, String[] ignoreKeys, String group, String having, boolean isOrderDesc) {
        // A null map is replaced so the default date range can be added; a map the caller passes
        // in is modified in place.
        if (maps == null) {
            maps=new HashMap<String, ParamBean>();
        }
        //如果不包含记录时间参数，则默认查询当天
        if(!maps.containsKey(COLUMN_SEARCH_TIME)){
            // With no recordDate filter the range is the current day. The digits and colons in
            // these patterns are literal text for SimpleDateFormat, so the two strings are today's
            // date followed by 00:00:00 and 23:59:59.
            DateFormat formatB = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
            DateFormat formatE = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
            maps.put(COLUMN_SEARCH_TIME,new ParamBean(new DateBean(formatB.format(new Date()),formatE.format(new Date())),2));
        } else {
            ParamBean paramBean = maps.get(COLUMN_SEARCH_TIME);
            // An existing value may be any object whose JSON shape matches DateBean, such as a map
            // from an earlier JSON parse. Writing it to JSON and reading it back turns it into a
            // real DateBean. A null value is left unchanged.
            if(paramBean.getValue()!=null) {
                DateBean dateBean = gson.fromJson(gson.toJson(paramBean.getValue()),new TypeToken<DateBean>(){}.getType());
                paramBean.setValue(dateBean);
            }
        }
        // COUNT skips NULLs, so each hour column counts only rows whose HOUR(recordDate) equals
        // that hour: a record at 14:35 adds 1 to 14点 and nothing elsewhere. In the rollup row
        // platId is NULL, and NULL never equals NULL, so the first column's ELSE labels that row
        // 合计.
        String fields =
                "(case "+COLUMN_PLAT_ID+" when "+COLUMN_PLAT_ID+" then "+COLUMN_PLAT_ID+" ELSE '合计' END ) AS 供件台,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '0'  then  '0'  END ) AS 00点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '1'  then  '1'  END ) AS 01点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '2'  then  '2'  END ) AS 02点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '3'  then  '3'  END ) AS 03点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '4'  then  '4'  END ) AS 04点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '5'  then  '5'  END ) AS 05点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '6'  then  '6'  END ) AS 06点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '7'  then  '7'  END ) AS 07点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '8'  then  '8'  END ) AS 08点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '9'  then  '9'  END ) AS 09点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '10' then  '10' END ) AS 10点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '11' then  '11' END ) AS 11点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '12' then  '12' END ) AS 12点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '13' then  '13' END ) AS 13点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '14' then  '14' END ) AS 14点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '15' then  '15' END ) AS 15点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '16' then  '16' END ) AS 16点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '17' then  '17' END ) AS 17点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '18' then  '18' END ) AS 18点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '19' then  '19' END ) AS 19点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '20' then  '20' END ) AS 20点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '21' then  '21' END ) AS 21点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '22' then  '22' END ) AS 22点 ,\n" +
                        "  count(case HOUR("+COLUMN_SEARCH_TIME+") when '23' then  '23' END ) AS 23点 ,\n" +
                        "  count("+COLUMN_PLAT_ID+") AS 总计 ";
        // The condition also drops rows whose platId is NULL, so the only NULL platId in the
        // output is the rollup total row.
        Result table = this.dbHelper.GetAllData(this.GetDataBaseName(), fields, maps, COLUMN_PLAT_ID + "<> '0'", false, null,
                COLUMN_PLAT_ID + " WITH ROLLUP", null,null);
        DbPageData dbPageData=new DbPageData(12, 25);
        // Each row is keyed by the column aliases, such as 供件台, 00点 and 总计.
        dbPageData.setPageData(table.getRows());
        return dbPageData;
    }

    @Override
    public int GetCountByCondition(Map<String, ParamBean> maps, String keywords, String condition, String[] ignoreKeys) {
        // Reports 1 whatever the filters; no count query is run.
        return 1;
    }
}
