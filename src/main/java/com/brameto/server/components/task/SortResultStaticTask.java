/*
 * Singleton thread that every ten minutes asks SlotManager to reinitialize trash slots and
 * STOSlotManager to reset intercept state. It also holds a statistics upload path.
 * doHandlePlatStatic reads per-plat package counts from STOSlotManager and wraps each count in a
 * StaticInfo built by createStaticInfo. It sends each one as an STOStatic web command. getLocalMac
 * supplies the device ID, which is cached in a static field.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.StaticInfo;
import com.brameto.server.controllers.sto.STOCommonParams;
import com.brameto.server.controllers.sto.data.STOSlotManager;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.apache.log4j.Logger;

/**
 * 定时重置垃圾格口与拦截状态
 * 
 *
 */
public class SortResultStaticTask extends Thread {

	/**
	 * @return the instance
	 */
	public static SortResultStaticTask getInstance() {
		return SortResultStaticTaskHolder.INSTANCE;
	}

	/**
	 * 初始化SortResultStaticTask单例
	 * 
	 * 类SortResultStaticTask初始化时不会初始化INSTANCE对象，当调用getInstance方法时会装载
	 * SortResultStaticTaskHolder并初始化INSTANCE。
	 */
	private static class SortResultStaticTaskHolder {
		/**
		 * The constructor is public, so instances besides this shared one can be created directly.
		 */
		private static final SortResultStaticTask INSTANCE = new SortResultStaticTask();
	}

	private static final Logger logger = Logger.getLogger(SortResultStaticTask.class);

	private static final int REQUEST_INTERVAL = 600_000;
	/**
	 * Cached MAC text shared by all instances; it stays empty when the lookup fails, so the next
	 * createStaticInfo call retries.
	 */
	private static String strMacAddr="";

	public SortResultStaticTask() {
		setName("Sort-Result-Static-Task");
	}

	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Trash slots are reinitialized before the intercept reset; an exception from
				// either call is logged by the catch below, which also skips that cycle's sleep.
				doHandleResetIntercept();
				Thread.sleep(REQUEST_INTERVAL);
			} catch (Exception ex) {
				if (ex instanceof InterruptedException)
					Thread.currentThread().interrupt();
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
						"Catch an exception [" + ex.getMessage() + "]", 2));
			}
		}
	}

	private void doHandleResetIntercept() {
		SlotManager.getInstance().initTrashSlots();
		STOSlotManager.getInstance().resetStoIntercept();
	}
	
	private void doHandlePlatStatic() {
		try{
		if (STOCommonParams.getInstance().getStoServerStaticHost().isEmpty()) {
			return;
		}

		int paltNumbers = PlatInstanceManager.getInstance().getPlatsNumber();
		// Plat IDs run from 1 to getPlatsNumber, used as string keys; IDs missing from the statics
		// map are skipped.
		for (int i = 1; i <= paltNumbers; i++) {
			String paltID = String.valueOf(i);
			if (STOSlotManager.getInstance().getPlatStatics().containsKey(paltID)) {

				// The map value is cast to Integer, so it must be stored as one.
				int packNumber = (Integer) STOSlotManager.getInstance().getPlatStatics().get(paltID);
				StaticInfo staticInfo = createStaticInfo(Integer.parseInt(paltID), packNumber);

				ICommand command = CommandCreator.getInstance().createCommand("STOStatic", staticInfo);
				Boolean ret = WebCommandExecutor.getInstance().executeCmd(command);	
				// The counter is zeroed only after a successful upload; on failure it is kept and
				// logged, so a later call sends the same count again.
				if(ret) {
					 STOSlotManager.getInstance().getPlatStatics().put(paltID, 0);
				}else {
					LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
							"upload static data error platid="+paltID+" number="+packNumber, 2));
				}
			}
		}
		
		}catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
					"Catch an exception [" + ex.getMessage() + "]", 2));
		}
	}

	private StaticInfo createStaticInfo(int platID, int packNumber) {
		StaticInfo staticInfo = new StaticInfo();
		staticInfo.setSiteCode(STOCommonParams.getInstance().getStoSiteCode());
		staticInfo.setSupplierID(STOCommonParams.getInstance().getStoSupplierID());
		if(strMacAddr.equalsIgnoreCase("")) {
			strMacAddr = getLocalMac();
		}
		staticInfo.setDeviceID(strMacAddr);
		staticInfo.setDeviceType("1");
		staticInfo.setNumbers(packNumber);
		staticInfo.setPlatID(platID);
		// The supplier type must parse as an integer; otherwise NumberFormatException reaches the
		// catch in doHandlePlatStatic.
		int supplierType = Integer.parseInt(STOCommonParams.getInstance().getStoSupplierType());
		staticInfo.setSupplierType(supplierType);
		return staticInfo;
	}

	/**
	 * Joins the hardware address bytes of the interface bound to the local host address as
	 * two-digit hex pairs separated by hyphens, in uppercase; bytes 10 and 255 give 0A-FF. Any
	 * failure, including no interface for that address, returns an empty string.
	 */
	private String getLocalMac() {
		String strMacAddr="";
		try {  //获取本地IP对象  
			InetAddress ia = InetAddress.getLocalHost();   //获得MAC地址  
			byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();   //下面代码是把mac地址拼装成String  
			StringBuffer sb = new StringBuffer("");   
			for(int i=0;i<mac.length;i++){     
				if(i!=0){
					sb.append("-"); 
				}     //mac[i]&0xFF 是为了把byte转化为正整数  
				int temp = mac[i]&0xff;    
				String str = Integer.toHexString(temp);      
				// Single-digit hex values get a leading zero so every byte takes two characters.
				if(str.length()==1){         
					sb.append("0"+str);    
				}else{         
					sb.append(str);     
				}   
			}  //把字符串所有小写字母改为大写成为正规的mac地址并返回   
			strMacAddr = sb.toString().toUpperCase();  
		} catch (Exception e) { 
		
		}  
	    return strMacAddr;
	}
}
