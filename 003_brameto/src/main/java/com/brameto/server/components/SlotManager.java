/*
 * Keeps the sorter's in-memory slot table and answers which slot a parcel should go to. A single
 * shared instance is built on first use. init() fills the table with slots numbered 1..N, then
 * loads the trash-slot lists by reason code and the PLC configuration through named SQL commands
 * from CommandCreator, run by SQLCommandExecutor. The lookup methods read that state: the trash
 * lists, the PLC map keyed by address, and the slot table searched by LPN. Errors are logged
 * rather than thrown, so callers see null, false or defaults when something fails.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.TrashSlotInfo;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotManager {

    private SortInfo sortInfo;
	
	/**
	 * Reason codes 1..6 serve two purposes: they are the typeId sent with the "TrashSlots" query,
	 * and they are the input to getServerReason. Code 3 has no trash list loaded for it here.
	 */
	public static final int TRASH_SLOT_NO_INFO = 1;

	public static final int TRASH_SLOT_NO_PLAN = 2;
	
	public static final int TRASH_SYSTEM_INTERCEPT = 3;
	
	public static final int TRASH_MAX_CIRCLE = 4;
	
	public static final int TRASH_SLOT_INTERCEPT = 5;

	public static final int TRASH_SLOT_NO_READ = 6;
		
	/**
	 * Holder idiom: the JVM creates INSTANCE the first time getInstance() touches this class, and
	 * class initialization makes that creation thread-safe without locking.
	 */
	private static class SlotManagerHolder {
		private static final SlotManager INSTANCE = new SlotManager();
	}

    public static SlotManager getInstance() {
        return SlotManagerHolder.INSTANCE;
    }

    private final static Logger logger = Logger.getLogger(SlotManager.class);
    /**
     * 锁格超时垃圾格口列表
     */
    private final List<String> lockOverTimeTrashSlotList = new ArrayList<String>();

    /**
     * 无信息的垃圾格口清单
     */
    private final List<String> noInfoTrashSlotList = new ArrayList<String>();
    /**
     * 无方案的垃圾格口清单
     */
    private final List<String> noPlanTrashSlotList = new ArrayList<String>();
	
    /**
     * 无读件的垃圾格口清单
     */
    private final List<String> noReadTrashSlotList = new ArrayList<String>();
    
	/**
     * 拦截垃圾格口清单
     */
    private final List<String> interceptTrashSlotList = new ArrayList<String>();

	
	/**
	 * Keyed by the slot id string. init() uses "1".."N", and the LPN searches rebuild keys from
	 * those numbers, so the ids must stay contiguous from "1".
	 */
	private final ConcurrentHashMap<String, SlotInfo> slotInfoList = new ConcurrentHashMap<String, SlotInfo>();
    
	/**
	 * Filled by the FetchPlcConfig command. getPlcInfoByChannel looks entries up by remote address
	 * text, and getPlcInfoByPlatID scans all values.
	 */
	private final HashMap<String, PlcInfo> plcInfoMap = new HashMap<String, PlcInfo>();

	
    private SlotManager() {
    }

    /**
     * A null argument is ignored. An existing entry with the same slot id is replaced.
     */
    public void addSlotInfo(SlotInfo slotInfo) {
        if (slotInfo != null) {
            slotInfoList.put(slotInfo.getSlotId(), slotInfo);
        }
    }

    public void clearSlotInfoList() {
        slotInfoList.clear();
    }

    public boolean containsSlotInfo(String key) {
        return slotInfoList.containsKey(key);
    }

    /**
     * Produces a random UUID followed by "-" and the current epoch milliseconds. init() uses it as
     * each slot's initial pack code, so every slot starts with a distinct binding.
     */
    public String createSlotBindUUID() {
        UUID uuid = UUID.randomUUID();
        long now = System.currentTimeMillis();
        String timeInfo = String.valueOf(now);
        String uuidStr = uuid.toString() + "-" + timeInfo;

        return uuidStr;

    }

    /**
     * Builds the same format as createSlotBindUUID: a random UUID, "-", then epoch milliseconds.
     */
    public String createUUID() {
        UUID uuid = UUID.randomUUID();
        long now = System.currentTimeMillis();
        String timeInfo = String.valueOf(now);
        String uuidStr = uuid.toString() + "-" + timeInfo;

        return uuidStr;
    }

    
    /**
     * Converts the int to its decimal string before the lookup, because the trash lists hold
     * strings. For example, 7 is checked as "7".
     */
    public Boolean droppedSlotIsLockoverTime(int slot){
    	Boolean ret = false;
    	if(lockOverTimeTrashSlotList.contains(String.valueOf(slot))){
    		ret = true;
    	}
    	return ret;
    }
   
    public Boolean droppedSlotIsNoInfo(int slot){
    	Boolean ret = false;
    	if(noInfoTrashSlotList.contains(String.valueOf(slot))){
    		ret = true;
    	}
    	return ret;
    }

    /**
     * The key is lower-cased before lookup, which leaves numeric ids such as "12" unchanged. A
     * null key throws NullPointerException.
     */
    public SlotInfo getSlotInfo(String key) {
        return slotInfoList.get(key.toLowerCase());
    }

    public int getSlotInfoCount() {
        return slotInfoList.size();
    }

    /**
     * Returns a snapshot array. Later map changes do not affect it, and its order is whatever the
     * ConcurrentHashMap iteration gives.
     */
    public SlotInfo[] getSlotInfoList() {
        return slotInfoList.values().toArray(new SlotInfo[0]);
    }

    /**
     * Rebuilds the slot table from the configured slot count, then loads the trash lists and the
     * PLC map. Any exception stops the remaining steps: the table may be partly filled, and the
     * trash and PLC data are not loaded.
     */
    public void init() {
        try {

            // Clearing first means a repeated init() drops slots that are no longer in the
            // configured count.
            slotInfoList.clear();
            int slotNumber = SorterCommonParams.getInstance().getSlotNumber();
            for (int i = 0; i < slotNumber; i++) {
                SlotInfo slotInfo = new SlotInfo();
                // Slot ids are 1-based. With a slot count of 3, the keys become "1", "2" and "3".
                String slotId = String.valueOf(i + 1);
                slotInfo.setSlotId(slotId);
                //初始化格口的绑定条码
                slotInfo.setPackCode(createSlotBindUUID());
                //获取配置的格口状态
                initSlotStatus(slotInfo);
                slotInfoList.put(slotId, slotInfo);
            }

            // Runs after the slot loop, so trash and PLC data load only if every slot was built
            // without an exception.
            initTrashSlots();
            initPlcInfo();
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init slot info  error: " + ex, 2));
        }

    }

    /**
     * Failure of the FetchPlcConfig command is only logged. The map is not cleared here, so
     * entries already present stay.
     */
    private void initPlcInfo() {
        try {
            ICommand command = CommandCreator.getInstance().createCommand("FetchPlcConfig", plcInfoMap);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!ret) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init plc info  failed is table tt_sto_plc_config exist or not empty: ", 2));
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init plc info  error: " + ex, 2));
        }
    }


    /**
     * Each loader queries one reason code and replaces its list only when the query succeeds with
     * a non-empty result.
     */
    public void initTrashSlots() {
    	initNoReadTrashSlot();
        initNoInfoTrashSlot();
        initNoPlanTrashSlot();
        initInterCeptTrashSlot();
        initLockOverTimeTrashSlot();
    }

    /**
     * Builds a single log line listing every trash list. Each slot is followed by a comma, and
     * section labels are appended directly, as in "No Read Trash slots : 3,4,No Information Trash
     * Slots:...".
     */
    public void postInitProcess() {
        String info = "No Read Trash slots : ";
        for (String trashSlot : noReadTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "No Information Trash Slots:";
        for (String trashSlot : noInfoTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "No SortPlan Trash Slots:";
        for (String trashSlot : noPlanTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "Lock OverTime Trash Slots:";
        for (String trashSlot : lockOverTimeTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "Intetcept Trash Slots:";
        for (String trashSlot : interceptTrashSlotList) {
            info = info + trashSlot + ",";
        }
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), info, 3));
    }

    public SlotInfo removeSlotInfo(String key) {
        return slotInfoList.remove(key);
    }

	/**
	 * The lock-overtime list is loaded with code TRASH_MAX_CIRCLE (4), which getServerReason maps
	 * to the lock-timeout reason.
	 */
	private void initLockOverTimeTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_MAX_CIRCLE);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		// On a failed query or an empty result the existing list is kept, so a reload never
		// empties a list.
		if (ret) {
			List<String> lockOverTimeTrashSlotList = trashSlotInfo.getTrashSlots();
			if (lockOverTimeTrashSlotList != null && lockOverTimeTrashSlotList.size() > 0) {
				setLockOverTimeTrashSlots(lockOverTimeTrashSlotList);
			}
		}
		
	}
	private void initNoInfoTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_NO_INFO);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			List<String> noInformationTrashSlotList = trashSlotInfo.getTrashSlots();
			if (noInformationTrashSlotList != null && noInformationTrashSlotList.size() > 0) {
				setNoInfoTrashSlots(noInformationTrashSlotList);
			}
		}
		
	}
	
	private void initInterCeptTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_INTERCEPT);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			List<String> interceptTrashSlotList = trashSlotInfo.getTrashSlots();
			if (interceptTrashSlotList != null && interceptTrashSlotList.size() > 0) {
				seInterCeptTrashSlots(interceptTrashSlotList);
			}
		}
			
	}

	private void initNoPlanTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_NO_PLAN);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			List<String> noInformationTrashSlotList = trashSlotInfo.getTrashSlots();
			if (noInformationTrashSlotList != null && noInformationTrashSlotList.size() > 0) {
				setNoPlanTrashSlots(noInformationTrashSlotList);
			}
		}
	}
	
	private void initNoReadTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_NO_READ);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			List<String> noInformationTrashSlotList = trashSlotInfo.getTrashSlots();
			if (noInformationTrashSlotList != null && noInformationTrashSlotList.size() > 0) {
				setNoReadTrashSlots(noInformationTrashSlotList);
			}
		}
		
	}

	/**
	 * These setters ignore null or empty input. Otherwise they replace the whole list's contents.
	 */
	private void setLockOverTimeTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) {
            return;
        } else {
            lockOverTimeTrashSlotList.clear();
            lockOverTimeTrashSlotList.addAll(configTrashSlots);
        }
    }

    private void setNoInfoTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) {
            return;
        } else {
            noInfoTrashSlotList.clear();
            noInfoTrashSlotList.addAll(configTrashSlots);
        }
    }
    
    /**
     * Returns the internal list itself, not a copy. Changes made by a caller are seen by
     * checkSlotIsTrash.
     */
    public List<String> getNoInfoTrashSlots(){
    	return noInfoTrashSlotList;
    }

    private void setNoPlanTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) {
            return;
        } else {
            noPlanTrashSlotList.clear();
            noPlanTrashSlotList.addAll(configTrashSlots);
        }
    }
    private void seInterCeptTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) {
            return;
        } else {
            interceptTrashSlotList.clear();
            interceptTrashSlotList.addAll(configTrashSlots);
        }
    }
    
    public List<String> getInterCeptSlots(){
    	return interceptTrashSlotList;
    }
    
    public List<String> getNoPlanTrashSlots(){
    	return noPlanTrashSlotList;
    }

    private void setNoReadTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) {
            return;
        } else {
            noReadTrashSlotList.clear();
            noReadTrashSlotList.addAll(configTrashSlots);
        }
    }
    /**
     * Returns the first PLC whose inclusive [min, max] plat-id range holds platID, or null if none
     * does. For example, with range 1..100, platID 100 matches. The map is a HashMap, so if ranges
     * overlap, which PLC wins is not defined.
     */
    public PlcInfo getPlcInfoByPlatID(int platID){
    	PlcInfo plcInfo = null;
    	try{
    		if(plcInfoMap != null && plcInfoMap.size() > 0){
    			for(PlcInfo pValue : plcInfoMap.values()){
    				if(platID >= pValue.getMinPlatID() && platID <= pValue.getMaxPlatID()){
    					plcInfo = pValue;
    					break;
    				}
    			}
    		}
    	}
    	catch(Exception EX){
    		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByPlatID error" + EX.getMessage(), 2));
            
    	}
    	return plcInfo;
    }
    
    /**
     * Strips the channel's remote address down to a plain host key and looks it up in plcInfoMap.
     * An unknown address is logged and yields null, as does any exception, such as a null
     * connection.
     */
    public PlcInfo getPlcInfoByChannel(Channel connection){
    	PlcInfo plcInfo = null;
    	try{

    		SocketAddress sckAddr = connection.getRemoteAddress();
    		String strAddr = sckAddr.toString();
    		// Cuts at the first ':' and then drops a leading '/'. For example, "/host:9000"
    		// becomes "host", which must match the key the PLC config stored.
    		if(strAddr.contains(":")){
    			strAddr = strAddr.substring(0, strAddr.indexOf(":"));
    		}
    		if(strAddr.startsWith("/")){
    			strAddr = strAddr.substring(1);
    		}
    		if(plcInfoMap != null && plcInfoMap.size() > 0){
    			if(plcInfoMap.containsKey(strAddr)){
    				plcInfo = plcInfoMap.get(strAddr);
    			}
    			else{
    				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByChannel error not conatain addr " + strAddr, 2));
    				
    			}
    		}
    	}
    	catch(Exception EX){
    		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByChannel error" + EX.getMessage(), 2));
            
    	}
    	return plcInfo;
    }
    
    /**
     * Codes 1..6 map to their reason text. Any other value, including 0, returns the success text.
     */
    public String getServerReason(int serverErrorCode){
    	String strRes = "成功";
    	switch(serverErrorCode){
    	case TRASH_SLOT_NO_INFO:
    		strRes = "无信息 ";
    		break;
    	case TRASH_SLOT_NO_PLAN:
    		strRes = "无方案";
    		break;
    	case TRASH_SYSTEM_INTERCEPT:
    		strRes = "系统拦截件";
    		break;
    	case TRASH_MAX_CIRCLE:
    		strRes = "锁格超时";
    		break;
    	case TRASH_SLOT_INTERCEPT:
    		strRes = "本地拦截件";
    		break;
    	case TRASH_SLOT_NO_READ:
    		strRes = "无读件";
    		break;
    	default:
    		break;
    	}
    	return strRes;
    }
    
    /**
     * Returns false only when droppedSlot equals, ignoring case, one entry of the comma-separated
     * slots. For example, slots "3,7" with "7" gives false, and with "5" gives true. Entries are
     * not trimmed, so " 7" does not match "7". A null slots is caught and gives true.
     */
    public boolean isSlotOverTime(String droppedSlot,String slots){
    	boolean res = true;
    	try{
    		String arrSlot[] = slots.split(",");
    		for(String strSlot : arrSlot){
    			if(strSlot.equalsIgnoreCase(droppedSlot)){
    				res = false;
    				break;
    			}
    		}
    	}
    	catch(Exception EX){
    		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "isSlotOverTime error" + EX.getMessage(), 2));
    	}
    	return res;
    }
    /**
     * Scans slots "1".."size" in numeric order. It returns the first delivery slot whose LPN
     * matches the order's LPN; failing that, it returns the first free slot. It also sets
     * findSlotStatus on sortInfo to "success" or "nofree". After an exception the status may be
     * left unset.
     */
    public SlotInfo getDeliverSlotInfoByLpn(SortInfo sortInfo){
    	//优先返回带指定LPN号的格口，其次返回空闲格口
    	SlotInfo slotInfo = null;
    	SlotInfo freeSlot = null;
    	try{
    		//如果格口有指定LPN，返回
    		String strLpn = sortInfo.getOrderInfo().getLpn();
    		boolean isFindFreeSlot = false;
    		// Keys are rebuilt from the loop counter. A missing id inside 1..size gives null and
    		// is skipped, and ids above size are never visited.
    		for(int i=0 ; i < slotInfoList.size() ; i++){
    			SlotInfo curSlot = slotInfoList.get(String.valueOf(i+1));
    	    	if(curSlot != null){
    	    		if(curSlot.isDeliver()){
    	    			if(!SlotManager.getInstance().checkSlotIsTrash(curSlot.getSlotId())){
    	    				if(curSlot.getLpn().equalsIgnoreCase("")){
    	    					// A free slot must have an empty LPN, the same lock mode as the
    	    					// order (ignoring case), and isLocked and isOpen both below 1.
    	    					// Only the first such slot is kept.
    	    					if(sortInfo.getOrderInfo().getLockMode().equalsIgnoreCase(curSlot.getLockMode()) && freeSlot == null){
    	    						if(curSlot.getIsLocked() < 1 && curSlot.getIsOpen() < 1){
    	    							freeSlot = curSlot;
    	    						}
    	    					}
    	    				}
    	    				else{
    	    					// An LPN match ends the search at once, even if a free slot was
    	    					// found earlier.
    	    					if(curSlot.getLpn().equalsIgnoreCase(strLpn)){
    	    						isFindFreeSlot = true;
    	    						slotInfo = curSlot;
    	    						break;
    	    					}
    	    				}
    	    			}
    	    		}
    	    	}
    		}
    		// With no LPN match, the result is the saved free slot, if any. The status is chosen
    		// from whether a slot was returned.
    		if(slotInfo == null){
    			isFindFreeSlot = freeSlot != null;
				slotInfo = freeSlot;
    		}
			if(!isFindFreeSlot)
			{
				sortInfo.setFindSlotStatus("nofree");
			}
			else{
				sortInfo.setFindSlotStatus("success");
			}
			
    	}
    	catch(Exception EX){
    		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getSlotInfoByLpn error" + EX.getMessage(), 2));
    	}
    	return slotInfo;
    }
    
    /**
	 * 在25至48号格口（以及各自后移24号的格口）中，优先返回指定 LPN 对应的格口，
	 * 其次返回空闲格口，如果找不到，返回 null
	 */
	public SlotInfo getDeliverSlotInfoByLpnSpecial(SortInfo sortInfo) {
		//优先返回带指定LPN号的格口，其次返回空闲格口
    	SlotInfo slotInfo = null;
    	SlotInfo freeSlot = null;
    	try{
    		//如果格口有指定LPN，返回
    		String strLpn = sortInfo.getOrderInfo().getLpn();
    		boolean isFindFreeSlot = false;
    		// Counter 24..47 visits slot ids "25".."48". Each one is followed by its partner, id +
    		// 24, so the order is 25, 49, 26, 50, ..., 48, 72.
    		for(int i = 24 ; i < 48 ; i++){
    			SlotInfo curSlot = slotInfoList.get(String.valueOf(i + 1));
    	    	if(curSlot != null){
    	    		if(curSlot.isDeliver()){
    	    			if(!SlotManager.getInstance().checkSlotIsTrash(curSlot.getSlotId())){
    	    				if(curSlot.getLpn().equalsIgnoreCase("")){
    	    					if(sortInfo.getOrderInfo().getLockMode().equalsIgnoreCase(curSlot.getLockMode()) && freeSlot == null){
    	    						if(curSlot.getIsLocked() < 1 && curSlot.getIsOpen() < 1){
    	    							freeSlot = curSlot;
    	    						}
    	    					}
    	    				}
    	    				else{
    	    					if(curSlot.getLpn().equalsIgnoreCase(strLpn)){
    	    						isFindFreeSlot = true;
    	    						slotInfo = curSlot;
    	    						freeSlot = curSlot;
    	    						break;
    	    					}
    	    				}
    	    				// The partner slot is examined while no LPN match has been found. Only
    	    				// the first free slot is kept, and an LPN match on either a 25..48 slot
    	    				// or a partner slot still wins over it.
    	    				if(!isFindFreeSlot){
    	    					// The partner is reached only inside the primary slot's checks. If
    	    					// slot 25 is missing, not a delivery slot, or a trash slot,
    	    					// partner 49 is skipped as well.
    	    					curSlot = slotInfoList.get(String.valueOf(i+1+24));
    	    	    			if(curSlot != null){
    	    	    	    		if(curSlot.isDeliver()){
    	    	    	    			if(!SlotManager.getInstance().checkSlotIsTrash(curSlot.getSlotId())){
    	    	    	    				if(curSlot.getLpn().equalsIgnoreCase("")){
    	    	    	    					if(sortInfo.getOrderInfo().getLockMode().equalsIgnoreCase(curSlot.getLockMode()) && freeSlot == null){
    	    	    	    						if(curSlot.getIsLocked() < 1 && curSlot.getIsOpen() < 1){
    	    	    	    							freeSlot = curSlot;
    	    	    	    						}
    	    	    	    					}
    	    	    	    				}
    	    	    	    				else{
    	    	    	    					if(curSlot.getLpn().equalsIgnoreCase(strLpn)){
    	    	    	    						isFindFreeSlot = true;
    	    	    	    						slotInfo = curSlot;
    	    	    	    						freeSlot = curSlot;
    	    	    	    						// This break exits the outer for loop, so the LPN
    	    	    	    						// match on the partner slot becomes the result.
    	    	    	    						break;
    	    	    	    					}
    	    	    	    				}
    	    	    	    			}
    	    	    	    		}
    	    	    	    	}
    	    				}
    	    			}
    	    		}
    	    	}
    		}
    		// When no LPN match was found, the first free slot in the interleaved order is
    		// returned, or null together with status "nofree".
    		if(slotInfo == null){
    			isFindFreeSlot = freeSlot != null;
				slotInfo = freeSlot;
    		}
			if(!isFindFreeSlot)
			{
				sortInfo.setFindSlotStatus("nofree");
			}
			else{
				sortInfo.setFindSlotStatus("success");
			}
			
    	}
    	catch(Exception EX){
    		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getSlotInfoByLpn  specail error" + EX.getMessage(), 2));
    	}
    	return slotInfo;
	}
	
    /**
     * Tests only the no-info, no-plan and lock-overtime lists. A slot listed only as no-read or
     * intercept is not treated as trash here, so the LPN searches can still choose it.
     */
    public Boolean checkSlotIsTrash(String slotId){
    	//判断格口是否是垃圾格口
    	Boolean ret = false;
    	if(noInfoTrashSlotList.contains(slotId) || noPlanTrashSlotList.contains(slotId) || lockOverTimeTrashSlotList.contains(slotId)){
    		ret = true;
    	}
    	
    	return ret;
    }

    /**
     * 更新数据库中格口的状态
     * @param slotInfo 
     */
    public void updateSlotStatus(SlotInfo slotInfo){
    	try{
			ICommand command = CommandCreator.getInstance().createCommand("UpdateSlotStatus", slotInfo);
			
			// A false result from UpdateSlotStatus is only logged. The in-memory SlotInfo is not
			// changed either way.
			Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
			if(!ret){
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "updateSlotStatus failed " + slotInfo.getSlotId(), 2));
			}
		}
		catch(Exception ex){
			
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "updateSlotStatus  error: " + ex , 2));
		}
    }
    

    /**
     * 初始化格口的状态
     * 
     * @param slotInfo
     */
    public void initSlotStatus(SlotInfo slotInfo) {
        try {

            // FetchSlotStatus works on the given SlotInfo in place. If it fails, the slot keeps
            // its defaults and the init loop still adds it to the table.
            ICommand command = CommandCreator.getInstance().createCommand("FetchSlotStatus", slotInfo);

            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!ret) {
                LoggerExecutor.getInstance()
                        .execute(new LogTask(new Log4jLogger(logger), "FetchSlotStatus failed " + slotInfo.getSlotId(), 2));
            }
        } catch (Exception ex) {

            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "FetchSlotStatus  error: " + ex, 2));
        }
    }
    
    

}
