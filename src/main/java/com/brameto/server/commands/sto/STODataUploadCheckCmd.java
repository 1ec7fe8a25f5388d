/*
 * Counts package results still at status 0 that have a real next station code and are at least 10
 * minutes old, and publishes that count to the upload-check task in ServerManager once it reaches
 * a threshold.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.ServerManager;

import java.sql.ResultSet;

public class STODataUploadCheckCmd  implements ICommand {



        /**
         * Minimum count that gets reported; parsed once from the constructor's String, so a bad
         * value fails at construction, not in run.
         */
        private final int threshold ;


        String sql= "select count(*) as total from tt_sto_package_result where status=0 and nextStaCode <> ''  and nextStaCode <> 'none' and recordDate <=date_add(now(),interval - 10 minute);";

        public STODataUploadCheckCmd(String threshold) {

            int intThreshold= Integer. parseInt(threshold);

            this.threshold = intThreshold;
        }

        @Override
        public String getName() {
            return "STODataUploadCheck";
        }

        @Override
        public Boolean run(Object params) {

            Boolean ret = false;
            if (!(params instanceof DbOperator)) {
                return ret;
            }
            try {
                DbOperator dbOperator = (DbOperator) params;
                dbOperator.prepareStatement(sql);
                ResultSet rs = dbOperator.executeQuery();
                // count(*) returns exactly one row, so this loop body runs once.
                while (rs.next()) {


                    String total="0";
                    total= rs.getString("total");


                    int totalNumber=Integer.parseInt(total);

                    // Example: with threshold 50 a count of 49 leaves UploadFaildCount untouched
                    // and a count of 50 sets it to 50; a count below the threshold never resets an
                    // earlier value here.
                    if(totalNumber>=threshold){
                        ServerManager.getInstance().dataUploadCheckTask.UploadFaildCount=totalNumber;
                    }
                }

                ret = true;

            } catch (Exception ex) {

                ret = false;
            }

            return ret;


        }
}
