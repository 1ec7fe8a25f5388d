/*
 * Inserts a list of return-package records into tt_return_package as one JDBC batch inside a
 * single transaction, using the DbOperator passed to run. The list given to the constructor is
 * only read. Every row gets the same record time, taken once before the loop. run returns true
 * only when the batch reports at least one statement result; any exception is logged and gives
 * false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.ReturnPackageInfo;

import java.sql.Timestamp;
import java.util.List;

import org.apache.log4j.Logger;

public class AddReturnInfoCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(AddReturnInfoCmd.class);

    private final List<ReturnPackageInfo> returnPackageList;

    public AddReturnInfoCmd(List<ReturnPackageInfo> returnPackageList) {
        this.returnPackageList = returnPackageList;
    }

    @Override
    public String getName() {
        return "AddReturnPackageInfo";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        DbOperator dbOperator = (DbOperator) params;
        String strInsertSql = "insert into tt_return_package(batchCode,skuBarcode,itemName,skuNumber,logicSlot,recordDate) values (?,?,?,?,?,?)";
        try {
            dbOperator.clearParameters();
            dbOperator.prepareStatement(strInsertSql);
            // Auto-commit is switched off so that all added rows are applied together by the
            // commit below, and it is switched back on after that commit.
            dbOperator.setAutoCommit(false);
            // One timestamp is shared by all rows, so every row written by this batch has the same
            // recordDate.
            Timestamp ts = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            // Each element binds the six placeholders in the order of the column list and queues
            // one insert.
            for (ReturnPackageInfo returnPackageInfo : returnPackageList) {
                dbOperator.setString(1, returnPackageInfo.getBatchCode());
                dbOperator.setString(2, returnPackageInfo.getSkuBarcode());
                dbOperator.setString(3, returnPackageInfo.getItemName());
                dbOperator.setInt(4, returnPackageInfo.getSkuNumber());
                dbOperator.setString(5, returnPackageInfo.getLogicSlot());
                dbOperator.setTimestamp(6, ts);
                dbOperator.addBatch();
            }
            int[] rs = dbOperator.executeBatch();
            dbOperator.commit();
            dbOperator.setAutoCommit(true);
            // executeBatch returns one update count per queued row, so an empty list yields an
            // empty array and false, even though the commit has run.
            if (rs.length > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "Catch exception when query return info : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }

}
