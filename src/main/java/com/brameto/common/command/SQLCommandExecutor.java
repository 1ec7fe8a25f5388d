/*
 * Runs an ICommand against the shared database pool: executeCmd wraps the pool set by setDbPool in
 * a new DbOperator and passes it to the command's run method. It logs a false result or an
 * exception through LoggerExecutor and closes the operator once the command has run. One instance
 * is reached through getInstance, so setDbPool must be called before commands run, or each
 * DbOperator is built from a null pool.
 */
package com.brameto.common.command;

import com.brameto.common.database.DbOperator;
import com.brameto.common.common.database.factory.interfaces.DbPoolInterface;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;

import org.apache.log4j.Logger;

public class SQLCommandExecutor implements ICommandExecutor {
    /**
     * 单例的命令执行器对象.
     */
    private static class CmdExecutorHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static SQLCommandExecutor INSTANCE = new SQLCommandExecutor();
    }

    /**
     * 命令执行器日志对象实例引用.
     */
    private static final Logger logger = Logger.getLogger(SQLCommandExecutor.class);

    /**
     * 获取命令执行器对象实例.
     *
     * @return 命令执行器对象实例引用
     */
    public static SQLCommandExecutor getInstance() {
        return CmdExecutorHolder.INSTANCE;
    }

    /**
     * 数据库连接池引用.
     */
    private DbPoolInterface pool;

    /*
     * (non-Javadoc)
     *
     * @see
     * com.brameto.common.command.ICommandExecutor#executeCmd(com.brameto.common.command
     * .ICommand)
     */
    @Override
    public Boolean executeCmd(ICommand command) {
        Boolean ret = false;
        DbOperator dbOperator = new DbOperator(this.pool);
        // A null command yields false and runs nothing.
        if (null == command) {
            return ret;
        }

        try {
            ret = command.run(dbOperator);
            // A false result from run is logged at level 3 with the command's name, and false is
            // returned.
            if (!ret) {
                String name = command.getName();
                LoggerExecutor.getInstance().execute(
                        new LogTask(new Log4jLogger(SQLCommandExecutor.logger),
                                "Command Executed Failed : " + name,
                                3));
            }
        } catch (Exception ex) {
            // Any exception from run is logged at level 2 and turned into false, so callers only
            // ever receive a Boolean.
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(SQLCommandExecutor.logger),
                            "SQLCommandExecutor executeCmd Error: " + ex,
                            2));
            ret = false;
        } finally {
            // Runs after run returns, returns false or throws.
            dbOperator.close();
        }

        return ret;
    }

    /**
     * 获取数据库连接池对象.
     *
     * @return 数据库连接池对象
     */
    public DbPoolInterface getDbPool() {
        return this.pool;
    }

    /**
     * Does nothing; the pool comes only through setDbPool.
     */
    public void init() {
    }

    /**
     * 设置数据库连接池对象引用.
     *
     * @param dbPool
     *            需要设置的数据库连接池对象引用
     */
    public void setDbPool(DbPoolInterface dbPool) {
        // ServerManager.initDbPool calls this with the MySQL pool after opening it.
        this.pool = dbPool;
    }

}
