/*
 * Tracks in-flight wheel-sorter parcel records in a process-wide concurrent map keyed by PLC
 * connection id. createSortInfo builds a record with a generated sorting id and a creation
 * timestamp. Callers register the record with addSortInfo and later look it up or remove it by
 * that id. handlerOverTimePacketOnInfo drops records whose timestamp is more than 20 minutes old.
 */
package com.brameto.server.components;

import com.brameto.common.log.LogUtil;
import com.brameto.server.components.data.WheelSortInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

// 轮式分拣机扫描件信息管理类
public class WheelSortInfoManager {

	private static class SortManagerHolder {
		private final static WheelSortInfoManager INSTANCE = new WheelSortInfoManager();
	}

	protected final static Logger logger = Logger.getLogger(WheelSortInfoManager.class);

	public static WheelSortInfoManager getInstance() {
		return SortManagerHolder.INSTANCE;
	}

	// 轮式分拣机分拣信息
	private final ConcurrentHashMap<String, WheelSortInfo> sortInfoList = new ConcurrentHashMap<String, WheelSortInfo>();

	private WheelSortInfoManager() {
		// empty
	}

	/**
	 * 将SortInfo信息加入队列中
	 * 
	 * @param sortInfo
	 *            SortInfo消息记录类
	 */
	public void addSortInfo(WheelSortInfo sortInfo) {
		if (null != sortInfo) {
			// A null record is ignored; otherwise the record replaces any earlier one with the
			// same PLC id, and a null PLC id throws.
			sortInfoList.put(sortInfo.getPlcId(), sortInfo);
		}
	}

	/**
	 * 清空SortInfo信息队列
	 */
	public void clearSortInfoList() {
		sortInfoList.clear();
	}

	/**
	 * 检查队列中是否存在SortInfo信息
	 * 
	 * @param key
	 *            PLC连接的ID
	 * @return 返回true表示存在，false表示不存在。
	 */
	public boolean containsSortInfo(String key) {
		return sortInfoList.containsKey(key);
	}

	// 轮式分拣机创建singleSortInfo
	public WheelSortInfo createSortInfo() {
		WheelSortInfo sortInfo = new WheelSortInfo();
		sortInfo.setSortingId(createSortingId());
		
		// 登记包裹时间
		long currentTime = System.currentTimeMillis();
		// This is the timestamp that the 20-minute expiry compares against.
		sortInfo.setCurrentTime(currentTime);
		return sortInfo;
	}

	/**
	 * 获取SortInfo信息
	 * 
	 * @param key
	 *            PLC连接的ID
	 * @return SortInfo信息
	 */
	public WheelSortInfo getSortInfo(String key) {
		// Uses the key as given, like addSortInfo, containsSortInfo and removeSortInfo.
		// A null key throws.
		return sortInfoList.get(key);
	}

	/**
	 * 获取SortInfo信息的数量
	 * 
	 * @return sortInfo的数量
	 */
	public int getSortInfoCount() {
		return sortInfoList.size();
	}

	/**
	 * 获得所有SortInfo信息列表
	 * 
	 * @return SortInfo信息列表
	 */
	public WheelSortInfo[] getSortInfoList() {
		// Returns a snapshot array that later map changes do not alter, but its elements are the
		// stored record objects.
		return sortInfoList.values().toArray(new WheelSortInfo[0]);
	}

	/**
	 * 删除SortInfo信息
	 * 
	 * @param key
	 *            PLC连接的ID
	 */
	public WheelSortInfo removeSortInfo(String key) {
		return sortInfoList.remove(key);
	}

	// =================================================
	// 私有方法
	/**
	 * 生成分拣单ID
	 * 
	 * @return 返回sortingId
	 */
	private String createSortingId() {
		UUID uuid = UUID.randomUUID();
		long now = System.currentTimeMillis();
		String timeInfo = String.valueOf(now);
		// The result is the random UUID, a dash and the current milliseconds, upper-cased; only
		// the UUID's hex letters change case.
		String uuidStr = uuid.toString() + "-" + timeInfo;
		uuidStr = uuidStr.toUpperCase();
		return uuidStr;
	}

	/**
	 * 处理超时的未“收到出包请求”包裹信息
	 */
	public void handlerOverTimePacketOnInfo() {
		long currentTime = System.currentTimeMillis();
		for (Map.Entry<String,WheelSortInfo> entry : sortInfoList.entrySet()) {
			WheelSortInfo info = entry.getValue();
			long packetOnTime = info.getCurrentTime();
			long spanTime = currentTime - packetOnTime;
			// The limit is 20*60*1000 = 1,200,000 ms. A record created at 1,000,000 and checked at
			// 2,300,000 has a span of 1,300,000 and is removed, while a span of exactly 1,200,000
			// stays.
			if (spanTime > (20*60*1000)) { // 超过20分钟的信息，无效
				String plcKey = info.getPlcId();
				// Removal uses the record's current PLC id, which matches its map key only if
				// plcId did not change after addSortInfo.
				WheelSortInfoManager.getInstance().removeSortInfo(plcKey);
				LogUtil.LogError(logger,
						"[WheelSortInfoManager.handlerOverTimePacketOnInfo] Auto remove SortInfo. PLC ID:" + plcKey);
				LogUtil.LogDebug(logger,
						"[WheelSortInfoManager.handlerOverTimePacketOnInfo] Auto remove SortInfo. PLC ID:" + plcKey);
			}
		}
	}

}
