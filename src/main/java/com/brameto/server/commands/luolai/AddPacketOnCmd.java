/*
 * Records a parcel being placed on the sorter as one tt_packet_on row built from the held SortInfo
 * and inserted through the DbOperator given to run. Barcode, platform id and car id are normalised
 * as in the packet-off insert. The worker number comes from the SortInfo's JSON data object, and
 * the load time falls back to the current time. True means a row was inserted; any exception
 * yields false without logging.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

import org.json.JSONObject;

public class AddPacketOnCmd implements ICommand {

	private final SortInfo sortInfo;
	private final String sql="insert into tt_packet_on(skuBarcode,"
			+ "platId,carId,workerNo,platMode,recordDate) values(?,?,?,?,?,?);";

	public AddPacketOnCmd(SortInfo sortInfo){
		this.sortInfo=sortInfo;
	}
	
	@Override
	public String getName() {
		return "AddPacketOn";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;

        if(params instanceof DbOperator==false){
            return ret;
        }
        try {
        	DbOperator dbOperator     = (DbOperator)params;
            dbOperator.prepareStatement(sql);
            
            sortInfo.getOrderInfo();
            
            String barcode = sortInfo.getBarcode();
            if (barcode == null || barcode.equals("")) {
				barcode = "none";
			}
            dbOperator.setString(1, barcode);
            
            String platId = String.valueOf(sortInfo.getPlcPlatID());
            if (platId == null || platId.equals("")) {
				platId = "none";
			}
            dbOperator.setString(2, platId);
            
            String carId = sortInfo.getCarId();
            if (carId == null || carId.equals("")) {
				// A null or empty car id becomes 0, and 7-15 becomes 15 because only the text
				// after the first hyphen is kept.
				carId = "0";
			}
            if (carId.contains("-")) {
				carId = carId.substring(carId.indexOf("-")+1);
			}
            dbOperator.setString(3, carId);
            
            JSONObject dataObj=sortInfo.getDataObj();
            // A missing data object throws, so the insert is skipped and false is returned.
            String strWorkerNumber=dataObj.optString("workerNumber", null);
            // optString returns the null default when workerNumber is absent or JSON null, and
            // that is stored as an empty string rather than a placeholder.
            if (strWorkerNumber == null) {
            	strWorkerNumber = "";
			}
            dbOperator.setString(4, strWorkerNumber);
            
            String platMode=sortInfo.getPlatMode();
            // A null or empty platform mode becomes 0 here, whereas the packet-off insert binds
            // the mode unchanged.
            if (platMode == null || platMode.equals("")) {
            	platMode = "0";
            }
            dbOperator.setString(5, platMode);
            
            // Sent as Timestamp.toString text, using the current time when SortInfo has no load
            // time.
            Timestamp packetOnTime = sortInfo.getTimestampPacketOn();
            if (packetOnTime == null) {
            	packetOnTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
    		}
            String packetOnTimeContent = packetOnTime.toString();
            dbOperator.setString(6, packetOnTimeContent);
            
            int res=dbOperator.executeUpdate();
        	// Zero affected rows counts as failure.
        	if (res<=0) {
				ret = false;
			}else {
				ret = true;
			}
		} catch (Exception ex) {
        	ret = false;
		}
		return ret;
	}

}
