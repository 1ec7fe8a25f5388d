package com.brameto.common.common.database.helper;

import com.brameto.common.common.database.bean.DateBean;
import com.brameto.common.common.database.bean.DbPageData;
import com.brameto.common.common.database.bean.ParamBean;
import com.brameto.common.common.database.bean.TableBean;
import com.brameto.common.common.database.factory.DatabaseParams;
import com.brameto.common.common.database.factory.interfaces.DbPoolInterface;
import com.brameto.common.common.utils.StringUtil;
import com.brameto.common.log.LogUtil;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.jstl.sql.Result;
import javax.servlet.jsp.jstl.sql.ResultSupport;

import org.apache.log4j.Logger;

/**
 * IDatabaseHelper of one MySQL pool. Each call takes a connection from the pool, runs one prepared
 * statement and gives the connection back. Column values (the ParamBean maps, keywords, ids, page
 * bounds) are bound as JDBC parameters; table and column names and the SQL fragments a caller
 * passes (condition, group, having, order) go into the statement as given. A failure is logged
 * and gives -1, false or null.
 * <p>
 * What each parameter means follows the callers (DaoBaseClass, DaoEfficiencyByPlat); the names
 * here say it where they differ from the names in IDatabaseHelper.
 */
public class MysqlDatabaseHelper implements IDatabaseHelper {
	private static final Logger logger = Logger.getLogger(MysqlDatabaseHelper.class);

	/**
	 * ParamBean type of a DateBean range, matched with between.
	 */
	private static final int PARAM_TYPE_RANGE = 2;

	private final Gson gson = new Gson();
	private final DatabaseParams params;
	private final DbPoolInterface pool;

	public MysqlDatabaseHelper(DatabaseParams params, DbPoolInterface pool) {
		this.params = params;
		this.pool = pool;
	}

	/**
	 * Inserts one row; with isIgnore the insert is "insert ignore", so a row that breaks a unique
	 * key is skipped. Gives the number of rows added.
	 */
	@Override
	public int AddData(String tablename, Map<String, ParamBean> data, boolean isIgnore) {
		// One keySet snapshot fixes both the column list and the value order, so placeholder i
		// binds column i.
		List<String> columns = new ArrayList<String>(data.keySet());
		List<Object> values = new ArrayList<Object>();
		for (String column : columns) {
			values.add(valueOf(data.get(column)));
		}
		// The table and column names go into the SQL as given; only the values are bound.
		String sql = (isIgnore ? "insert ignore into " : "insert into ") + tablename + "("
				+ String.join(",", columns) + ") values (" + placeholders(columns.size()) + ")";
		return update(sql, values);
	}

