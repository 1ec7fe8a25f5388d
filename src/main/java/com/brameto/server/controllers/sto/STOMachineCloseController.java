/*
 * Handles the sorter stop message only by queuing a level-1 log entry through LoggerExecutor; the
 * MachineInfo passed in is not read.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.controllers.IMachineCloseController;

import org.apache.log4j.Logger;

/**
 * 分拣机停止
 * 
 */
public class STOMachineCloseController implements IMachineCloseController {

	private static final Logger logger = Logger.getLogger(STOMachineCloseController.class);

	@Override
	public void onMachineCloseMessage(MachineInfo machineInfo) {
		// The message text is fixed and contains no machine details.
		LoggerExecutor.getInstance()
				.execute(new LogTask(new Log4jLogger(logger), "onMachineClsoeMessage", 1));
	}
}
