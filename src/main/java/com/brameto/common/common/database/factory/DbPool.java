/*
 * Registers a Proxool connection pool from the settings in DatabaseParams, hands out JDBC
 * connections from it, and removes it again. init builds the pool configuration and loads the
 * Proxool driver, then borrows a connection to prove the pool works. When asked, it also runs the
 * housekeeping test SQL once. getConnection resolves connections through DriverManager with the
 * URL prefix proxool. plus the alias, so it works only after init has registered that alias.
 * shutdown removes the pool by the same alias.
 */
package com.brameto.common.common.database.factory;

import com.brameto.common.common.database.factory.interfaces.DbPoolInterface;
import com.brameto.common.log.LogUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

public class DbPool implements DbPoolInterface {

    private static final Logger logger = Logger.getLogger(DbPool.class);
    private DatabaseParams dbParams;
    /**
     * Copy of the params key, used only to label the heartbeat debug message.
     */
    private final String dbName;

    public DbPool(DatabaseParams dbParams) {
        this.dbParams = dbParams;
        this.dbName = dbParams.getKey();
    }

    @Override
    public void closeConnection(Connection connection, PreparedStatement statement) {
        try {
            if (connection != null) {
                connection.close();
            }

            if(statement!=null){
                statement.close();
            }
        } catch (Exception ex) {
            LogUtil.LogError(logger, dbParams.getJdbcURL() + " connection error : " + ex);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The proxool. prefix makes DriverManager route to the Proxool driver, which picks the
        // pool by alias. This throws SQLException unless initPoolProperties has registered that
        // alias.
        Connection conn  =  DriverManager.getConnection("proxool." + dbParams.getAlias());
        return  conn;
    }
    
    /**
     * Returns null when preparing throws SQLException, so callers must check the result.
     */
    public PreparedStatement getPreparedStatement(Connection conn, String sql) {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.clearParameters();
		} catch (SQLException e) {
		}
		return pstmt;
	}

    @Override
    public boolean init(boolean test) {
        boolean result = false;
        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {
            // Must run before getConnection, because it registers the alias and loads the driver.
            this.initPoolProperties();

            connection = this.getConnection();
            // The connection from the line above only proves that borrowing works.
            // isAvailableConnection borrows its own connection, and that check decides the result.
            result = this.isAvailableConnection();
        } catch (Exception ex) {
            LogUtil.LogError(logger, dbParams.getJdbcURL() + " connection error : " + ex);
            result = false;
        } finally {
            closeConnection(connection, preparedStatement);
        }

        //Check database pool basic setting by test sql
        if (result && test) {
            // Runs only if the pool came up, and reuses the housekeeping SQL as the test query.
            try {
                connection = this.getConnection();

                String sql = dbParams.getHouseKeepingTestSql();
                preparedStatement = connection.prepareStatement(sql);

                ResultSet rs = preparedStatement.executeQuery();
                if (rs != null && rs.next()) {
                    // The test SQL must return a column named heartBeat that is readable as an
                    // int. If it does not, getInt throws and init returns false. Only the first
                    // row is read.
                    String heartBeatTimes = String.valueOf(rs.getInt("heartBeat"));
                    LogUtil.LogDebug(logger, "Heart beat times from database - " + dbName + " : " + heartBeatTimes);
                }
                
            } catch (Exception ex) {
                LogUtil.LogError(logger, "You database setting error , please check your table:" + ex);
                result = false;
            } finally {
                closeConnection(connection, preparedStatement);
            }
        }

        // True only when the pool registered, a borrowed connection was open, and, with test set,
        // the test SQL ran without error.
        return result;
    }

    @Override
    public boolean isAvailableConnection() {
        boolean result = false;
        Connection connection = null;

        try {
            connection = this.getConnection();

            // A connection counts as available only if it is non-null and not closed. Any
            // exception while borrowing yields false.
            if (connection != null && !connection.isClosed()) {
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            // Closing hands the connection back to the pool, so the check holds nothing open.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    System.out.println("Init Database Pool Error : " + ex.getMessage());
                }
            }
        }

        return result;
    }

    @Override
    public void shutdown() {
        try {
            LogUtil.LogDebug(logger, "Shutdown dbpool " + dbParams.getAlias() + " now");

            // Errors while removing the pool are logged, not thrown.
            ProxoolFacade.removeConnectionPool(dbParams.getAlias());
        } catch (Exception ex) {
            LogUtil.LogError(logger, "Shutdown dbpool " + dbParams.getAlias() + " error: " + ex);
        }
    }

    private void initPoolProperties() throws ProxoolException, ClassNotFoundException {
        Properties properties = new Properties();

        // Every key uses the jdbc-0 prefix, under which PropertyConfigurator groups one pool's
        // settings.
        properties.put("jdbc-0.proxool.alias", dbParams.getAlias());
        properties.put("jdbc-0.proxool.driver-class", dbParams.getJdbcDriver());
        properties.put("jdbc-0.proxool.driver-url", dbParams.getJdbcURL());

        // User and password are added only when non-empty. Both getters must return non-null,
        // since length() is called on them.
        if (dbParams.getDatabaseUser().length() > 0) {
            properties.put("jdbc-0.user", dbParams.getDatabaseUser());
        }

        if (dbParams.getDatabasePassword().length() > 0) {
            properties.put("jdbc-0.password", dbParams.getDatabasePassword());
        }
        properties.put("jdbc-0.proxool.house-keeping-sleep-time", String.valueOf(dbParams.getHouseKeepingSleepTime()));
        properties.put("jdbc-0.proxool.house-keeping-test-sql", dbParams.getHouseKeepingTestSql());

        // These pool bounds are fixed here rather than taken from dbParams: 10 to 500 connections.
        properties.put("jdbc-0.proxool.maximum-connection-count", String.valueOf(500));
        properties.put("jdbc-0.proxool.minimum-connection-count", String.valueOf(10));

        // Times are in milliseconds: 18000000 is a five-hour connection lifetime, and 60000 below
        // is one minute of allowed active time.
        properties.put("jdbc-0.proxool.maximum-connection-lifetime", String.valueOf(18000000L));
        properties.put("jdbc-0.proxool.simultaneous-build-throttle", String.valueOf(30));
        properties.put("jdbc-0.proxool.recently-started-threshold", String.valueOf(40000));

        properties.put("jdbc-0.proxool.overload-without-refusal-lifetime", String.valueOf(50000L));
        properties.put("jdbc-0.proxool.maximum-active-time", String.valueOf(60000L));

        properties.put("jdbc-0.proxool.verbose", String.valueOf(false));
        properties.put("jdbc-0.proxool.trace", String.valueOf(false));
        properties.put("jdbc-0.proxool.fatal-sql-exception", "Fatal error");

        // Keeps 10 spare connections built ahead of demand.
        properties.put("jdbc-0.proxool.prototype-count", String.valueOf(10));

        // Registers the pool with Proxool. Loading the driver class afterwards lets DriverManager
        // serve proxool. URLs.
        PropertyConfigurator.configure(properties);
        Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
    }
}
