package com.brameto.common.common.frameclient.command;

/**
 * Command interface
 *
 */

public interface Command {
	/**
	 * execute the command
	 */
	void execute();
}
