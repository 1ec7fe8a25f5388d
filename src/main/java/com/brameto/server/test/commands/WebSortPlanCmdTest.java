/*
 * Runs a "WebSortPlanCmd" command on an empty list through WebCommandExecutor. If the list holds
 * items afterwards, it truncates the "tt_sort_plan_info" table and records those items through
 * SQLCommandExecutor.
 */
package com.brameto.server.test.commands;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SortPlanItem;
import com.brameto.server.test.ISortTestCase;

import java.util.LinkedList;
import java.util.List;

/**
 * 更新分拣计划表 =>WebSortPlanCmd.java
 */
public class WebSortPlanCmdTest implements ISortTestCase {

	@Override
	public void runTest() {
		List<SortPlanItem> sortPlanItems = new LinkedList<SortPlanItem>();
		ICommand command = CommandCreator.getInstance().createCommand("WebSortPlanCmd", sortPlanItems);
		WebCommandExecutor.getInstance().executeCmd(command);
		
		// An empty list skips both SQL commands, so the existing table contents stay untouched.
		if (sortPlanItems.size() > 0) {
			// Truncating before recording leaves the table holding only the newly fetched plan
			// items.
			command = CommandCreator.getInstance().createCommand("TruncateTableCmd", "tt_sort_plan_info");
			SQLCommandExecutor.getInstance().executeCmd(command);
			
			command = CommandCreator.getInstance().createCommand("RecordSortPlanCmd", sortPlanItems);
			SQLCommandExecutor.getInstance().executeCmd(command);
		}
	}
}
