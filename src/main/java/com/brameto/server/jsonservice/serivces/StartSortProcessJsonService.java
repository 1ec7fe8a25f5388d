/*
 * Handles the StartSortProcess request from a client identified by clientIp and clientName. It
 * drops every keep-alive entry whose channel IP matches that address and disconnects the old
 * channel. It maps the address to the slot packet address where needed. It gives each factual slot
 * on that address a new bind UUID and saves it to the database. Finally it registers the new
 * channel's MachineInfo with MachineStatusDecoder and echoes the request back.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.controllers.yunda.YundaCommonParams;
import com.brameto.server.framedecoder.FrameDecoderManager;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class StartSortProcessJsonService implements JsonService {

	public static final String NAME = "StartSortProcess";
	private final static Logger logger = Logger.getLogger(StartSortProcessJsonService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		
		try{
			JSONObject request = (JSONObject)content;
			String plcAddress = request.getString("clientIp");
			String plcName = request.getString("clientName");
			// Timestamped with the current time; it is passed to MachineStatusDecoder only after
			// the old connections and slot bindings below have been reset.
			MachineInfo machineInfo = new MachineInfo(channel, System.currentTimeMillis());
			machineInfo.setMachineAddress(plcAddress);
			machineInfo.setMachineName(plcName);
			machineInfo.setMachineStatus("开班");
			//检查plcip地址是否重复，如果重复，则删除之前的记录得检测线程
			for(MachineInfo keepAliveInfo : MachineStatusDecoder.getMachineStatusDecoder().getKeepAliveChannels().values()) {
				Channel plcChannel = keepAliveInfo.getConnection();
				String plcLinkIp = FrameDecoderManager.getInstance().getIpAddressFromChannel(plcChannel);
				// Entries match by the IP taken from their stored channel, compared
				// case-insensitively with clientIp; each match is marked with a reset status and
				// passed to restoreMachineStatus before its channel is closed and removed.
				if(keepAliveInfo.getConnection() != null && plcLinkIp.equalsIgnoreCase(plcAddress)) {
					keepAliveInfo.setMachineStatus("重置PLC链接");
					MachineStatusDecoder.getMachineStatusDecoder().restoreMachineStatus(keepAliveInfo);
					
					if(MachineStatusDecoder.getMachineStatusDecoder().getKeepAliveChannels().containsKey(plcChannel)){
						//断开旧的PLC链接
						plcChannel.disconnect();
						MachineStatusDecoder.getMachineStatusDecoder().getKeepAliveChannels().remove(plcChannel);			
					}
				}
			}
			
			//处理多级机器上的实际plc链接地址
			if(!YundaCommonParams.getInstance().handlePlcAddress(plcAddress)){
				// When handlePlcAddress returns false, the slot matching below uses the address
				// SorterParameter maps it to instead of the raw client IP.
				plcAddress = SorterParameter.getInstance().getSlotPacketAddress(plcAddress);
			}
			//step 2:对所有UUID和代发滑道绑定的进行断开
			for(SlotInfo slot : SlotManager.getInstance().getSlotInfoList()){
				if(!(slot instanceof FactualSlotInfo)) continue;
				FactualSlotInfo slotelement = (FactualSlotInfo) slot;
				if(slotelement.getPlcAddress().equals(plcAddress)){
					// Only FactualSlotInfo entries whose PLC address equals the resolved address
					// are rebound; each gets a new UUID built from its pipeline and slot id and is
					// saved with one command per slot.
					slotelement.setBindUUID(SlotManager.getInstance().createSlotBindUUID(slotelement.getPipleLine(), slotelement.getYundaSlotId()));
					slotelement.setSlotFlag("开班-重置袋牌");
					
					//update db
					ICommand command = CommandCreator.getInstance().createCommand("YundaSlotPack", slotelement);
					SQLCommandExecutor.getInstance().executeCmd(command);	
				}
			}
			
			//step 3:newly add current plc connect
			MachineStatusDecoder.getMachineStatusDecoder().restoreMachineStatus(machineInfo);
			
			// The reply is the request JSON itself, sent only if every step above succeeded; on
			// any exception the error is logged and the client gets nothing.
			JsonChannelManager.getInstance().commitResponse(channel, request.toString().getBytes(), false);
		}catch(Exception e){
			LoggerExecutor.getInstance().execute(
					new LogTask(new Log4jLogger(logger), "Start sort process error : exception info : " + e.getMessage(), 2));
		}
	}

}
