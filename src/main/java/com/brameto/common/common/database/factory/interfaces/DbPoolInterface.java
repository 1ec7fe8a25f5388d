/*
 * Declares a pool lifecycle: init with an optional heartbeat check, borrowing and closing
 * connections, preparing statements, testing availability, and shutdown.
 */
package com.brameto.common.common.database.factory.interfaces;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface DbPoolInterface {

    public void closeConnection(Connection connection,PreparedStatement statement);

    public Connection getConnection() throws SQLException;
    
    public PreparedStatement getPreparedStatement(Connection conn, String sql);

    public boolean init(boolean checkHeartBeat);

    public boolean isAvailableConnection();

    public void shutdown();
  
}