	/**
	 * Inserts the rows in one transaction, with the columns of the first row: the batch is sent
	 * every batchSize rows and committed every commitSize rows. Gives the number of rows sent.
	 */
	@Override
	public int BatchAddData(String tablename, List<Map<String, ParamBean>> list, int batchSize, int commitSize) {
		if (list == null || list.isEmpty()) {
			return 0;
		}
		// Only the first row's keys are used: a key missing from a later row binds null, and extra
		// keys are ignored.
		List<String> columns = new ArrayList<String>(list.get(0).keySet());
		String sql = "insert into " + tablename + "(" + String.join(",", columns) + ") values ("
				+ placeholders(columns.size()) + ")";
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = pool.getConnection();
			// Autocommit is off so rows commit in chunks; the finally restores it before the
			// connection goes back to the pool.
			connection.setAutoCommit(false);
			statement = connection.prepareStatement(sql);
			int count = 0;
			for (Map<String, ParamBean> row : list) {
				for (int i = 0; i < columns.size(); i++) {
					statement.setObject(i + 1, valueOf(row.get(columns.get(i))));
				}
				statement.addBatch();
				count++;
				// For example, with batchSize 100, commitSize 1000 and 2500 rows, batches go out
				// every 100 rows, commits happen at 1000 and 2000, and the last 500 are committed
				// after the loop. A zero size throws ArithmeticException, which gives -1.
				if (count % batchSize == 0) {
					statement.executeBatch();
				}
				if (count % commitSize == 0) {
					statement.executeBatch();
					connection.commit();
				}
			}
			// Sends and commits whatever is left after the last full batch or commit.
			statement.executeBatch();
			connection.commit();
			// This is the number of rows queued, not the affected-row counts from executeBatch.
			return count;
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[MysqlDatabaseHelper.BatchAddData] " + sql + " -- " + ex);
			// Rolls back only the rows after the last commit; rows already committed stay.
			rollback(connection);
			return -1;
		} finally {
			resetAutoCommit(connection);
			pool.closeConnection(connection, statement);
		}
	}

	/**
	 * Creates the table if it is missing: keyvalues holds {column, type definition} pairs and
	 * uniquekeys the columns of one unique key.
	 */
	@Override
	public int CreateTable(String tableName, List<String[]> keyvalues, String[] uniquekeys) {
		List<String> definitions = new ArrayList<String>();
		for (String[] keyvalue : keyvalues) {
			// Each pair needs at least two elements, column name first.
			definitions.add(keyvalue[0] + " " + keyvalue[1]);
		}
		if (uniquekeys != null && uniquekeys.length > 0) {
			definitions.add("unique key (" + String.join(",", uniquekeys) + ")");
		}
		String sql = "create table if not exists " + tableName + " (" + String.join(",", definitions) + ")";
		// DDL reports 0 rows on success, so only -1 means failure.
		return update(sql, Collections.emptyList());
	}

	/**
	 * Deletes the rows that match the params (joined by conditionRelate, "and" when null) and the
	 * condition. pks and tables are not used: the delete runs on the one table.
	 */
	@Override
	public int DeleteDataForCondition(String tablename, Map<String, ParamBean> params, String condition,
			String conditionRelate, String pks, String[] tables) {
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("delete from ").append(tablename);
		// With no params and no condition no where clause is added, so every row is deleted.
		appendWhere(sql, values, params, false, conditionRelate, condition, null, null);
		return update(sql.toString(), values);
	}

	/**
	 * Deletes the row whose idColumn holds id.
	 */
	@Override
	public int DeleteDataForId(String tableName, String id, String idColumn) {
		List<Object> values = new ArrayList<Object>();
		values.add(id);
		return update("delete from " + tableName + " where " + idColumn + "=?", values);
	}

	@Override
	public int DeleteTable(String tableName) {
		return update("drop table if exists " + tableName, Collections.emptyList());
	}

	/**
	 * select fields (or the returnFields columns, or *) from the table where the params match and
	 * the condition holds, then group, having and the order columns as given. With fuzzyQuery a
	 * String value matches as a part of the column ("like %value%").
	 */
	@Override
	public Result GetAllData(String tablename, String fields, Map<String, ParamBean> params, String condition,
			boolean fuzzyQuery, String[] returnFields, String group, String having, String[] orderColumns) {
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select ");
		// When fields is given it takes precedence over returnFields.
		if (fields != null) {
			sql.append(fields);
		} else {
			sql.append(selectList(returnFields));
		}
		sql.append(" from ").append(tablename);
		appendWhere(sql, values, params, fuzzyQuery, null, condition, null, null);
		appendGroup(sql, group, having);
		if (orderColumns != null && orderColumns.length > 0) {
			sql.append(" order by ").append(String.join(",", orderColumns));
		}
		return query(sql.toString(), values);
	}

	@Override
	public Result GetAllData(TableBean tableBean, Map<String, ParamBean> params, String condition,
			boolean fuzzyQuery, String[] returnFields, String group, String having, String[] orderColumns) {
		return GetAllData(tableBean.getTableName(), null, params, condition, fuzzyQuery, returnFields, group,
				having, orderColumns);
	}

	/**
	 * Counts the rows that match the params, the keyword (on the keyword columns) and the
	 * condition; with a group it counts the groups left by having. tables are further tables of
	 * the from clause.
	 */
	@Override
	public int GetCount(String table, Map<String, ParamBean> queryRows, String[] keywordFields, String condition,
			String keyword, String having, String group, String[] tables) {
		List<Object> values = new ArrayList<Object>();
		StringBuilder body = new StringBuilder(" from ").append(fromList(table, tables));
		appendWhere(body, values, queryRows, false, null, condition, keywordFields, keyword);
		String sql;
		if (StringUtil.isNull(group)) {
			sql = "select count(*)" + body;
		} else {
			appendGroup(body, group, having);
			// With a group, each group yields one row of the subquery, so 3 groups count as 3.
			// MySQL requires the alias on a derived table.
			sql = "select count(*) from (select 1" + body + ") grouped";
		}
		return scalar(sql, values);
	}

	@Override
	public String GetDatabaseName() {
		return params.getDatabaseName();
	}

	/**
	 * One page (curPage counts from 1) of the rows that match the params, the keyword (on the
	 * keyword columns) and the condition, in orderBy order. The page is cut with limit, so the
	 * known row count (total, determinate) is not needed here.
	 */
	@Override
	public DbPageData GetDataPage(String tablename, int pageSize, int curPage, int total, String condition,
			Map<String, ParamBean> params, String[] keywordFields, String keyword, String orderBy,
			boolean determinate, String[] returnFields, String group, String having, String[] tables) {
		List<Object> values = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("select ").append(selectList(returnFields)).append(" from ")
				.append(fromList(tablename, tables));
		appendWhere(sql, values, params, false, null, condition, keywordFields, keyword);
		appendGroup(sql, group, having);
		if (!StringUtil.isNull(orderBy)) {
			sql.append(" order by ").append(orderBy);
		}
		// With curPage 3 and pageSize 20, the offset is 40 and 20 rows are returned.
		sql.append(" limit ?,?");
		values.add((curPage - 1) * pageSize);
		values.add(pageSize);
		Result result = query(sql.toString(), values);
		if (result == null) {
			return null;
		}
		DbPageData pageData = new DbPageData(pageSize, curPage);
		// Only the rows are set; no total is computed here.
		pageData.setPageData(result.getRows());
		return pageData;
	}

	@Override
	public DbPageData GetDataPage(TableBean tableBean, int pageSize, int curPage, int total, String condition,
			Map<String, ParamBean> params, String[] keywordFields, String keyword, String orderBy,
			boolean determinate, String[] returnFields, String group, String having, String[] tables) {
		return GetDataPage(tableBean.getTableName(), pageSize, curPage, total, condition, params, keywordFields,
				keyword, orderBy, determinate, returnFields, group, having, tables);
	}

	/**
	 * The condition "(field1 like ? or field2 like ?)" that finds the keyword in any of the fields;
	 * the keyword is bound as "%keyword%" once for each field. null without fields or keyword.
	 */
	@Override
	public String GetSearchKeyboardCondition(String[] fieldArr, String keyword) {
		// Only the SQL with placeholders is returned; the caller must bind "%keyword%" once per
		// field, as appendWhere does.
		if (fieldArr == null || fieldArr.length == 0 || StringUtil.isNull(keyword)) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		for (String field : fieldArr) {
			parts.add(field + " like ?");
		}
		return "(" + String.join(" or ", parts) + ")";
	}

	@Override
	public Boolean HeartBeat() {
		return pool.isAvailableConnection();
	}

	@Override
	public boolean IsTableExit(String tablename, String databaseName) {
		List<Object> values = new ArrayList<Object>();
		values.add(databaseName);
		values.add(tablename);
		// A failed query gives -1 from scalar, which comes out as false.
		return scalar("select count(*) from information_schema.tables where table_schema=? and table_name=?",
				values) > 0;
	}

	/**
	 * The first column of the first row as an int; 0 without rows, -1 on failure.
	 */
	@Override
	public int QueryByScalar(String sql) {
		return scalar(sql, Collections.emptyList());
	}

	@Override
	public Result QueryBySql(String sql) {
		return query(sql, Collections.emptyList());
	}

	@Override
	public boolean TruncateTable(String tName) {
		// A truncate reports 0 rows, so any result of 0 or more is success.
		return update("truncate table " + tName, Collections.emptyList()) >= 0;
	}

	@Override
	public int UpdateBySql(String sql) {
		return update(sql, Collections.emptyList());
	}

	/**
	 * Sets the updateRows columns on the rows where the condition holds; a "?" in the condition is
	 * bound to conditionValue.
	 */
	@Override
	public int UpdateData(String tablename, Map<String, ParamBean> updateRows, String condition,
			String conditionValue) {
		List<String> sets = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, ParamBean> entry : updateRows.entrySet()) {
			sets.add(entry.getKey() + "=?");
			values.add(valueOf(entry.getValue()));
		}
		StringBuilder sql = new StringBuilder("update ").append(tablename).append(" set ")
				.append(String.join(",", sets));
		if (!StringUtil.isNull(condition)) {
			sql.append(" where ").append(condition);
		}
		// Bound last because the set placeholders come before the condition in the statement.
		if (conditionValue != null) {
			values.add(conditionValue);
		}
		return update(sql.toString(), values);
	}

	/**
	 * Adds " where ..." for the params (each "column=?", "column like ?" or "column between ? and
	 * ?", joined by relate), the keyword and the condition, and their values to values.
	 */
	private void appendWhere(StringBuilder sql, List<Object> values, Map<String, ParamBean> params,
			boolean fuzzyQuery, String relate, String condition, String[] keywordFields, String keyword) {
		List<String> parts = new ArrayList<String>();
		if (params != null && !params.isEmpty()) {
			List<String> paramParts = new ArrayList<String>();
			for (Map.Entry<String, ParamBean> entry : params.entrySet()) {
				ParamBean bean = entry.getValue();
				Object value = valueOf(bean);
				// A range bean binds two values, begin and end, in that order.
				if (bean != null && bean.getType() == PARAM_TYPE_RANGE) {
					// A range read from JSON is a map; it becomes a DateBean the same way.
					DateBean range = value instanceof DateBean ? (DateBean) value
							: gson.fromJson(gson.toJson(value), DateBean.class);
					paramParts.add(entry.getKey() + " between ? and ?");
					values.add(range.getBegin());
					values.add(range.getEnd());
				} else if (fuzzyQuery && value instanceof String) {
					paramParts.add(entry.getKey() + " like ?");
					values.add("%" + value + "%");
				} else {
					paramParts.add(entry.getKey() + "=?");
					values.add(value);
				}
			}
			// relate joins only the params; the parentheses keep an "or" from mixing with the
			// keyword and condition parts, which are always joined with and.
			String joiner = " " + (StringUtil.isNull(relate) ? "and" : relate) + " ";
			parts.add("(" + String.join(joiner, paramParts) + ")");
		}
		String search = GetSearchKeyboardCondition(keywordFields, keyword);
		if (search != null) {
			parts.add(search);
			// One value per field, matching the placeholders of the search condition.
			for (int i = 0; i < keywordFields.length; i++) {
				values.add("%" + keyword + "%");
			}
		}
		if (!StringUtil.isNull(condition)) {
			// Parentheses keep an "or" inside the condition from escaping into the other parts.
			parts.add("(" + condition + ")");
		}
		if (!parts.isEmpty()) {
			sql.append(" where ").append(String.join(" and ", parts));
		}
	}

	private void appendGroup(StringBuilder sql, String group, String having) {
		if (!StringUtil.isNull(group)) {
			sql.append(" group by ").append(group);
		}
		if (!StringUtil.isNull(having)) {
			sql.append(" having ").append(having);
		}
	}

	private String selectList(String[] columns) {
		return columns == null || columns.length == 0 ? "*" : String.join(",", columns);
	}

	private String fromList(String table, String[] tables) {
		// Tables joined with commas form a cross join unless the condition links them.
		return tables == null || tables.length == 0 ? table : table + "," + String.join(",", tables);
	}

	private String placeholders(int count) {
		return String.join(",", Collections.nCopies(count, "?"));
	}

	private Object valueOf(ParamBean bean) {
		return bean == null ? null : bean.getValue();
	}

	private Result query(String sql, List<Object> values) {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = pool.getConnection();
			statement = connection.prepareStatement(sql);
			bind(statement, values);
			// The rows are copied out, so the connection can go back to the pool.
			return ResultSupport.toResult(statement.executeQuery());
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[MysqlDatabaseHelper.query] " + sql + " -- " + ex);
			return null;
		} finally {
			pool.closeConnection(connection, statement);
		}
	}

	private int update(String sql, List<Object> values) {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = pool.getConnection();
			statement = connection.prepareStatement(sql);
			bind(statement, values);
			return statement.executeUpdate();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[MysqlDatabaseHelper.update] " + sql + " -- " + ex);
			return -1;
		} finally {
			pool.closeConnection(connection, statement);
		}
	}

	private int scalar(String sql, List<Object> values) {
		Result result = query(sql, values);
		if (result == null) {
			return -1;
		}
		Object[][] rows = result.getRowsByIndex();
		if (rows.length == 0 || rows[0].length == 0 || rows[0][0] == null) {
			return 0;
		}
		// A non-numeric first column throws ClassCastException to the caller, since this cast is
		// outside the catch in query.
		return ((Number) rows[0][0]).intValue();
	}

	private void bind(PreparedStatement statement, List<Object> values) throws Exception {
		for (int i = 0; i < values.size(); i++) {
			// JDBC parameters count from 1.
			statement.setObject(i + 1, values.get(i));
		}
	}

	private void rollback(Connection connection) {
		try {
			if (connection != null) {
				connection.rollback();
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[MysqlDatabaseHelper.rollback] " + ex);
		}
	}

	/**
	 * Runs before closeConnection in BatchAddData, so the connection goes back to the pool in
	 * autocommit mode.
	 */
	private void resetAutoCommit(Connection connection) {
		try {
			if (connection != null) {
				connection.setAutoCommit(true);
			}
		} catch (Exception ex) {
			LogUtil.LogError(logger, "[MysqlDatabaseHelper.resetAutoCommit] " + ex);
		}
	}
}
