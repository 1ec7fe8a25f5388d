/*
 * Declares table-level database operations: creating, truncating and dropping tables, inserting
 * single rows or batches, and updating and deleting by condition or id. It also covers reading
 * counts, whole results or paged data. Column values travel as maps of String to ParamBean. Raw
 * SQL can be run for a scalar, a Result or an update count.
 */
package com.brameto.common.common.database.helper;

import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.bean.TableBean;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;

public interface IDatabaseHelper {

    public int AddData(String tablename,Map<String,ParamBean> data,boolean isIncre);
    
    public int BatchAddData(String tablename, List<Map<String,ParamBean>> list, int keyNum, int batchSize);

    public int CreateTable(String tableName, List<String[]> keyvalues, String[] uniquekeys);
    
    public int DeleteDataForCondition(String tablename,Map<String,ParamBean> params,String condition, String conditionRelate, String pks, String[] tables);
    
    public int DeleteDataForId(String tableName, String loginfo_id,String uniqueId);
    
    public int DeleteTable(String tableName);

    /**
     * The two GetAllData overloads differ only in how the table is given: a table name and
     * condition, or a TableBean in their place.
     */
    public Result GetAllData(String tablename,String condition,Map<String,ParamBean> params,String search,boolean fuzzyQuery, String[] returnFields, String conditionFail,String pks,String[] tables);
    
    public Result GetAllData(TableBean tableBean,Map<String,ParamBean> params,String search,boolean fuzzyQuery, String[] returnFields, String conditionFail,String pks,String[] tables);
    
    public int GetCount(String table, Map<String,ParamBean> queryRows,String fields[], String condition, String search, String conditionFail, String group, String[] tables);
    
    public String GetDatabaseName();
    
    /**
     * GetDataPage has the same split between a table name and a TableBean, and both return
     * DbPageData.
     */
    public DbPageData GetDataPage(String tablename,int pageSize,int curPage,int total,String condition,Map<String,ParamBean> params,String fields[],String search, String conditionFail, boolean determinate, String[] returnFields, String group, String having,String[] tables);
    
    public DbPageData GetDataPage(TableBean tableBean,int pageSize,int curPage,int total,String condition,Map<String,ParamBean> params,String fields[],String search, String conditionFail, boolean determinate, String[] returnFields, String group, String having,String[] tables);
    
    public String GetSearchKeyboardCondition(String[] fieldArr, String keyword);
    
    public Boolean HeartBeat();
    
    public boolean IsTableExit(String tablename,String databaseName);
    
    public int QueryByScalar(String sql);
    
    /**
     * Returns a JSTL Result, the interface for query rows read into memory.
     */
    public Result QueryBySql(String sql);
    
    public boolean TruncateTable(String tName);
    
    public int UpdateBySql(String sql);
    
    public int UpdateData(String tablename,Map<String,ParamBean> updateRows,String condition,String conditionFail);
    
}
