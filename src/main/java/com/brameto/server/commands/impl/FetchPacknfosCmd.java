/*
 * Loads up to 20 pack rows whose printFlag is 0, lowest id first, through the DbOperator passed to
 * run, and appends each row as a PackInfo to a list the caller supplied. The caller reads the
 * results from that list after run returns true. run returns false when the argument is not a
 * DbOperator or when any database step throws, and rows added before such a failure stay in the
 * list.
 */
package com.brameto.server.commands.impl;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.PackInfo;

import java.sql.ResultSet;
import java.util.List;

public class FetchPacknfosCmd implements ICommand {
    public static final String NAME = "FetchPacknfosCmd";
    /**
     * Owned by the caller; run only appends and never clears, so running twice can add a row again
     * if its printFlag is still 0.
     */
    private final List<PackInfo> packInfos;
    /**
     * printFlag=0 picks packs not yet marked printed; RenewPackInfoSuccessCmd sets the flag to 1
     * and RenewPackInfoFailedCmd sets it back to 0, so a failed pack shows up again in a later
     * fetch.
     */
    private final String sql = "select * from tt_slot_pack_info "
                                + "where printFlag=0 order by id asc "
                                + "limit 20";

    public FetchPacknfosCmd(List<PackInfo> packInfos) {
        this.packInfos = packInfos;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        // do/while(false) lets the type check break straight to the single return with ret still
        // false.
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
                    PackInfo packInfo = new PackInfo();

                    // ID
                    int id = rs.getInt("id");
                    packInfo.setId(id);

                    // SlotID
                    int slotId = rs.getInt("slotId");
                    // slotId and mailCount are read as ints and then turned into text; a SQL NULL
                    // reads as 0 under JDBC and so becomes "0".
                    packInfo.setSlotId(String.valueOf(slotId));

                    // mailCount
                    String count = String.valueOf(rs.getInt("mailCount"));
                    packInfo.setPackCounts(count);

                    // message
                    String message = rs.getString("message");
                    packInfo.setMessage(message);

                    // boxCode
                    String boxCode = rs.getString("boxCode");
                    // The boxCode column is stored as the barcode, which the Renew commands later
                    // use to match the row.
                    packInfo.setBarcode(boxCode);

                    // boxType
                    String boxType = rs.getString("boxType");
                    packInfo.setBoxType(boxType);

                    // Printer Master IP
                    String printerMaster = rs.getString("printerMaster");
                    packInfo.setPrinterIpMaster(printerMaster);

                    // Printer Slave IP
                    String printerSlave = rs.getString("printerSlave");
                    packInfo.setPrinterIpSlave(printerSlave);

                    packInfos.add(packInfo);
                }

                // Set only after every row is read; zero matching rows still returns true with
                // nothing appended.
                ret = true;
            }
            catch (Exception ex) {
                // The exception is dropped, so the caller sees only false.
                ret = false;
            }
        } while(false);

        return ret;
    }
}
