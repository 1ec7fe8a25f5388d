/*
 * Reacts to the machine-start notification only by queuing a fixed log message through
 * LoggerExecutor. The MachineInfo argument is never read, and no state changes.
 */
package com.brameto.server.controllers.luolai;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.controllers.IMachineStartController;

import org.apache.log4j.Logger;

public class LuolaiMachineStartController implements IMachineStartController{

	private static final Logger logger = Logger.getLogger(LuolaiMachineStartController.class);
	
	@Override
	public void onMachineStartMessage(MachineInfo machineInfo) {
		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger), "onMachineStartMessage", 1));
		
	}

}
