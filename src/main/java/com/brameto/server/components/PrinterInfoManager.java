/*
 * Caches printer records in memory, keyed by printer id, and fills the cache from the database
 * through the FetchPrinterInfoCmd command. loadPrinters clears and refills the whole cache, and
 * getPrinterInfo and getPrinterInfos read from it afterwards.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.PrinterInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * @description    打印机管理器
 *                 负责从数据库加载打印机数据，并提供缓存管理
 */
public class PrinterInfoManager {
	    
    /** 单例 */
    private static class PrinterManagerHolder {
        private static final PrinterInfoManager INSTANCE = new PrinterInfoManager();
    }
    
    /** Log */
    protected static final Logger logger = Logger.getLogger(PrinterInfoManager.class);
    
    /** 获取单例 */
    public static PrinterInfoManager getInstance() {
        return PrinterManagerHolder.INSTANCE;
    }
    
    /** 打印机信息集合 */
    private final ConcurrentHashMap<String, PrinterInfo> printerInfoMap = new ConcurrentHashMap<>();
    
    /** 禁止直接构造 */
    private PrinterInfoManager() {   
    }
    
    /**
     * @param  printerInfo
     * @description  添加打印机信息
     */
    public void addPrinterInfo(PrinterInfo printerInfo) {
    	// Records with no id are skipped; a second record with the same id replaces the first.
    	if (printerInfo == null || printerInfo.getPrinterId() == null) {
    		return;
    	}
    	printerInfoMap.put(printerInfo.getPrinterId(), printerInfo);
    }
    
    /**
     * @param  printerId
     * @return PrinterInfo
     * @description  获取打印机信息
     */
    public PrinterInfo getPrinterInfo(String printerId) {
    	if (printerId == null || printerId.equals("")) {
    		return null;
    	}
    	return printerInfoMap.get(printerId);
    }
    
    /**
     * @return PrinterInfo[]
     * @description  获取打印机数组
     */
    public PrinterInfo[] getPrinterInfos() {
    	// Copies the current values into a new array in no guaranteed order, so later cache
    	// changes don't alter it.
    	return printerInfoMap.values().toArray(new PrinterInfo[0]);
    }
    
    /** 加载打印机 */
    public void loadPrinters() {
        try {
        	// Because the cache is cleared first, readers see an empty or partial cache during a
        	// reload, and a failing load leaves it that way.
        	printerInfoMap.clear();
        	List<PrinterInfo> printerInfos = new LinkedList<>();
        	// The command fills the given list, and the loop then adds each record from it.
        	ICommand command = CommandCreator.getInstance().createCommand("FetchPrinterInfoCmd", printerInfos);
        	SQLCommandExecutor.getInstance().executeCmd(command);
            for (PrinterInfo printerInfo : printerInfos) {
            	addPrinterInfo(printerInfo);
            }
        } catch (Exception ex) {
            LogUtil.LogError(logger, "[PrinterManager.initPrinters] Init printers info error: " + ex);
        }
    }
    
    /** 移除打印机信息 */
    public PrinterInfo removePrinterInfo(String printerId) {
    	// Unlike the getter, this does not screen out a null id, which reaches
    	// ConcurrentHashMap.remove and throws.
    	return printerInfoMap.remove(printerId);
    }
}
