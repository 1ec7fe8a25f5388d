/*
 * Reads the newest pending upload record, the row with uploadStatus 0 and the highest id, into an
 * UploadInfo. run sets the id and content and returns true only if such a row exists. With no row
 * it returns false and leaves the UploadInfo untouched, and exceptions are logged and also give
 * false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadInfo;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class FetchUploadInfoCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchUploadInfoCmd.class);
    private final UploadInfo uploadInfo;

    public FetchUploadInfoCmd(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    @Override
    public String getName() {
        return "FetchUploadInfo";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator) params;

        // ORDER BY id desc with limit 1 returns at most one row, the pending one with the largest
        // id.
        String sql = "select * from tt_lpn_upload  where uploadStatus=0   ORDER BY id desc limit 1";
         try {

            dbOperator.prepareStatement(sql);
            ResultSet rs = dbOperator.executeQuery();

             while (rs.next()) {

                 long ID = rs.getLong("id");
                 uploadInfo.setId(ID);
                 // Marks that a pending row was found; a later exception while reading it still
                 // resets this to false.
                 ret = true;

                 String content = rs.getString("content");
                 // NULL or the text null in any letter case is stored as an empty string.
                 if (content == null || content.equalsIgnoreCase("NULL") || content.equalsIgnoreCase("null") || content.equalsIgnoreCase(null)) {
                     content = "";
                 }
                 uploadInfo.setContent(content);
             }

         }catch(Exception ex) {


            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when FetchUploadInfo : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }
}
