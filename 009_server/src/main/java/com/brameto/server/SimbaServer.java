/*
 * Entry point that takes an optional run-mode argument, stores it in ServerManager, then runs the
 * full server initialization.
 */
package com.brameto.server;

/**
 * Main entrance of the Simba Server
 */
public class SimbaServer {
    /* Main entrance of the server */
	public static void main(String[] args) throws Exception {
		String arg = "";
		// Any other argument count leaves arg empty, which initParam treats as verbose because it
		// is not "debug".
		if (args.length == 1) {
			arg = args[0];
			if (arg.equals("debug")) {
				GlobalParam.LOG_MODE = 0;
			} else if (arg.equals("verbose")) {
				GlobalParam.LOG_MODE = 1;
			}
		}
		SimbaServer.preRun(arg);
		new SimbaServer().run();
	}

	private static void preRun(String arg) {
		ServerManager.getInstance().setRunMode(arg);
	}

	public void run() {
		runClientChannel();
	}

	private void runClientChannel() {
		ServerManager serverInitializer = ServerManager.getInstance();
		serverInitializer.init();
	}
}
