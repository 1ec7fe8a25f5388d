package com.brameto.server.components;

import com.brameto.server.components.data.SortInfo;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * SortInfo管理器.
 */
public class SortInfoManager {

	/**
	 * 单例.
	 */
	private static class SortManagerHolder{
		/**
		 * Holder idiom: the instance is created lazily and only once.
		 */
		private static final SortInfoManager INSTANCE = new SortInfoManager();
	}

	/**
	 * 获得单例.
	 * 
	 * @return
	 */
	public static SortInfoManager getInstance(){
		return SortManagerHolder.INSTANCE;
	}

	protected static final Logger logger = Logger.getLogger(SortInfoManager.class);

	/**
	 * 包裹信息列表.
	 */
	private final ConcurrentHashMap<String, SortInfo> sortInfoList;

	/**
	 * 初始化集合.
	 */
	private SortInfoManager(){
		sortInfoList = new ConcurrentHashMap<String, SortInfo>();
	}

	/**
	 * 包裹信息追加.如果carId已经存在,则替换已存在信息
	 * 
	 * @param sortInfo 包裹信息
	 */
	public void addSortInfo(SortInfo sortInfo){
		// A null argument is ignored. Entries are keyed by carId as given, with no case
		// normalisation.
		if(sortInfo != null){
			// 增加数据到列表中
			sortInfoList.put(sortInfo.getCarId(), sortInfo);
		}
	}

	/**
	 * 包裹信息列表清空
	 */
	public void clearSortInfoList(){
		sortInfoList.clear();
	}

	/**
	 * 包裹信息是否存在.
	 * 
	 * @param key 包裹信息的缺省key
	 * @return 存在的话,返回true.不存在,返回false.
	 */
	public boolean containsSortInfo(String key){
		return sortInfoList.containsKey(key);
	}

	/**
	 * 创建一个新的取号信息.
	 * 
	 * @return 新的取号信息
	 */
	public SortInfo createSortInfo(){
		SortInfo sortInfo = new SortInfo();
		sortInfo.setSortingId(createSortingId());
		// A new SortInfo starts with dropped error code 0.
		sortInfo.setDroppedErrorCode(0);
		return sortInfo;
	}

	/**
	 * 取得指定的包裹信息.
	 * 
	 * @param key 包裹信息的缺省key
	 * @return 包裹信息.
	 */
	public SortInfo getSortInfo(String key){
		// The key is used as given, matching how entries are added. A null key throws
		// NullPointerException.
		return sortInfoList.get(key);
	}

	/**
	 * 得到包裹信息的总数.
	 * 
	 * @return 包裹信息的总数.
	 */
	public int getSortInfoCount(){
		return sortInfoList.size();
	}

	/**
	 * 得到包裹信息的列表.
	 * 
	 * @return 包裹信息的列表.
	 */
	public SortInfo[] getSortInfoList(){
		// Returns a snapshot array; later changes to the map are not reflected in it.
		return sortInfoList.values().toArray(new SortInfo[0]);
	}

	/**
	 * 初始化集合后的处理.
	 */
	public void postInitProcess(){

	}

	/**
	 * 删除指定的包裹信息.
	 * 
	 * @param key 包裹信息的缺省key
	 * @return 被删除的信息
	 */
	public SortInfo removeSortInfo(String key){
		return sortInfoList.remove(key);
	}

	/**
	 * 创建分拣ID.
	 * 
	 * @return 分拣ID
	 */
	private String createSortingId(){
		// UUID
		UUID uuid = UUID.randomUUID();
		// Time
		long now = System.currentTimeMillis();
		String timeInfo = String.valueOf(now);
		// SortingId
		String uuidStr = uuid.toString() + "-" + timeInfo;
		return uuidStr;
	}
}
