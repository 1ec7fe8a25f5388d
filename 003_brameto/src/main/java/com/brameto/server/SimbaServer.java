/*
 * Entry point: reads an optional run-mode argument, sets the log mode, passes the run mode to
 * ServerManager and then calls its init.
 */
package com.brameto.server;

import com.brameto.GlobalParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class SimbaServer {

	public static void main(String[] args) throws Exception {
		String runMode = "";
		// Only exactly one argument is used: "debug" gives LOG_MODE 0 and anything else gives 1.
		// With no arguments or several, LOG_MODE keeps its prior value and the run mode is empty.
		if ((args.length) == 1){
			runMode=args[0];
			if(runMode.equals("debug")){
				GlobalParam.LOG_MODE = 0;
			}
			else{
				GlobalParam.LOG_MODE = 1;
			}
		}
		preRun(runMode);
		SimbaServer simbaServer = new SimbaServer();
		simbaServer.run();
	}

	protected static void preRun() {
		UUID uuid = UUID.randomUUID();
		long nowTime = System.currentTimeMillis();
		String mString = String.valueOf(nowTime);
		String TBZ = uuid.toString() + "-" + mString;
		System.out.println(TBZ);
	}

	private static void preRun(String runMode) {
		ServerManager.getInstance().setRunMode(runMode);
	}

	public void run() {
		runClientChannel();
	}

	private void runClientChannel() {
		ServerManager.getInstance().init();
	}
	/**
	 * Formats now to whole seconds and parses it back, dropping milliseconds, then adds the
	 * minutes, e.g. 10:15:30 with 5 gives 10:20:30; returns "" on a parse error.
	 */
	private static String getDateTime(int minutes){
		String strDtime="";
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String strNow=df.format(new Date());
		 try {
			 Date dnow=df.parse(strNow);
			 Calendar cal=Calendar.getInstance();
			 cal.setTime(dnow);
			 cal.add(Calendar.MINUTE,minutes);
			 strDtime=df.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 return strDtime ;
		
	}
}
