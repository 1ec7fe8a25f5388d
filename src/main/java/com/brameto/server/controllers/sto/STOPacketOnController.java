/*
 * Stores a packet-on event by having the CommandCreator singleton build an "STOPacketOn" command
 * from the SortInfo and running it on the SQL command executor. onPacketOnMessage catches any
 * exception and hands a level-2 log task to the LoggerExecutor, so a failure never reaches the
 * caller.
 */
package com.brameto.server.controllers.sto;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.IPacketOnController;

import org.apache.log4j.Logger;

public class STOPacketOnController implements IPacketOnController {
    private final static Logger logger = Logger.getLogger(STOPacketOnController.class);

    @Override
    public void onPacketOnMessage(SortInfo sortInfo) {
        try {
            restoreStoPacketOnInfo(sortInfo);
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto Packet On Message In STOPacketOnController Handler Error -- Exception : " + ex, 2));
        }
    }

    private void restoreStoPacketOnInfo(SortInfo sortInfo) {
        // The command name string tells the creator which command to build, and the boolean that
        // executeCmd returns is not read here.
        final ICommand command = CommandCreator.getInstance().createCommand("STOPacketOn", sortInfo);
        SQLCommandExecutor.getInstance().executeCmd(command);
    }
}
