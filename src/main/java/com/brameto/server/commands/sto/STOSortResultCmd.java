/*
 * Command named STOSortResult that keeps a SortInfo, but its run ignores both that SortInfo and
 * params and always returns false.
 */
package com.brameto.server.commands.sto;

import com.brameto.common.command.ICommand;
import com.brameto.server.components.data.SortInfo;

import org.apache.log4j.Logger;

public class STOSortResultCmd implements ICommand {
	private static final Logger logger = Logger.getLogger(STOSortResultCmd.class);

	private final SortInfo sortInfo;

	public STOSortResultCmd(SortInfo sortInfo) {
		this.sortInfo = sortInfo;
	}

	@Override
	public String getName() {
		return "STOSortResult";
	}

	@Override
	public Boolean run(Object params) {
		Boolean ret = false;
		return ret;
	}

}
