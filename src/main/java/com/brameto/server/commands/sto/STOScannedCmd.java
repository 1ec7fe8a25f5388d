/*
 * Inserts one scan record into tt_sto_scanned_info built from a SortInfo. run expects a DbOperator
 * and binds ten parameters in column order. The codes from the data object are bound as "" when
 * missing, and the scan time falls back to now when missing. run returns true only when the insert
 * affects a row and returns false silently on any exception.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SortInfo;

import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * @Description: 系统扫描及分流
 * 
 */
public class STOScannedCmd implements ICommand {

	private final SortInfo sortInfo;
	/**
	 * The placeholder order is platId, barcode, Code1 to Code3, Slot, ErrorCode, sortInfoMode,
	 * scannedTime, layer. Each setter index below must match it.
	 */
	private final String sql = "insert into tt_sto_scanned_info(platId,barcode,Code1,Code2,Code3,Slot,ErrorCode,sortInfoMode,scannedTime,layer) values(?,?,?,?,?,?,?,?,?,?);";

	public STOScannedCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOScanned";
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
			String platId = String.valueOf(sortInfo.getPlcPlatID());
			if (platId == null || platId.equals("")) {
				platId = "none";
			}
			dbOperator.setString(1, platId);
			String barcode = sortInfo.getBarcode();
			if (barcode == null || barcode.equals("")) {
				barcode = "none";
			}
			dbOperator.setString(2, barcode);
			JSONObject dataObj = sortInfo.getDataObj();
			// stoMode is read early but bound at index 8, the sortInfoMode column.
			String stoMode = "none";
			if (dataObj.has("stoMode")) {
				stoMode = dataObj.getString("stoMode");
			}
			// Missing codes are stored as "", unlike the packet-off history, which uses "none".
			String code1 = "";
			if (dataObj.has("Code1")) {
				code1 = dataObj.getString("Code1");
			}
			dbOperator.setString(3, code1);
			String code2 = "";
			if (dataObj.has("Code2")) {
				code2 = dataObj.getString("Code2");
			}
			dbOperator.setString(4, code2);
			String code3 = "";
			if (dataObj.has("Code3")) {
				code3 = dataObj.getString("Code3");
			}
			dbOperator.setString(5, code3);
			int slot = sortInfo.getDroppedSlotId();
			dbOperator.setInt(6, slot);
			int errorCode = sortInfo.getServerErrorCode();
			dbOperator.setInt(7, errorCode);
			dbOperator.setString(8, stoMode);
			Timestamp scannedTime = sortInfo.getTimestampScanned();
			// A missing scan time is replaced with the current time and stored as
			// Timestamp.toString text.
			if (scannedTime == null) {
				scannedTime = SorterProtocolCreator.getInstance()
						.createCurrentTimeStamp();
			}
			String scannedTimeContent = scannedTime.toString();

			dbOperator.setString(9, scannedTimeContent);
			// Integer.parseInt throws on a null or non-numeric layer, so the row is not inserted
			// and run returns false.
			dbOperator.setInt(10, Integer.parseInt(sortInfo.getLayer()));
			int res = dbOperator.executeUpdate();
			if (res <= 0) {
				ret = false;
			} else {
				ret = true;
			}

		} catch (Exception ex) {
			// Exceptions are swallowed without logging.
			ret = false;
		}

		return ret;
	}
}
