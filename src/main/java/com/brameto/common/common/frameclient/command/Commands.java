/*
 * Runs a Command when one is given; a null command is a no-op.
 */
package com.brameto.common.common.frameclient.command;

/**
 * command utility class
 */

public class Commands {
	public  static void execute(Command command){
		if(command!=null)
			command.execute();
	}
}
