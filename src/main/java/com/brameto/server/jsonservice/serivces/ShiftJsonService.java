/*
 * Handles a shift-mode change: it reads "CurrentMode" from the JSON content, stores it on
 * SortControllerManager, and then clears the STO sort plan, slot status, slot setup and packet
 * binding map. Only a "Start" mode also records a new shift through the SQL command executor.
 * After that it refreshes sorter status and sends an "AckSetSortStatus" success reply on the
 * channel. Last, it runs "WebQuerySetting" through the web command executor.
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
import com.brameto.server.controllers.sto.data.STOSlotManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class ShiftJsonService implements JsonService{
	public static final String NAME = "Shift";
	private static final Logger logger = Logger.getLogger(ShiftJsonService.class);

	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			
			ICommand command = null;
			Boolean ret = false;
			
			JSONObject shiftMode = (JSONObject) content;
			String currentMode = shiftMode.getString("CurrentMode");
			// A missing "CurrentMode" key makes org.json throw before any state is reset, so the
			// catch below logs it and no reply is sent.
			SortControllerManager.getInstance().setCurrentSortInfoMode(currentMode);
			
			// These resets run for every mode, not only "Start".
			STOSlotManager.getInstance().resetStoSortPlan();
			STOSlotManager.getInstance().updateSlotStatus();
			SlotManager.getInstance().init();
			STOSlotManager.getInstance().getMapBindPacket().clear();
			// The match ignores case, so "start" or "START" also records a shift; any other mode
			// skips the database step.
			if (currentMode.equalsIgnoreCase("Start")) {
				// The shift ID is the current epoch time in milliseconds as a decimal string, for
				// example 1700000000000 becomes "1700000000000".
				long shiftID = System.currentTimeMillis();
				String strShiftID = String.valueOf(shiftID);
				command = CommandCreator.getInstance().createCommand("STOShiftUpdate", strShiftID);
				ret = SQLCommandExecutor.getInstance().executeCmd(command);				
			}
			SorterCommonParams.getInstance().UpdateSorterStatus();	
			// response
			JSONObject contentObj = new JSONObject();
			contentObj.put("ServiceName", "AckSetSortStatus");
			contentObj.put("Result", "success");
			String requestContent = contentObj.toString();
			// The success reply is sent before WebQuerySetting runs, so a failure in that later
			// command is only logged.
			JsonChannelManager.getInstance().commitResponse(channel,
					requestContent.getBytes(), false);
			
			command = CommandCreator.getInstance().createCommand("WebQuerySetting",null);
			ret = WebCommandExecutor.getInstance().executeCmd(command);
			
		} catch (Exception e) {
			// An exception thrown before the reply means the client gets no acknowledgement at
			// all.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"[SetSortStatusJsonService.handleRequest] error : " + e.getMessage(), 
					2));
		}
	}
}
