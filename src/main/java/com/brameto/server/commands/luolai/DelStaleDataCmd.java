/*
 * Deletes old rows from a table named by a DeleteData, removing rows whose recordTime is earlier
 * than its cut-off time, using the DbOperator passed to run. The number of deleted rows is written
 * back into the DeleteData only when it is above zero. run returns true whenever the statement
 * executes, even if nothing was deleted, and returns false after logging an exception.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.DeleteData;

import org.apache.log4j.Logger;

public class DelStaleDataCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(DelStaleDataCmd.class);

    public static final String NAME = "DelPacketOffCmd";
    private final DeleteData deleteData;
    /**
     * The table name is filled into the statement text; each run deletes at most 10000 rows, so a large
     * backlog needs repeated runs.
     */
    private final String sql = "delete from %s " + "where recordTime<? " + "limit 10000;";

    public DelStaleDataCmd(DeleteData deleteData) {
        this.deleteData = deleteData;
    }

    @Override
    public String getName() {
        return "DelStaleDataCmd";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        try {
            DbOperator dbOperator = (DbOperator) params;
            // The table name is inserted into the text with String.format because a placeholder
            // cannot stand for a table name; only the cut-off time is bound.
            dbOperator.prepareStatement(String.format(sql, deleteData.getDelName()));
            dbOperator.setTimestamp(1, deleteData.getDeleteBeforeTime());
            int delCount = dbOperator.executeUpdate();
            // When no rows are deleted, the DeleteData keeps whatever count it held before.
            if (delCount > 0) {
                deleteData.setDelCount(delCount);
            }

            // 获取操作成功标志
            ret = true;

        } catch (Exception ex) {
            ret = false;
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "Catch exception when query del staleData info : " + ex.getMessage(), 2));

        }
        return ret;
    }

}
