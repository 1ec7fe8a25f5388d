/*
 * Keeps in-progress SortInfo records in a concurrent map keyed by car id, and creates new ones
 * carrying a unique sorting id. taskAssign gathers the connected plat channels, picks one with a
 * static rotating index, and sends it a JSON video-coding task through JsonChannelManager.
 * getWaybillPriority maps a waybill type string to a fixed priority number.
 */
package com.brameto.server.components;

import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.sto.STOCommonParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class SortInfoManager {

	private static class SortManagerHolder {
		private static final SortInfoManager INSTANCE = new SortInfoManager();
	}
	protected final static Logger logger = Logger
			.getLogger(SortInfoManager.class);
	/**
	 * Static, so it persists across taskAssign calls. It is an index into a channel list rebuilt
	 * on each call, and is reset to 0 when no channel is connected or when it runs past the list.
	 */
	private static int curAssignTask = 0;

	public static SortInfoManager getInstance() {
		return SortManagerHolder.INSTANCE;
	}

	public final HashMap< String,Integer> mapNoInfoBarcodes = new HashMap< String,Integer>(); 
	
	
	private final ConcurrentHashMap<String, SortInfo> sortInfoList = new ConcurrentHashMap<String, SortInfo>();

	private SortInfoManager() {
	}

	/**
	 * Null input is ignored. A later record with the same car id replaces the earlier one.
	 * ConcurrentHashMap rejects null keys, so a record whose getCarId returns null throws
	 * NullPointerException.
	 */
	public void addSortInfo(SortInfo sortInfo) {
		if (sortInfo == null) {
			return;
		}
		// Stored under getCarId exactly as given, as getSortInfo looks it up.
		sortInfoList.put(sortInfo.getCarId(), sortInfo);
	}

	public void clearSortInfoList() {
		sortInfoList.clear();
	}

	public boolean containsSortInfo(String key) {
		return sortInfoList.containsKey(key);
	}

	public SortInfo createSortInfo() {
		SortInfo sortInfo = new SortInfo();
		sortInfo.setSortingId(createSortingId());
		return sortInfo;
	}

	public SortInfo getSortInfo(String key) {
		return sortInfoList.get(key);
	}

	public int getSortInfoCount() {
		return sortInfoList.size();
	}

	/**
	 * Returns a snapshot array that later adds or removals do not change.
	 */
	public SortInfo[] getSortInfoList() {
		return sortInfoList.values().toArray(new SortInfo[0]);
	}

	public void postInitProcess() {
	}

	public SortInfo removeSortInfo(String key) {
		return sortInfoList.remove(key);
	}

	/**
	 * Produces the 36-character UUID text, a hyphen, then the current epoch milliseconds as
	 * decimal digits.
	 */
	private String createSortingId() {
		UUID uuid = UUID.randomUUID();
		long now = System.currentTimeMillis();
		String timeInfo = String.valueOf(now);
		String uuidStr = uuid.toString() + "-" + timeInfo;
		return uuidStr;
	}

	public void taskAssign(String barcode) {
		// 视频编码任务分配：在已连接的供包口之间轮流分配
		try {
			LoggerExecutor.getInstance()
					.execute(
							new LogTask(new Log4jLogger(logger),
									"task assin barcode=" + barcode,
									1));
			 System.out.println("task assin barcode=" + barcode);


			List<Channel> channels = new ArrayList<Channel>();
			int provideNumber = STOCommonParams.getInstance()
					.getProvideNumber();

			// 遍历供包口，收集已连接的通道
			for (int curPlat = provideNumber + 1; curPlat < provideNumber + 5; curPlat++) {
				PlatInstance plat = PlatInstanceManager
						.getInstance()
						.getPlatById(String.valueOf(curPlat));
				if (plat != null && plat.getPlatClient() != null
						&& plat.getPlatClient().isConnected()) {
					channels.add(plat.getPlatClient());
				}
			}
			// 均分任务
			int nChannelCount = channels.size();

			if (nChannelCount == 0) {
				LoggerExecutor.getInstance().execute(
						new LogTask(new Log4jLogger(logger),
								"video channel count 0", 2));
				curAssignTask = 0;
				return;
			}

			// Because the list is rebuilt each call, the index counts positions among the
			// currently connected channels. Example: with three connected channels and
			// curAssignTask 3, the index wraps to 0, the task goes to the first channel, and the
			// index is left at 1.
			if (curAssignTask >= nChannelCount) {
				curAssignTask = 0;
			}

			// The one-second wait runs on the caller's thread, so each call that finds a channel
			// blocks for at least that long.
			Thread.sleep(1000);
			sendTask(barcode, channels.get(curAssignTask));
			curAssignTask++;

		} catch (Exception EX) {
			LoggerExecutor
					.getInstance()
					.execute(
							new LogTask(new Log4jLogger(logger),
									"taskAssign error" + EX.getMessage(),
									2));
		}

	}

	private void sendTask(String barCode, Channel channel) {
		byte[] content = createTaskContent(barCode);
		LoggerExecutor.getInstance().execute(
				new LogTask(new Log4jLogger(logger), "send task "
						+ channel.getLocalAddress(), 1));
		JsonChannelManager.getInstance().commitResponse(channel, content, false);
	}

	/**
	 * platId is always "1", whichever channel receives the task. getBytes uses the platform
	 * default charset.
	 */
	public byte[] createTaskContent(String strBarCode) {
		JSONObject responObj = new JSONObject();
		responObj.put("ServiceName", "VideoCoding");
		responObj.put("barcode", strBarCode);
		responObj.put("platId", "" + 1);
		return responObj.toString().getBytes();

	}
	
	// 按面单类型返回包裹优先级，未知类型默认 30
	public int getWaybillPriority(String strWaybillType)
	{
		int res =0;
		
		if( strWaybillType  == null || strWaybillType.equalsIgnoreCase(""))
			return res;
		
		switch (strWaybillType)
		{
			case   "Interceptor": 			//超级预拦截  智能预拦截
				res=100;
				break;
				
			case   "Rookie":
				res=90;
				break;
				
			case   "PDD":
				res=90;
				break;
				
			case   "bigcustome":    // 大户
				res=80;
				break;
				
			case    "ebigcustome":
				res=80;
				break;
				
			case    "callcenter":    //打单类的
				res=80;
				break;				

			case   "taobaoonline":
				res=30;
				break;
				
			case    "taobaooffline": //淘宝
				res=30;
				break;
				
			default: //其他类型默认值
				res=30;
				
		}
		return res;
	}

}
