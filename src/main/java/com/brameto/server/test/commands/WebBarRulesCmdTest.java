/*
 * Passes the literal string "packageCode" as the argument of a "WebBarRuleCmd" command and runs it
 * through WebCommandExecutor; nothing is read back or logged.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.test.ISortTestCase;

/**
 * => WebBarRuleCmd
 */
public class WebBarRulesCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		String packageCode = "packageCode";
		ICommand command = CommandCreator.getInstance().createCommand("WebBarRuleCmd", packageCode);
		WebCommandExecutor.getInstance().executeCmd(command);
	}
}
