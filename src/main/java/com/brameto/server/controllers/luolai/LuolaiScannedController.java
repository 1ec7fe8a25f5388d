/*
 * Routes each scanned parcel as either an outbound order or a return. It runs named database
 * commands that fill in the SortInfo, then picks target slots: a matched delivery slot, the
 * no-info trash slots, the no-plan trash slots, or the return slot. The binary sort frame goes to
 * every PLC channel, and a JSON result goes back to the scanning platform's client. The SortInfo
 * is the only shared state: its slot list, error codes and data object (msg, exceptionCode) are
 * filled by the handlers, and getScanResponse reads them, so each branch must set them before
 * sendStoSortInfoToClient runs.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IScannedController;
import com.brameto.server.netclient.DefaultClientManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class LuolaiScannedController implements IScannedController {
	
	private final static Logger logger = Logger.getLogger(LuolaiScannedController.class);

	/**
	 * Every scan passes through requestStoSortInfo, whose catch logs only the barcode at level 3
	 * if routing itself fails.
	 */
	@Override
	public void onScannedMessage(SortInfo sortInfo) {
		//请求订单信息
		requestStoSortInfo( sortInfo);
	}
	
	
	//发送扫描消息给监控客户端
	private void handleSendScanMsgToMonitor(SortInfo sortInfo){
		
		// Builds the scan message text and converts it with the platform default charset; any
		// failure is logged at level 2 and not rethrown.
		try{
			String strMsgContent=SorterProtocolCreator.getInstance().createScanMsg(sortInfo);
			byte[] content=strMsgContent.getBytes();
			DefaultClientManager.getInstance().sendUploadMsgToStoClient(content);
		
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleSendScanMsgToMonitor Error -- Exception : "+ex, 2));
		}
	}
	
	
	//出仓面单查询结果处理,返回扫描结果
	private void handleDepartureSortInfo(SortInfo sortInfo){
		try{
			
			JSONObject dataObj=sortInfo.getDataObj();
			// The departure marker is put on the data object before the command is built, so it is
			// already on the SortInfo handed to FetchSkuOrderInfoD.
			dataObj.put("stoMode", "departure");
			//从数据库获取面单信息
			ICommand command=CommandCreator.getInstance().createCommand("FetchSkuOrderInfoD", sortInfo);
			// True means order info was found; the slot lookup below runs whatever the result is.
			Boolean res=(Boolean)SQLCommandExecutor.getInstance().executeCmd(command);
			SlotInfo slot=null;
			// Platform ids up to 3 use the normal LPN lookup and higher ids use the special one,
			// e.g. "2" goes normal and "4" goes special; a non-numeric id throws, the outer catch
			// logs it, and neither PLC nor client gets a reply.
			if(Integer.parseInt(sortInfo.getPlatId())<=3){
				slot=SlotManager.getInstance().getDeliverSlotInfoByLpn(sortInfo);
			}else{
				slot=SlotManager.getInstance().getDeliverSlotInfoByLpnSpecial(sortInfo);
			}
			
			//获取扫描平台
			String platId=sortInfo.getPlatId();
			PlatInstance platInstance=PlatInstanceManager.getInstance().getPlatById(platId);
			
			// Unboxing a null result throws here, which the outer catch logs, so no reply is sent.
			if(res==true){
				
				// An unknown platform ends the method before the client reply and before the
				// scan-map entry is removed.
				if(null==platInstance){
					return;
				}
				
				if(slot==null){
				
					handleNoSlotSortInfo(sortInfo);				
				}else{
					
					platInstance.setPacketSerial(sortInfo);//设置平台扫描包裹流水号
					// The slot takes the order's LPN and quantity, and its id is appended to the
					// slot list that both the PLC frame and the reply's factualSlot are built
					// from.
					slot.setLpn(sortInfo.getOrderInfo().getLpn());
					slot.setLpnQty(sortInfo.getOrderInfo().getLpnQty());
					sortInfo.getSlotsList().add(Integer.parseInt(slot.getSlotId()));
					handleNormalSortInfo(sortInfo);
					
					//处理订单扫描数量
					updateScanQty(sortInfo);					
				}
					
			}else{
				
				platInstance.setPacketSerial(sortInfo);//设置平台扫描包裹流水号
				
				handleNoInfoSortInfo(sortInfo);					
			}
		
			
			//发送分拣结果给客户端
			sendStoSortInfoToClient(sortInfo);
			
			// The key joins LPN and SKU barcode with a dash, e.g. LPN "A1" and barcode "B2" give
			// "A1-B2"; the entry is dropped only after the reply has gone out.
			String strKey=sortInfo.getOrderInfo().getLpn()+"-"+sortInfo.getOrderInfo().getSkuBarcode();
			if(OrderManager.getInstance().getSkuLpnScanMap().containsKey(strKey)){
				
				OrderManager.getInstance().getSkuLpnScanMap().remove(strKey);
			}
		
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle handleDepartureSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	
	/**
	 * Failures are logged with the barcode at level 3 and swallowed, so the caller still sends the
	 * client reply.
	 */
	private void updateScanQty(SortInfo sortInfo){
		
		try{
			
			ICommand command=CommandCreator.getInstance().createCommand("UpdateOrderScan", sortInfo);
			SQLCommandExecutor.getInstance().executeCmd(command);

		}catch(Exception ex){
			
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "UpdateOrderScan Error : "+sortInfo.getBarcode(), 3));
			
		}
		
	}
	
	
	//退货面单查询结果处理,返回扫描结果(分拣)
	private void handleReturnSortInfo(SortInfo sortInfo){
		try{
			
			//获取是否有退货分拣计划
			ICommand command=CommandCreator.getInstance().createCommand("FetchReturnLocationCmd", sortInfo);
			Boolean res=(Boolean)SQLCommandExecutor.getInstance().executeCmd(command);
			// With a return plan, a successful slot fetch sends the SortInfo straight to the PLC
			// without touching its error codes or slots here; a failed fetch falls back to the
			// no-plan trash slots.
			if(res==true){
				
				//给格口
				if(handleReturnSlot(sortInfo))
				{
					sendStoSortInfoToPLC(sortInfo);
				}else{
					
					handleNoSortPlanSortInfo(sortInfo);
				}
				
			}else{
		
				handleNoInfoSortInfo(sortInfo);
			}
			
			//发送分拣结果给客户端
			sendStoSortInfoToClient(sortInfo);
			
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle handleReturnSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	//分配退货格口
	private boolean handleReturnSlot(SortInfo sortInfo){
		
		// Starts false so that a failing command routes the parcel to the no-plan path.
		boolean res=false;
		try{
			
			ICommand command=CommandCreator.getInstance().createCommand("FetchReturnSlotCmd", sortInfo);
			// A null result fails on unboxing inside the try, leaving res false.
			res=(Boolean)SQLCommandExecutor.getInstance().executeCmd(command);
			
		}catch(Exception ex){
			
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "handleReturnSlot Error : "+sortInfo.getLocation(), 3));
			
		}
		return res;
		
	}
	
	//扫描结果正常(返回正常格口)
	private void handleNormalSortInfo(SortInfo sortInfo){
		// Clears both error codes to 0 before the frame is built, so a normal sort carries no
		// error.
		try{
			
			//设置错误码
			sortInfo.setDroppedErrorCode(0);
			sortInfo.setServerErrorCode(0);
			
			sortInfo.getDataObj();
			
			sendStoSortInfoToPLC(sortInfo);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle  handleNormalSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	
	//扫描结果无信息(返回无信息格口)
	private void handleNoInfoSortInfo(SortInfo sortInfo){
		try{
			
			//设置错误码
			sortInfo.setServerErrorCode(1);
			
			// Only when this setting is 0 are the slots replaced by the no-info trash slots;
			// otherwise the existing slot list is sent unchanged.
			if(LuolaiCommonParams.getInstance().getIsUseVC()==0){
				List<Integer> noInfoSlots=SlotManager.getInstance().getNoInfoTrashSlots();
				sortInfo.getSlotsList().clear();
				for(Integer trashSlot:noInfoSlots){
					sortInfo.getSlotsList().add(trashSlot);
				}
			}
		
			
			// The PLC frame is built before msg and exceptionCode are written; those two keys are
			// only read later, by the client reply.
			sendStoSortInfoToPLC(sortInfo);
			JSONObject dataObj=sortInfo.getDataObj();
			dataObj.put("msg","trashSlot");
			dataObj.put("exceptionCode", "1");
			sortInfo.setDataObj(dataObj);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle  handleNoInfoSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	//扫描结果无分拣格口(返回分拣格口)
	private void handleNoSlotSortInfo(SortInfo sortInfo){
		// Uses the no-plan trash slots with server error 2; if the find-slot status is "nofree"
		// (any case) nothing goes to the PLC and exceptionCode stays "2", otherwise the frame is
		// sent and exceptionCode becomes "3".
		try{
			
			//设置错误码
			sortInfo.setServerErrorCode(2);
			
			List<Integer> noPlanSlots=SlotManager.getInstance().getNoPlanTrashSlots();
			sortInfo.getSlotsList().clear();
			for(Integer trashSlot:noPlanSlots){
				sortInfo.getSlotsList().add(trashSlot);
			}
			
			JSONObject dataObj=sortInfo.getDataObj();
			dataObj.put("msg","trashSlot");
			dataObj.put("exceptionCode", "2");
			//非满格口则分拣
			if(!sortInfo.getFindSlotStatus().equalsIgnoreCase("nofree")){
				sendStoSortInfoToPLC(sortInfo);
				dataObj.put("exceptionCode", "3");
			}
			sortInfo.setDataObj(dataObj);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle  handleNoSortPlanSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	
	//扫描结果无分拣格口(返回分拣格口)
	private void handleNoSortPlanSortInfo(SortInfo sortInfo){
		// Same slots and code as the no-slot case, but the frame is always sent and exceptionCode
		// is always "2".
		try{
			
			//设置错误码
			sortInfo.setServerErrorCode(2);
			
			List<Integer> noPlanSlots=SlotManager.getInstance().getNoPlanTrashSlots();
			sortInfo.getSlotsList().clear();
			for(Integer trashSlot:noPlanSlots){
				sortInfo.getSlotsList().add(trashSlot);
			}
			
			sendStoSortInfoToPLC(sortInfo);
			
			JSONObject dataObj=sortInfo.getDataObj();
			dataObj.put("msg","trashSlot");
			dataObj.put("exceptionCode", "2");
			sortInfo.setDataObj(dataObj);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle  handleNoSortPlanSortInfo Error -- Exception : "+ex, 2));
		}
	}
	
	
	//处理拦截单
	private void handleInterceptSortInfo(SortInfo sortInfo){
		try{
			
			//设置错误码
			if(sortInfo.getServerErrorCode()==0){
				sortInfo.setServerErrorCode(5);
			}
			
			List<String> interceptSlots=SlotManager.getInstance().getInterCeptSlots();
			sortInfo.getSlotsList().clear();
			for(String trashSlot:interceptSlots){
				// Intercept slot ids are held as strings; a non-numeric one throws before the PLC
				// send, and the catch logs it.
				sortInfo.getSlotsList().add(Integer.parseInt(trashSlot));
			}
			
			sendStoSortInfoToPLC(sortInfo);
			
			JSONObject dataObj=sortInfo.getDataObj();
			dataObj.put("msg","copy");
			dataObj.put("exceptionCode", "5");
			sortInfo.setDataObj(dataObj);
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle  handleInterceptSortInfo Error -- Exception : "+ex, 2));
		}
	}
	

	//处理查单（出仓单或者退货单）
	private void requestStoSortInfo(SortInfo sortInfo){
		try{
			
			// Only an exact, case-sensitive "order" takes the departure path; every other mode,
			// "back" included, is treated as a return.
			if(sortInfo.getOrderMode().equals("order")){
				handleDepartureSortInfo( sortInfo);

			}else{
				
				//处理退货单
				handleReturnSortInfo( sortInfo);
			}
			
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Sto Handle Sort Info Error : "+sortInfo.getBarcode(), 3));
		}
	}
	
	
	//恢复已扫描信息
	private void restoreScanInfo(SortInfo sortInfo){
		try{
			// Runs the STOScanned command for this SortInfo; errors are logged with the barcode at
			// level 3.
			ICommand command=CommandCreator.getInstance().createCommand("STOScanned", sortInfo);
			SQLCommandExecutor.getInstance().executeCmd(command);
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "restoreScanInfo Error : "+sortInfo.getBarcode(), 3));
		}
	}

	//发送分拣信息给PLC客户端
	private void sendStoSortInfoToPLC(SortInfo sortInfo){
		// The frame is built once and written to every connected PLC channel; with no channels
		// nothing is sent, and exceptions reach the caller's catch.
		byte[] replyBuffer=SorterProtocolCreator.getInstance().createSortInfoWithPlat(sortInfo);//发送给PLC
		Channel[] clients=FrameChannelManager.getInstance().getChannelList();
		for(Channel client:clients){
			FrameChannelManager.getInstance().commitResponse(client, replyBuffer,false);
		}
	}
	
	//发送分拣结果给PC端
	private void sendStoSortInfoToClient(SortInfo sortInfo){
		
		
			//获取当前上传客户端
			String platId=sortInfo.getPlatId();
			// Has no try of its own, so failures surface in the calling handler's catch; an
			// unknown platform gets no reply.
			PlatInstance plat=PlatInstanceManager.getInstance().getPlatById(platId);
			
			String strResponse=getScanResponse(sortInfo);
			if(plat!=null){
				JsonChannelManager.getInstance().commitResponse(plat.getPlatClient(), strResponse.getBytes(),false);
			}
			

		
	}
	
	/**
	 * Slots [12, 15] become "12|15|", and the trailing bar is trimmed to give factualSlot "12|15";
	 * an empty list gives "0". msg defaults to "" and exceptionCode to "0" when absent or JSON
	 * null.
	 */
	private String getScanResponse(SortInfo sortInfo){
		JSONObject sortInfoObj=new JSONObject();
		sortInfoObj.put("ServiceName", "SortResult");
		//获取分拣单对应格口列表
		String slots="";
		if(sortInfo.getSlotsList().size()>0){
			 for(int slot:sortInfo.getSlotsList()) {
				 slots+=String.valueOf(slot)+"|";
			 }
		}
		
		JSONObject dataObj=sortInfo.getDataObj();
		String strMsg="";
		if(!dataObj.isNull("msg")){
			strMsg=dataObj.get("msg").toString();
		}
		
		String strExceptionCode="0";
		if(!dataObj.isNull("exceptionCode")){
			strExceptionCode=dataObj.get("exceptionCode").toString();
		}
		
		if(!slots.equalsIgnoreCase("")){
			sortInfoObj.put("factualSlot", slots.substring(0,slots.length()-1));
			
		}else{
			sortInfoObj.put("factualSlot", "0");
		}
		
		sortInfoObj.put("packageCode",sortInfo.getPackCode());
		sortInfoObj.put("barcode", sortInfo.getBarcode());
		sortInfoObj.put("weight",sortInfo.getWeight());
		sortInfoObj.put("exceptionCode", strExceptionCode);
		sortInfoObj.put("isNeedVideo", sortInfo.getIsNeedVideoCoding());
		sortInfoObj.put("sortModel", sortInfo.getPlatMode());
		sortInfoObj.put("scanSeriaNum", sortInfo.getPacketSerialNo());//平台扫描包裹流水号
		sortInfoObj.put("msg", strMsg);
		return sortInfoObj.toString();
	}
	

}
