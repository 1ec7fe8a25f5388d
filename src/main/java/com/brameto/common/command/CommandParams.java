package com.brameto.common.command;

/**
 * Prepares the command executors before the first command runs.
 */
public class CommandParams {
	private static final CommandParams instance = new CommandParams();

	public static CommandParams getInstance() {
		return instance;
	}

	/**
	 * Call before the first command runs. SQLCommandExecutor.init does nothing, so its pool must
	 * still come from setDbPool.
	 */
	public void init() {
		SQLCommandExecutor.getInstance().init();
		WebCommandExecutor.getInstance().init();
	}
}
