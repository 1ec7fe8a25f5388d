/*
 * Keeps a process-wide, thread-safe map from sorter number to an emergency-stop status string,
 * reached through getInstance. CheckWheelEmergencyStatusIsAvailable reports only whether a key is
 * present.
 */
package com.brameto.server.components;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

// 保存分拣机所有状态的类
public class SorterStatusManager {
	private static class SorterStatusManagerHolder {
		private final static SorterStatusManager INSTANCE = new SorterStatusManager();
	}

	protected final static Logger logger = Logger.getLogger(SorterStatusManager.class);

	public static SorterStatusManager getInstance() {
		return SorterStatusManagerHolder.INSTANCE;
	}
	// 轮式分拣机紧急止停状态
	private final ConcurrentHashMap<String, String> wheelEmergencyList = new ConcurrentHashMap<String, String>();
	/**
	 * 获取轮式分拣机紧急止停状态
	 * @param statusSN 分拣机编号
	 * @return 如果状态已存在则返回状态值,不存在则返回null
	 */
	public String getWheelEmergency(String statusSN){
		// Returns null when the number has no entry, and a null number throws NullPointerException
		// because ConcurrentHashMap rejects null keys.
		return wheelEmergencyList.get(statusSN);
	}
	
	/**
	 * 添加轮式分拣机紧急止停状态
	 * @param statusSN 分拣机编号，strStatus 状态标记
	 */
	public void addWheelEmergency(String statusSN,String strStatus){
		// Replaces any status already stored for the same number, and a null number or status
		// throws.
		wheelEmergencyList.put(statusSN, strStatus);
	}
	
	/**
	 * 删除轮式分拣机紧急止停状态
	 * @param statusSN 分拣机编号
	 */
	public void RemoveWheelEmergencyStatus(String statusSN){
		wheelEmergencyList.remove(statusSN);
	}

	/**
	 * 检查分拣机编号是否存在,存在则返回true,不存在则返回false
	 * @param statusSN 分拣机编号
	 */
	public boolean CheckWheelEmergencyStatusIsAvailable(String statusSN){
		boolean ret = wheelEmergencyList.containsKey(statusSN);
		return ret;
	}
}
