package com.brameto.common.database;

import com.brameto.common.common.database.factory.interfaces.DbOperatorInterface;
import com.brameto.common.common.database.factory.interfaces.DbPoolInterface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * One pooled connection and the statement a command prepares on it. The connection is taken from
 * the pool on first use and given back by close().
 */
public class DbOperator implements DbOperatorInterface {
	private final DbPoolInterface pool;
	private Connection connection;
	private PreparedStatement statement;
	private Statement batchStatement;

	public DbOperator(DbPoolInterface pool) {
		this.pool = pool;
	}

	private Connection connection() throws SQLException {
		if (connection == null) {
			connection = pool.getConnection();
		}
		return connection;
	}

	@Override
	public void addBatch() throws Exception {
		statement.addBatch();
	}

	@Override
	public void addBatch(String sql) throws Exception {
		if (batchStatement == null) {
			batchStatement = connection().createStatement();
		}
		batchStatement.addBatch(sql);
	}

	@Override
	public void clearParameters() throws Exception {
		if (statement != null) {
			statement.clearParameters();
		}
	}

	@Override
	public void close() {
		try {
			if (batchStatement != null) {
				batchStatement.close();
			}
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
		}
		if (connection != null) {
			pool.closeConnection(connection, null);
		}
		batchStatement = null;
		statement = null;
		connection = null;
	}

	@Override
	public void closeJDBCResultSet(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
		}
	}

	@Override
	public boolean columnExists(String tableName, String columnName) throws Exception {
		try (ResultSet rs = getDatabaseMetaData().getColumns(null, null, tableName, columnName)) {
			return rs.next();
		}
	}

	@Override
	public void commit() throws SQLException {
		connection().commit();
	}

	@Override
	public int[] executeBatch() throws Exception {
		return batchStatement != null ? batchStatement.executeBatch() : statement.executeBatch();
	}

	@Override
	public ResultSet executeQuery() throws Exception {
		return statement.executeQuery();
	}

	@Override
	public int executeUpdate() throws Exception {
		return statement.executeUpdate();
	}

	@Override
	public DatabaseMetaData getDatabaseMetaData() throws Exception {
		return connection().getMetaData();
	}

	@Override
	public boolean isAvaiableConnection() {
		return pool.isAvailableConnection();
	}

	@Override
	public void prepareStatement(String sql) throws Exception {
		if (statement != null) {
			statement.close();
		}
		statement = connection().prepareStatement(sql);
	}

	@Override
	public void rollback() throws SQLException {
		connection().rollback();
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection().setAutoCommit(autoCommit);
	}

	@Override
	public void setBoolean(int index, boolean value) throws Exception {
		statement.setBoolean(index, value);
	}

	@Override
	public void setDate(int index, Date date) throws Exception {
		statement.setDate(index, date);
	}

	@Override
	public void setDouble(int index, double value) throws Exception {
		statement.setDouble(index, value);
	}

	@Override
	public void setFetchSize(int size) throws Exception {
		statement.setFetchSize(size);
	}

	@Override
	public void setFloat(int index, float value) throws Exception {
		statement.setFloat(index, value);
	}

	@Override
	public void setInt(int index, int value) throws Exception {
		statement.setInt(index, value);
	}

	@Override
	public void setLong(int index, long value) throws Exception {
		statement.setLong(index, value);
	}

	@Override
	public void setNull(int index, int sqlType) throws Exception {
		statement.setNull(index, sqlType);
	}

	@Override
	public void setObject(int index, Object value) throws Exception {
		statement.setObject(index, value);
	}

	@Override
	public void setString(int index, String value) throws Exception {
		statement.setString(index, value);
	}

	@Override
	public void setTimestamp(int index, Timestamp value) throws Exception {
		statement.setTimestamp(index, value);
	}

	@Override
	public boolean tableExists(String tableName) throws Exception {
		try (ResultSet rs = getDatabaseMetaData().getTables(null, null, tableName, null)) {
			return rs.next();
		}
	}
}
