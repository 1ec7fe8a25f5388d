/*
 * Reads every row of the printer configuration table through the DbOperator passed to run, and
 * appends one PrinterInfo per row to the caller's list, holding its id, IP and port. run returns
 * true after all rows are read, even when the table is empty. It returns false when the argument
 * is not a DbOperator or when a database call throws.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.PrinterInfo;

import java.sql.ResultSet;
import java.util.List;

public class FetchPrinterInfosCmd implements ICommand {
    public static final String NAME = "FetchPrinterInfosCmd";
    private final List<PrinterInfo> printerInfos;
    /**
     * There is no WHERE or LIMIT, so each run loads the whole table.
     */
    private final String sql = "select * from tt_printer_config;";

    public FetchPrinterInfosCmd(List<PrinterInfo> printerInfos) {
        this.printerInfos = printerInfos;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        do {
            if (!(params instanceof DbOperator)) {
                break;
            }

            try {
                // 执行数据库操作
                DbOperator dbOperator = (DbOperator) params;
                dbOperator.prepareStatement(sql);

                ResultSet rs = dbOperator.executeQuery();
                while (rs.next()) {
                    PrinterInfo printerInfo = new PrinterInfo();

                    // ID
                    String printerId = rs.getString("printerId");
                    printerInfo.setPrinterId(printerId);

                    // IP
                    String printerIp = rs.getString("printerIp");
                    printerInfo.setPrinterIp(printerIp);

                    // Port
                    int printerPort = rs.getInt("printerPort");
                    printerInfo.setPrinterPort(printerPort);

                    // The list is never cleared here, so reusing it across runs repeats every
                    // printer.
                    printerInfos.add(printerInfo);
                }

                // Reached only after the loop ends normally.
                ret = true;
            }
            catch (Exception ex) {
                ret = false;
            }
        } while(false);

        return ret;
    }
}
