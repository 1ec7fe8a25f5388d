/*
 * On a sorter start message, asks the web side for the current settings by running a
 * "WebQuerySetting" command with no payload, then queues a level-1 log entry; the MachineInfo
 * argument is unused.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.controllers.IMachineStartController;

import org.apache.log4j.Logger;

/**
 * 分拣机开始
 * 
 */
public class STOMachineStartController implements IMachineStartController {

    private static final Logger logger = Logger.getLogger(STOMachineStartController.class);

    @Override
    public void onMachineStartMessage(MachineInfo machineInfo) {
        ICommand command = CommandCreator.getInstance().createCommand("WebQuerySetting",null);
        // Nothing here catches exceptions, so if this call throws, the log entry is skipped and
        // the exception reaches the caller.
        WebCommandExecutor.getInstance().executeCmd(command);

		LoggerExecutor.getInstance()
				.execute(new LogTask(new Log4jLogger(logger), "onMachineStartMessage", 1));
	}
}
