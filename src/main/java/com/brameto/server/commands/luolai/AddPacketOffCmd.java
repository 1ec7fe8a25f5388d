/*
 * Records a parcel leaving the sorter: run builds one tt_packet_off row from the held SortInfo and
 * its OrderInfo and inserts it through the DbOperator it receives. Before the insert it stamps
 * SlotManager's shared LastPacketOffTime with the current epoch milliseconds. Empty text fields
 * get placeholders, the car id is cut after its first hyphen, the slot list is reduced to a comma
 * list of unique slots of at most 100 characters, and the sorting id is capped at 16 characters.
 * Failures are logged with the full slot list and return false.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.data.SlotManager;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class AddPacketOffCmd implements ICommand {

	private final static Logger logger=Logger.getLogger(AddPacketOffCmd.class);
	private final SortInfo sortInfo;
	private final String sql="insert into tt_packet_off(lpn,lpnQty,skuBarcode,"
			+ "carId,platId,plcId,slotsContent,droppedSlot,sortingId,packCode,turnNumber,"
			+ "mode,skuQty,recordDate,batchCode,itemName) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

	public AddPacketOffCmd(SortInfo sortInfo){
		this.sortInfo=sortInfo;
	}
	
	@Override
	public String getName() {
		return "AddPacketOff";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		// Declared outside the try so the catch can log the untruncated slot list; it stays empty
		// if the failure happens before the list is built.
		String strSlots="";

        if(params instanceof DbOperator==false){
            return ret;
        }
        try {
        	DbOperator dbOperator     = (DbOperator)params;
        	// Set before any database work, so the shared time advances on every call that gets
        	// this far, even when the insert later fails.
        	SlotManager.getInstance().LastPacketOffTime = new Date().getTime();
            dbOperator.prepareStatement(sql);
            
            // A null OrderInfo makes the next line throw, and the command returns false.
            OrderInfo orderInfo = sortInfo.getOrderInfo();
            String lpn = orderInfo.getLpn();
            // Null and empty LPNs are both stored as the literal none.
            if (lpn == null || lpn.equals("")) {
            	lpn = "none";
    		}
            dbOperator.setString(1, lpn);
            int lpnQty = orderInfo.getLpnQty();
            dbOperator.setInt(2, lpnQty);
            
            String barcode = sortInfo.getBarcode();
            if (barcode == null || barcode.equals("")) {
				barcode = "none";
			}
            dbOperator.setString(3, barcode);
            
            String carId = sortInfo.getCarId();
            if (carId == null || carId.equals("")) {
				carId = "0";
			}
            // Only the text after the first hyphen is kept: 12-34 becomes 34 and A-1-2 becomes
            // 1-2.
            if (carId.contains("-")) {
				carId = carId.substring(carId.indexOf("-")+1);
			}
            dbOperator.setString(4, carId);
            
            // String.valueOf never yields null, so the none placeholder is used only if the id
            // renders as an empty string.
            String platId = String.valueOf(sortInfo.getPlcPlatID());
            if (platId == null || platId.equals("")) {
				platId = "none";
			}
            dbOperator.setString(5, platId);
            
            String plcId = sortInfo.getPlcId();
            if (plcId == null || plcId.equals("")) {
				plcId = "none";
			}
            dbOperator.setString(6, plcId);
            
            /*
             * 去除格口列表重复项，保持唯一性
             */
            StringBuilder slotsContent=new StringBuilder();
            // Duplicates are dropped and the order of first appearance is kept: slots [3,5,3,7]
            // give 3,5,7. The contains check scans the list, so the cost grows with the square of
            // the slot count.
            int slotNum=sortInfo.getSlotsList().size();
            List<String> slotsListAppend=new LinkedList<>();
        	for (int i = 0; i < slotNum; i++) {
        		String strSlot=String.valueOf(sortInfo.getSlotsList().get(i));
				if (!slotsListAppend.contains(strSlot)) {
					if (slotsContent.length()>0) {
						slotsContent.append(",");
					}
					slotsContent.append(strSlot);
					slotsListAppend.add(strSlot);
				}
			}
        	String subSlotcontents=slotsContent.toString();
        	strSlots = subSlotcontents;
        	// The stored value keeps only the first 100 characters, which can cut a slot number in
        	// two; strSlots keeps the full text for the log.
        	if (subSlotcontents.length()>100) {
				subSlotcontents=subSlotcontents.substring(0, 100);
			}
            dbOperator.setString(7, subSlotcontents);

            int droppedSlot = sortInfo.getDroppedSlotId();
            dbOperator.setInt(8, droppedSlot);
            
            String sortingId = sortInfo.getSortingId();
            if (sortingId == null || sortingId.equals("")) {
				sortingId = "none";
			}
            // A sorting id longer than 16 characters keeps only its first 16.
            if (sortingId.length() > 16) {
				sortingId = sortingId.substring(0, 16);
			}
            dbOperator.setString(9, sortingId);
            
            String packCode=sortInfo.getPackCode();
            if (packCode == null || packCode.equals("")) {
            	packCode = "none";
            }
            dbOperator.setString(10, packCode);
            
            sortInfo.getDataObj();
            if (packCode == null || packCode.equals("")) {
            	packCode = "none";
            }
            // The turn number must be a decimal integer string; null or non-numeric text throws
            // NumberFormatException, and then the insert is skipped.
            int turnNumber=Integer.parseInt(sortInfo.getTurnNumber());
            dbOperator.setInt(11, turnNumber);
            
            // Mode, batch code and item name are bound as they come, with no placeholder
            // substitution.
            String strMode=sortInfo.getPlatMode();
            dbOperator.setString(12, strMode);
            
            int skuQty = orderInfo.getSkuQty();
            dbOperator.setInt(13, skuQty);
            
            // Falls back to the current time when absent and is sent as Timestamp.toString text in
            // the yyyy-mm-dd hh:mm:ss.fffffffff form.
            Timestamp packetOffTime = sortInfo.getTimestampPacketOff();
            if (packetOffTime == null) {
            	packetOffTime = SorterProtocolCreator.getInstance().createCurrentTimeStamp();
    		}
            String packetOffTimeContent = packetOffTime.toString();
            dbOperator.setString(14, packetOffTimeContent);

            String batchCode=sortInfo.getBatchCode();
            dbOperator.setString(15, batchCode);
            
            String itemName = sortInfo.getItemName();
            dbOperator.setString(16, itemName);
            
            int res=dbOperator.executeUpdate();
        	// Zero affected rows counts as failure, the same as an exception.
        	if (res<=0) {
				ret = false;
			}else {
				ret = true;
			}
		} catch (Exception ex) {
        	// The whole exception, not just its message, goes into the log text, followed by the
        	// slot list built so far.
        	LoggerExecutor
        	.getInstance()
        	.execute(new LogTask(new Log4jLogger(logger), 
        			"Handle order Packet Off Message In PacketOffCmd Handler "
        			+ "Error -- Exception : " +ex + " slots Content is " + strSlots, 
        			2));
        	ret = false;
		}
		return ret;
	}

}
