/*
 * Declares a statement-level wrapper around a connection and its current prepared statement. A
 * caller prepares SQL, binds values by index with typed setters, and runs it as a query, an update
 * or a batch. It can also commit, roll back and set auto-commit, check whether a table or column
 * exists, and read database metadata.
 */
package com.brameto.common.common.database.factory.interfaces;

import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface DbOperatorInterface {

    void addBatch() throws Exception;

    void addBatch(String sql) throws Exception;

    void clearParameters() throws Exception;

    void close();

    void closeJDBCResultSet(ResultSet paramResultSet);

    boolean columnExists(String tableName, String columnName) throws Exception;

    /**
     * The transaction methods declare SQLException, while most others declare Exception.
     */
    void commit() throws SQLException;

    int[] executeBatch() throws Exception;

    ResultSet executeQuery() throws Exception;

    int executeUpdate() throws Exception;

    DatabaseMetaData getDatabaseMetaData() throws Exception;

    boolean isAvaiableConnection();

    void prepareStatement(String sql) throws Exception;

    void rollback() throws SQLException;

    void setAutoCommit(boolean autoCommit) throws SQLException;

    /**
     * The typed setters take a parameter index and a value, like the PreparedStatement setters of
     * the same names.
     */
    void setBoolean(int index, boolean value) throws Exception;

    void setDate(int index, Date date) throws Exception;

    void setDouble(int index, double value) throws Exception;

    void setFetchSize(int size) throws Exception;

    void setFloat(int index, float value) throws Exception;

    void setInt(int index, int value) throws Exception;

    void setLong(int paramInt, long value) throws Exception;

    void setNull(int i, int value) throws Exception;

    void setObject(int i, Object value) throws Exception;

    void setString(int i, String value) throws Exception;

    void setTimestamp(int index, Timestamp value) throws Exception;

    boolean tableExists(String tableName) throws Exception;
    
}
