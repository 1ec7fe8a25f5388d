package com.brameto.common.command;

/**
 * Runs a command and reports whether it succeeded.
 */
public interface ICommandExecutor {
	/**
	 * SQLCommandExecutor returns false for a null command rather than throwing.
	 */
	Boolean executeCmd(ICommand command);
}
