/*
 * Handles a slot-pack event: if the slot has a pack code of at least 10 characters, it stamps the
 * current time as the operation id, locks the slot and sends its light, replaces the pack code
 * with a fresh bind id, and stores the status. For slots in "back" sort mode it then uploads the
 * return SKU data: a query fills an UploadReturnSkuInfo, the built message is sent to the upload
 * client, and if that client reports status 1 the ids of the sent entries are marked through
 * UpdateOffStatusCmd.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.UploadReturnSkuInfo;
import com.brameto.server.controllers.ISlotPackController;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public class LuolaiSlotPackController implements ISlotPackController {

	private final static Logger logger = Logger.getLogger(LuolaiSlotPackController.class);

	
	

	@Override
	public void onSlotPackMessage(SlotInfo slotInfo) {
		if(slotInfo==null){
			return ;
		}
		String packCode=slotInfo.getPackCode();
		// A null or short pack code ends the call with nothing changed, e.g. a 9-character code is
		// ignored.
		if(packCode==null||packCode.length()<10){
			return ;
		}
		long curTime=SorterProtocolCreator.getInstance().createCurrentTimeStamp().getTime();
		slotInfo.setOpID(curTime);
		
		handleSlotLock(slotInfo);
		
		// The new code replaces the old one before the status is stored.
		slotInfo.setPackCode(SlotManager.getInstance().createSlotBindUUID());
		SlotManager.getInstance().updateSlotStatus(slotInfo);
		
		// Compared case-insensitively, so "BACK" also triggers the upload.
		if(slotInfo.getSortInfoMode().equalsIgnoreCase("back")){
			//退货商品上传
			handleReturnSkuMsgToMa( slotInfo);
		}
		
	}
	

	
	private void handleReturnSkuMsgToMa(SlotInfo slotInfo){
		try{
			
			UploadReturnSkuInfo uploadReturnSkuInfo=new UploadReturnSkuInfo();
			// A non-numeric slot id throws here and is logged at level 2 along with any query or
			// send failure below.
			uploadReturnSkuInfo.setSlotId(Integer.parseInt(slotInfo.getSlotId()));
			handleReturnSkuInfo(uploadReturnSkuInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSkuMsgToMa Error -- Exception : "+ex, 2));
		}
	}
	//查询即将发往监控的数据
	private void handleReturnSkuInfo(UploadReturnSkuInfo uploadReturnSkuInfo){
		ICommand command=CommandCreator.getInstance().createCommand("FetchReturnSkuInfoCmd", uploadReturnSkuInfo);
		boolean res=(Boolean)SQLCommandExecutor.getInstance().executeCmd(command);
		// The message is built and sent only when the query reports data was found.
		if(res==true){
			String msg=SorterProtocolCreator.getInstance().createReturnSkuMsg(uploadReturnSkuInfo);
			DefaultClientManager.getInstance().sendUploadMsgToStoClient(msg.getBytes());
			// Entries are marked only if the client status is 1 after the send; otherwise their
			// rows stay unmarked.
			boolean s=DefaultClientManager.getInstance().getClientStatus() == 1;
			if(s){
				// Ids are gathered in the map's iteration order; an empty map still issues the
				// update with an empty list.
				List<Long> idList=new LinkedList<>();
				Map<String,UploadReturnSkuInfo> returnSkuMap=uploadReturnSkuInfo.getUploadReturnSkuMap();
				Iterator<Entry<String, UploadReturnSkuInfo>> it=returnSkuMap.entrySet().iterator();
				while(it.hasNext()){
					Entry<String, UploadReturnSkuInfo> entry=it.next();
					UploadReturnSkuInfo skuInfo=entry.getValue();
					idList.add(skuInfo.getId());
				}
				//更改已经发送监控的数据status
				handleOffStatusInfo( idList);
				
			}
		}
	}
	
	//更改已经发送监控的数据status
	private void handleOffStatusInfo(List<Long> idList){
		ICommand command=CommandCreator.getInstance().createCommand("UpdateOffStatusCmd", idList);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
	
	

	private void handleSlotLock(SlotInfo slotInfo){
		try{
			
			// The lock flag is set before the light is sent so the PLC receives the locked state.
			slotInfo.setIsLocked(1);
			OrderManager.getInstance().senSlotLightoPlc(slotInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSlotLock Error -- Exception : "+ex, 2));
		}
		
		
	}
	
	
	private void updateStoPacketSlotStatus(String strPackCode){
		ICommand command=CommandCreator.getInstance().createCommand("STOSlotPackUpdate", strPackCode);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}
}
