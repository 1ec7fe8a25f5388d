/*
 * Entry point: a single command-line argument becomes the run mode and, when it is debug or
 * verbose, also sets GlobalParam.LOG_MODE; ServerManager.init then starts everything.
 */
package com.brameto.server;

import com.brameto.GlobalParam;

/**
 * 功能描述：混合分拣程序服务端入口类
 *
 */
public class SimbaServer {

    public static void main(String[] args) throws Exception {
        String arg = "";
        // With zero or several arguments, runMode stays empty, so the verbose log4j file is
        // chosen.
        if (args.length == 1) {
            arg = args[0];
            if (arg.equals("debug")) {
                GlobalParam.LOG_MODE = 0;
            } else if (arg.equals("verbose")) {
                GlobalParam.LOG_MODE = 1;
            }
        }
        preRun(arg);
        new SimbaServer().run();
    }

    private static void preRun(String arg) {
        ServerManager.getInstance().setRunMode(arg);
    }

    public void run() {
        runClientChannel();
    }

    private void runClientChannel() {
        ServerManager.getInstance().init();
    }

}
