/*
 * Inserts one row into tt_sto_packet_on describing a packet placed on the sorter from a SortInfo.
 * run expects a DbOperator and binds six parameters in column order, using "none", "0" or "" when
 * values are missing. It returns true only when the insert affects at least one row, and it
 * returns false silently on any exception.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * @Description: 系统席位上包
 */
public class STOPacketOnCmd implements ICommand {

	private final SortInfo sortInfo;
	/**
	 * The six placeholders map by index to barcode, platId, carId, workerNo, platMode and
	 * packetOnTime, in that order.
	 */
	private final String sql = "insert into tt_sto_packet_on(barcode,platId,carId,workerNo,platMode,packetOnTime) values(?,?,?,?,?,?);";

	public STOPacketOnCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOPacketOn";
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
			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals("")) {
				barcode = "none";
			}
			dbOperator.setString(1, barcode);
			// The platform id comes from getPlcPlatID here, whereas the packet-off history uses
			// getPlatId.
			String platId = String.valueOf(sortInfo.getPlcPlatID());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(2, platId);
			String carId = sortInfo.getCarId();
			if (carId == null || carId.equals("")) {
				carId = "0";
			}
			// Keeps only the part after the first dash, e.g. "3-17" becomes "17".
			if (carId.contains("-")) {
				carId = carId.substring((carId.indexOf("-") + 1));
			}
			dbOperator.setString(3, carId);
			JSONObject dataObj = sortInfo.getDataObj();
			// A missing workerNumber is stored as an empty string rather than "none".
			String strWorkerNumber = dataObj.optString("workerNumber", null);
			if (strWorkerNumber == null) {
				strWorkerNumber = "";
			}
			dbOperator.setString(4, strWorkerNumber);
			String platMode = sortInfo.getPlatMode();
			if (platMode == null || platMode.equals("")) {
				platMode = "0";
			}
			dbOperator.setString(5, platMode);

			// A missing packet-on time is replaced with the current time and bound as
			// Timestamp.toString text.
			Timestamp packetOnTime = sortInfo.getTimestampPacketOn();
			if (packetOnTime == null) {
				packetOnTime = SorterProtocolCreator.getInstance()
						.createCurrentTimeStamp();
			}

			String packetOnTimeContent = packetOnTime.toString();

			dbOperator.setString(6, packetOnTimeContent);
			int res = dbOperator.executeUpdate();
			if (res <= 0) {
				ret = false;
			} else {
				ret = true;
			}

		} catch (Exception ex) {
			// Exceptions are not logged here; the caller only sees false.
			ret = false;
		}

		return ret;
	}
}
