/*
 * Handles a "SetSortStatus" JSON request that changes the sorter's mode and sort type, after first
 * packing the slots when the previous mode is "Yunda". In STO mode with shifts enabled, it fills a
 * ShiftInfo and submits it through the web command executor for validation; only when that returns
 * true does it record a shift start in SQL and apply the new type. In every other case the type is
 * applied directly. It replies on the same channel with "AckSetSortStatus" and a Result. When the
 * shift message is "success", it then refreshes slot status, reinitialises the slot manager and
 * clears the bound packets.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SorterCommonParams;
import com.brameto.server.components.data.ShiftInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;
import com.brameto.server.jsonservice.JsonServiceManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class SetSortStatusJsonService implements JsonService {
	public static final String NAME = "SetSortStatus";
	private static final Logger logger = Logger
			.getLogger(SetSortStatusJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			// Must run before setCurrentSortInfoMode below, because autoSlotPackage reads the mode
			// that was active before this request.
			autoSlotPackage();			
			JSONObject MachineMode = (JSONObject) content;
			String currentMode = MachineMode.getString("CurrentMode");
			String currentType = MachineMode.getString("CurrentType");
			// A missing key makes getString throw, and the catch at the end only logs it, so no
			// reply is sent.
			String currentBanciType = MachineMode.getString("BanciType");

			SortControllerManager.getInstance().setCurrentSortInfoMode(
					currentMode);
			JSONObject contentObj = new JSONObject();
			ShiftInfo shiftInfo = new ShiftInfo();
			if (currentMode.equalsIgnoreCase("STO")) { // 分拣单位标识为：STO
				
				if (STOCommonParams.getInstance().isUserBanci())	{   // 班次功能开启
					boolean queryShiftRes = false;
					long shiftID = 0;
					// Starts as "fail", so the reply reports failure unless the message becomes
					// "success" along the way.
					shiftInfo.setResMsg("fail");
					if (currentBanciType.equalsIgnoreCase("start")) { // 班次类型为：开班
						// 生成班次
						shiftID = System.currentTimeMillis();

						shiftInfo.setStatus(1);

					} else {											// 班次类型为：下班
						shiftID = STOCommonParams.getInstance().getCurBanci();
						shiftInfo.setStatus(0);

					}
					shiftInfo.setShiftID(shiftID);					
					// Any type other than "arrival", in any letter case, is treated as departure,
					// business type 2.
					if (currentType.equalsIgnoreCase("arrival")) { // 分拣单位类型为：卸车（到件）
						shiftInfo.setBizType(1);
					}else{																			// 分拣单位类型为：发车（发件）
						shiftInfo.setBizType(2);
					}
					
					ICommand command = CommandCreator.getInstance()
							.createCommand(
									"WebQuerySetting",
									shiftInfo);
					
					Boolean ret = WebCommandExecutor.getInstance().executeCmd(command); // 提交班次报文进行校验
					if (ret) {														// 班次验证正确
					
						// Only a shift start is written to SQL; closing a shift just updates the
						// in-memory mode and sorter status.
						if (currentBanciType.equalsIgnoreCase("start")) {							// 开班时
							command = CommandCreator.getInstance()
									.createCommand(
											"STOShiftUpdate",
								             String.valueOf(shiftID));
							SQLCommandExecutor.getInstance().executeCmd(command);	// 记下此次开班信息
						}
						STOCommonParams.getInstance().setStoMode(currentType);      // 更新系统的STO模式分拣类型
						SortControllerManager.getInstance().setCurrentSortType(currentType);
						SorterCommonParams.getInstance().UpdateSorterStatus();		// 更新分拣机状态
					}
					String msg = shiftInfo.getResMsg();
					contentObj.put("errorMsg",msg);
					
				} else { // 班次功能不启用
					SortControllerManager.getInstance().setCurrentSortType(
							currentType);
					STOCommonParams.getInstance().setStoMode(currentType);
	                LoggerExecutor.getInstance().execute(
	                        new LogTask(new Log4jLogger(logger),
	                                        "SetSortStatusJsonService currentType= : " + currentType,
	                                        1));					
					SorterCommonParams.getInstance().UpdateSorterStatus();
				}
			} else {  // 分拣单位标识不为：STO 时
				SortControllerManager.getInstance().setCurrentSortType(
						currentType);
				STOCommonParams.getInstance().setStoMode(currentType);
				SorterCommonParams.getInstance().UpdateSorterStatus();
			}

			contentObj.put(JsonServiceManager.JSON_SERVICE_NAME,
					"AckSetSortStatus");

			// A null message counts as success, so Result is "fail" only when a message exists and
			// differs from "success".
			if(shiftInfo.getResMsg() != null && !shiftInfo.getResMsg().equals("success")){
				contentObj.put("Result", "fail");
			}else{
				   contentObj.put("Result", "success");
			}
		
			String requestContent = contentObj.toString();
			JsonChannelManager.getInstance().commitResponse(channel,
					requestContent.getBytes(), false);
		
			// Runs after the reply has been sent, and only for an exact "success" message, so it
			// never happens outside the STO shift path.
			if("success".equals(shiftInfo.getResMsg())){
				STOSlotManager.getInstance().updateSlotStatus();
				SlotManager.getInstance().init();
				STOSlotManager.getInstance().getMapBindPacket().clear();
			}
			
		} catch (Exception e) {
			// Errors are logged at level 2 and swallowed, so the caller may get no
			// acknowledgement.
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[SetSortStatusJsonService.handleRequest] error : "
									+ e.getMessage(), 2));
		}
	}

	
	
	/**
	 * When the previous mode is "Yunda", passes the SlotInfo of each slot id from 1 up to, but not
	 * including, getSlotNumber() to onSlotPackMessage. Any exception, including a null previous
	 * mode, is logged and does not stop handleRequest.
	 */
	private void autoSlotPackage(){
		
		try{
			
			String lastMode = SortControllerManager.getInstance().getCurrentSortInfoMode();
			if(lastMode.equals("Yunda")){
				int slotNumber = SorterCommonParams.getInstance().getSlotNumber();
				for(int i=1; i<slotNumber; i++){
				    SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(String.valueOf(i));
				    SortControllerManager.getInstance().onSlotPackMessage(slotInfo);
				}
			}
			
		}catch(Exception e){
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger),
							"[SetSortStatusJsonService.autoSlotPackage] error : "
									+ e.getMessage(), 2));
		}
	}
	
}
