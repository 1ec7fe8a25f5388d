package com.brameto.common.command;

/**
 * A named unit of work; SQL commands get a DbOperator as their parameter, web commands null.
 */
public interface ICommand {
	String getName();

	/**
	 * Return true on success. A false result is logged as a failed command by SQLCommandExecutor.
	 */
	Boolean run(Object param);
}
