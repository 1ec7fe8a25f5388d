/*
 * Groups the not-yet-uploaded tt_packet_off rows for one dropped slot by batch code and SKU
 * barcode. It counts the rows in each group into UploadReturnSkuInfo entries inside the map owned
 * by the given object. run needs a DbOperator, and it returns true whenever the query completes,
 * even if no row matches.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.UploadReturnSkuInfo;

import java.sql.ResultSet;
import java.util.Map;

import org.apache.log4j.Logger;

public class FetchReturnSkuInfoCmd implements ICommand {
	
	private final static Logger logger = Logger
			.getLogger(FetchReturnSkuInfoCmd.class);

	/**
	 * Supplies the slot to query and owns the map the results go into, so one object is both
	 * request and result.
	 */
	private UploadReturnSkuInfo uploadReturnSkuInfo;

	public FetchReturnSkuInfoCmd(
			UploadReturnSkuInfo uploadReturnSkuInfo) {

		this.uploadReturnSkuInfo = uploadReturnSkuInfo;
	}

	@Override
	public String getName() {

		return "FetchReturnSkuInfoCmd";
	}

	@Override
	public Boolean run(Object params) {

		Boolean ret = false;

		if (!(params instanceof DbOperator)) {

			return ret;
		}

		DbOperator dbOperator = (DbOperator) params;

		String sql = "select * from tt_packet_off "
				+ " where droppedSlot=? and uploadStatus=0";

		try {

			dbOperator.prepareStatement(sql);

			dbOperator.setInt(1, uploadReturnSkuInfo.getSlotId());

			ResultSet rs = dbOperator.executeQuery();
			
			// Entries are added to whatever map this object already holds, so counts for keys
			// already present are increased rather than reset.
			Map<String, UploadReturnSkuInfo> uploadReturnSkuMap = 
					uploadReturnSkuInfo.getUploadReturnSkuMap();

			while (rs.next()) {
				
				String batchCode = rs.getString("batchCode");
				String skuBarcode = rs.getString("skuBarcode");
				Long id = rs.getLong("id");
				
				UploadReturnSkuInfo uploadReturnSku = new UploadReturnSkuInfo();
				
				// For example, batchCode "B1" and skuBarcode "S9" give key "B1-S9". Two rows with
				// that pair share one entry whose skuNum rises by 2.
				String key = batchCode+"-"+skuBarcode;
				
				if(uploadReturnSkuMap.containsKey(key)) {
					
					uploadReturnSku = uploadReturnSkuMap.get(key);
				
				}else {
					
					// A new entry is created only for an unseen key; for an existing key the fresh
					// object made above is discarded.
					uploadReturnSkuMap.put(key, uploadReturnSku);
				}
				
				uploadReturnSku.setBatchCode(batchCode);
				uploadReturnSku.setSkuBarcode(skuBarcode);
				
				int slot = rs.getInt("droppedSlot");
				uploadReturnSku.setSlotId(slot);
				String itemName = rs.getString("itemName");
				uploadReturnSku.setItemName(itemName);
				
				// This adds one for each row; the starting value of a new entry is whatever
				// getSkuNum returns on a new UploadReturnSkuInfo.
				uploadReturnSku.setSkuNum(uploadReturnSku.getSkuNum()+1);
				// Each row replaces the id, so an entry keeps the id of the last row read for its
				// key.
				uploadReturnSku.setId(id);
			}
			
			// This is set after the loop, so an empty result still returns true.
			ret = true;

		} catch (Exception ex) {

			// On failure, entries already added or counted stay in the map, yet run returns false.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"Catch exception when FetchReturnSkuInfoCmd : "
									+ ex.getMessage(), 2));
			ret = false;
		}

		return ret;
	}

}
