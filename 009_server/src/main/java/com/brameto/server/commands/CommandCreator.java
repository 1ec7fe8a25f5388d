/*
 * Maps a command name string to a new ICommand instance built from a caller-supplied parameter
 * object. The single instance is created lazily through a holder class. Each name expects its own
 * parameter type: a List, a PackInfo or a String.
 */
package com.brameto.server.commands;

import com.brameto.common.command.ICommand;
import com.brameto.server.commands.impl.FetchPacknfosCmd;
import com.brameto.server.commands.impl.FetchPrinterInfosCmd;
import com.brameto.server.commands.impl.RecordPrintPackCmd;
import com.brameto.server.commands.impl.RenewPackInfoFailedCmd;
import com.brameto.server.commands.impl.RenewPackInfoSuccessCmd;
import com.brameto.server.commands.impl.TruncateTableCmd;
import com.brameto.server.components.data.PackInfo;

import java.util.List;

public class CommandCreator {
	/** Initialize-Demander-Singleton */
	private static class CommandCreatorHolder {
		/**
		 * The JVM initializes the holder class only on the first getInstance call, which creates
		 * the instance lazily and once.
		 */
		private static CommandCreator INSTANCE = new CommandCreator();
	};

	public static CommandCreator getInstance() {
		return CommandCreatorHolder.INSTANCE;
	}

	private CommandCreator() {
        super();
	}
	
	/**
	 * Create the specified commands.
	 * @param cmdName: The specified command name
	 * @param paramsObj: The command params object
	 */
	@SuppressWarnings("unchecked")
	public ICommand createCommand(String cmdName, Object paramsObj) {
        ICommand command = null;
        // A null cmdName throws NullPointerException at the switch; an unknown name falls to
        // default and returns null.
        switch(cmdName) {
        case "FetchPrinterInfosCmd":
        	// The cast is unchecked, so a parameter object of the wrong type fails here with
        	// ClassCastException.
        	command = new FetchPrinterInfosCmd((List)paramsObj);
        	break;
        case "FetchPacknfosCmd":
        	command = new FetchPacknfosCmd((List)paramsObj);
        	break;
        case "RecordPrintPackCmd":
        	command = new RecordPrintPackCmd((PackInfo)paramsObj);
        	break;
        case "RenewPackInfoSuccessCmd":
        	command = new RenewPackInfoSuccessCmd((PackInfo)paramsObj);
        	break;
        case "RenewPackInfoFailedCmd":
        	command = new RenewPackInfoFailedCmd((PackInfo)paramsObj);
        	break;
        case "TruncateTableCmd":
        	command = new TruncateTableCmd((String)paramsObj);
        	break;
        default:
        	break;
        }
        return command;
	}
}
