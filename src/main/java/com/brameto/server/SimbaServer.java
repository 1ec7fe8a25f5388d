/*
 * Starts the server. main reads at most one argument and may set GlobalParam.LOG_MODE from it. It
 * passes the argument to ServerManager as the run mode, then calls ServerManager's init through
 * run.
 */
package com.brameto.server;

import com.brameto.server.GlobalParam;

import java.util.concurrent.atomic.AtomicInteger;

public class SimbaServer {
    private static AtomicInteger siteCodeSerial = new AtomicInteger(0);
    /**
     * Server entry point; an optional "debug" or "verbose" argument selects the log mode.
     */
    public static void main(String[] args) throws Exception {
        String arg = "";
	    // Only exactly one argument is looked at; none or several leave arg empty. Any other
	    // single value, such as test, leaves LOG_MODE unchanged but is still passed on as the run
	    // mode.
	    if (args.length == 1) {
	    	arg = args[0];
	    	if (arg.equals("debug")) {
	            GlobalParam.LOG_MODE = 0;
	        }
	        else if (arg.equals("verbose")) {
	        	GlobalParam.LOG_MODE = 1;
	        }
	    }
	    
	    // The run mode is handed to ServerManager before init is called in run.
	    preRun(arg);

	    SimbaServer server = new SimbaServer();
	    server.run();

    }

    protected static void preRunTest() {
        try {
            String regexValue = "^([A-Z0-9]{8,})(-(?=\\d{1,3})|N(?=\\d{1,3}S))([1-9]\\d{0,2})(-(?=\\d{1,3}-)|S(?=\\d{1,3}H))([1-9]\\d{0,2})([-|H][A-Za-z0-9]*)$";
            String barcode1 = "AC12345678KL-1-1-12";
            Boolean result = barcode1.matches(regexValue);
            System.out.println("Barcode : [" + barcode1 + "] match result : [" + result + "]");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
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
