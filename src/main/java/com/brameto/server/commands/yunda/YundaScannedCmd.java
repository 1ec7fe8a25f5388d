/*
 * Saves one scan record into tt_yunda_scanned_info from the barcode and platform of the SortInfo
 * plus five values from its data JSON. Unlike the other Yunda insert commands, run binds these
 * values as read, with no default substitution.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class YundaScannedCmd implements ICommand {

    protected final static Logger logger = Logger.getLogger(YundaScannedCmd.class);
    private final SortInfo sortInfo;
    /**
     * The column list puts slots before recvSlotsDate, which is why run binds slotsContent 4th and
     * recvTime 5th.
     */
    private final String sql = "insert into tt_yunda_scanned_info(barcode,platId,slotsFlag,slots,recvSlotsDate,logicSlot,bussinessType) values(?,?,?,?,?,?,?);";

    public YundaScannedCmd(SortInfo sortInfo) {
        super();
        this.sortInfo = sortInfo;
    }


    /**
     * get name of Yunda scanned cmd
     *
     * @return name of YundaScanned
     */
    @Override
    public String getName() {
        return "YundaScanned";
    }

	/*
     * check the params
	 *
	 * @see com.brameto.common.command.ICommand#run(java.lang.Object)
	 */


    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            String barcode = sortInfo.getBarcode();
            String plat = sortInfo.getPlatId();
            JSONObject dataObj = sortInfo.getDataObj();
            String slotsFlag = dataObj.getString("slotFlag");
            String recvtime = dataObj.getString("recvTime");
            String slots = dataObj.getString("slotsContent");
            String logicslot = dataObj.getString("logicSlot");
            String bussType = dataObj.getString("businessType");
            dbOperator.setString(1, barcode);
            dbOperator.setString(2, plat);
            dbOperator.setString(3, slotsFlag);
            dbOperator.setString(4, slots);
            dbOperator.setString(5, recvtime);
            dbOperator.setString(6, logicslot);
            dbOperator.setString(7, bussType);

            // Zero rows changed gives false and one or more gives true.
            int exeRet = dbOperator.executeUpdate();
            if (exeRet <= 0) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

}
