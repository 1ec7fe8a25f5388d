/*
 * Records one video-complement result for a sorted parcel as a row in tt_yunda_video_result. The
 * SortInfo given at construction supplies the barcode, platform, car and result, and its data JSON
 * supplies slotsContent and cpFlag. run needs a DbOperator as params and returns whether the
 * insert changed a row.
 */
package com.brameto.server.commands.yunda;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.data.SortInfo;

import org.json.JSONObject;

public class YundaComplementCmd implements ICommand {

    private final SortInfo sortInfo;
    /**
     * The six placeholders are bound by run in column order: barCode, slots, platId, carId,
     * result, cpFlag.
     */
    private final String sql = "insert into tt_yunda_video_result(barCode,slots,platId,carId,result,cpFlag) values(?,?,?,?,?,?);";

    public YundaComplementCmd(SortInfo sortInfo) {
        super();
        this.sortInfo = sortInfo;
    }

    /**
     * get name of Yunda complement cmd
     *
     * @return name of YundaComplement
     */
    @Override
    public String getName() {
        return "YundaComplement";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;
        if (!(params instanceof DbOperator)) {
            return ret;
        }
        JSONObject daJsonObject = sortInfo.getDataObj();
        try {
            DbOperator dbOperator = (DbOperator) params;
            dbOperator.prepareStatement(sql);
            String barcode = sortInfo.getBarcode();
            // Null or empty text values are stored as "none", so every column receives a value.
            if (barcode == null || barcode.equals("")) {
                barcode = "none";
            }
            dbOperator.setString(1, barcode);
            String slots = daJsonObject.getString("slotsContent");
            if (slots == null || slots.equals("")) {
                slots = "none";
            }
            dbOperator.setString(2, slots);
            String platId = String.valueOf(sortInfo.getPlatId());
            if (platId == null || platId.equals("")) {
                platId = "none";
            }
            dbOperator.setString(3, platId);
            String carId = sortInfo.getCarId();
            if (carId == null || carId.equals("")) {
                carId = "none";
            }
            dbOperator.setString(4, carId);
            String videoResult = sortInfo.getComplementResult();
            if (videoResult == null || videoResult.equals("")) {
                videoResult = "none";
            }
            dbOperator.setString(5, videoResult);
            String videoFlag = daJsonObject.getString("cpFlag");
            if (videoFlag == null || videoFlag.equals("")) {
                videoFlag = "none";
            }
            dbOperator.setString(6, videoFlag);

            int res = dbOperator.executeUpdate();
            // executeUpdate returns the row count: 0 gives false and 1 gives true.
            if (res <= 0) {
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
