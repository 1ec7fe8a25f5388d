/*
 * Keeps the in-memory state for parcels on the sorter and decides where failed parcels go.
 * SortInfo objects are stored by car id in a concurrent map, and site code strings get small
 * sequential numbers from an atomic counter. Each doHandle... method replaces a parcel's slot list
 * with one of the trash-slot lists that SlotManager supplies. handleSortInfoResult splits a server
 * result into a success path that only numbers the site code and a no-plan path that sends the
 * parcel to the no-plan trash slots. taskAssign hands parcels round-robin to connected video
 * clients as JSON and records them in BarcodeManager by barcode.
 */
package com.brameto.server.components;

import com.brameto.common.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.VideoClient;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 分拣信息管理(产生Sort,删除Sort)
 * 
 */
public class SortInfoManager {
	
	/*-------------------------------------------------------
	* 静态函数
	-------------------------------------------------------*/
	private static class SortManagerHolder {
		private static final SortInfoManager INSTANCE = new SortInfoManager();
	}
	/**
	 * 取得唯一实例
	 * @return
	 */
	public static SortInfoManager getInstance() {
		return SortManagerHolder.INSTANCE;
	}

	/*-------------------------------------------------------
	* 常量
	-------------------------------------------------------*/

	protected static final Logger logger = Logger.getLogger(SortInfoManager.class);
	// 轮询分配视频任务的当前通道序号
	private static  int curAssignTask = 0;
	
	/*-------------------------------------------------------
	* 成员变量
	-------------------------------------------------------*/
	// 站点编码映射列表
	private final ConcurrentHashMap<String, Integer> siteCodeMap = new ConcurrentHashMap<String, Integer>();
	// 站点编码计算器
	private final AtomicInteger siteCodeSerial = new AtomicInteger(0);
	// 分拣信息列表
	private final ConcurrentHashMap<String, SortInfo> sortInfoList = new ConcurrentHashMap<String, SortInfo>();


	/*-------------------------------------------------------
	* 成员函数
	-------------------------------------------------------*/

	/**
	 * 构造函数
	 */
	private SortInfoManager() {
	}
	
	// 增加SortInfo
	public void addSortInfo(SortInfo sortInfo) {
		if (sortInfo != null) {
			// Keyed by car id, so a second SortInfo for the same car replaces the first.
			// ConcurrentHashMap rejects a null key, so a SortInfo without a car id throws
			// NullPointerException here.
			sortInfoList.put(sortInfo.getCarId(), sortInfo);
		}
	}
	
	// 清除站点编码映射列表
	public void clearSiteCodeMap() {
		// Resetting the counter to 0 means the next new site code seen after the clear is numbered
		// 1 again.
		siteCodeSerial.set(0);
		siteCodeMap.clear();
	}

	// 清除分拣信息列表
	public void clearSortInfoList() {
		sortInfoList.clear();
	}
	
	// 是否包含指定的SortInfo
	public boolean containsSortInfo(String key) {
		return sortInfoList.containsKey(key);
	}

	/**
	 * 计算获取唯一的站点
	 * @param sortInfo
	 */
	public void createSiteCodeValue(SortInfo sortInfo) {
		// A null or empty site code returns without touching the existing value. Example from an
		// empty map: "A" gets 1, "B" gets 2, and "A" again reuses 1, so equal codes share a number
		// until clearSiteCodeMap runs.
		String siteCode = sortInfo.getSiteCode();
		if (siteCode == null || siteCode.equals("")) {
			return;
		}
		// 唯一站点ID
		int siteCodeValue = 0;
		// 已经存在相同的站点
		if (siteCodeMap.containsKey(siteCode)) {
			siteCodeValue = siteCodeMap.get(siteCode);
		} else {
			// 不存在的话,顺次递增
			siteCodeValue = siteCodeSerial.incrementAndGet();
			siteCodeMap.put(siteCode, siteCodeValue);
		}
		// 设置唯一站点ID
		sortInfo.setSiteCodeValue(siteCodeValue);
	}
	// 创建新sortInfo
	public SortInfo createSortInfo() {
		SortInfo sortInfo = new SortInfo();
		// Only the sorting id is filled in; the object is not added to the map.
		sortInfo.setSortingId(createSortingId());
		return sortInfo;
	}
	
	/**
	 * 处理SlotInfo为空的情况
	 * @param sortInfo
	 */
	public void doHandleNoSlotInfo(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        // Clearing first and then adding leaves the parcel with exactly the trash slots and
        // discards any target slots it had. An empty list from SlotManager leaves it with no slots
        // at all.
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	
	/**
	 * 处理称重，重量越限
	 * @param sortInfo
	 */
	public void doHandlePacketOverBoarder(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        // Same outcome as the previous handler; site code and sort source are left as they were.
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

	/**
	 * 处理迟到超期,排故次数超过上限后，处理
	 * @param sortInfo
	 */
	public void doHandleComplementOverTimeAndOverMaxTimes(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	
	/**
	 * 锁格处理,排故次数超过上限后，处理
	 * @param sortInfo
	 */
	public void doHandleSlotLockAndOverMaxTimes(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	/**
	 * warn_sum报警处理,排故次数超过上限后，处理
	 * @param sortInfo
	 */
	public void doHandleWarnSumAndOverMaxTimes(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	
	/**
	 * warn_weight报警处理,排故次数超过上限后，处理
	 * @param sortInfo
	 */
	public void doHandleWarnWeightAndOverMaxTimes(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	
	/**
	 * 处理单号不合规则的件
	 * @param sortInfo
	 */
	public void doHandleNotDepponWayBill(SortInfo sortInfo) {
		// Site code and sort source are overwritten along with the slots, using the same sort
		// source value as doHandleInvalidCode and doHandleNoRead.
		sortInfo.setSiteCode("trashSlot");
		sortInfo.setSortSource("3");
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getInvalidCodeTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	
	/**
	 * 处理非法条形码
	 * @param sortInfo
	 */
	public void doHandleInvalidCode(SortInfo sortInfo) {
		// Sort source is set but the site code is kept, unlike the handler above.
		sortInfo.setSortSource("3");
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getInvalidCodeTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

	/**
	 * 重复条形码处理
	 * @param sortInfo
	 */
	public void doHandleMultiCode(SortInfo sortInfo) {
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        // Only the slots change here; site code and sort source are left untouched.
        List<Integer> slots = SlotManager.getInstance().getMultiCodeTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

	/**
	 * 无条码处理
	 * @param sortInfo
	 */
	public void doHandleNoRead(SortInfo sortInfo) {
		sortInfo.setSiteCode("trashSlot");
		sortInfo.setSortSource("3");
		//为下预留Slot
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoReadTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

	// 按面单类型返回包裹优先级，未知类型默认 30
	public int getWaybillPriority(String strWaybillType)
	{
		// A null or empty type returns 0, lower than the 30 given to unrecognised types. The
		// switch compares case-sensitively, so "PDD" yields 90 while "pdd" falls to the default
		// 30.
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

	// 查找指定的SortInfo
	public SortInfo getSortInfo(String key) {
		// The key is looked up as given, as addSortInfo stores it.
		return sortInfoList.get(key);
	}
	
	//获得SortInfo总个数
	public int getSortInfoCount() {
		return sortInfoList.size();
	}
	
	//获得所有SortInfo
	public SortInfo[] getSortInfoList() {
		// Returns a snapshot array; later adds or removes do not change it.
		return sortInfoList.values().toArray(new SortInfo[0]);
	}
	
	/**
	 * 更细状态
	 * @param sortInfo
	 */
	public void handleSortInfoResult(SortInfo sortInfo) {
		// Only 200 counts as success; every other code, including 0, is treated as having no sort
		// plan.
		int errorCode = sortInfo.getErrorCodeSVR();
		if (errorCode == 200) {
			// 请求成功
			doHandleSuccess(sortInfo);
		} else {
			// 没有这个分拣计划
			doHandleNoPlan(sortInfo);
		} 
	}
	
	public void postInitProcess() {
	
	}
	
	// 删除指定的SortInfo
	public SortInfo removeSortInfo(String key) {
		// Returns the removed SortInfo, or null when no entry had that key.
		return sortInfoList.remove(key);
	}

	/**
	 * 产生唯一的SortingId
	 * @return
	 */
	private String createSortingId() {
		// UUID作为唯一标识Key
 		UUID uuid = UUID.randomUUID();
		// The id is the random UUID's 36-character text, a hyphen, then the current time in
		// milliseconds; uniqueness rests on the UUID, with the time appended.
		long now = System.currentTimeMillis();
		String timeInfo = String.valueOf(now);
		StringBuffer result = new StringBuffer();
		String uuidStr = uuid.toString() + "-" + timeInfo;
		result.append(uuidStr);
		return result.toString();
	} 

	/**
	 * 处理EXP120
	 * @param sortInfo
	 */
	@SuppressWarnings("unused")
	private void doHandleEXP120(SortInfo sortInfo) {
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getEXP120TrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

    /**
     * 处理EXP130
     * @param sortInfo
     */
	@SuppressWarnings("unused")
	private void doHandleEXP130(SortInfo sortInfo) {
        sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getEXP130TrashSlots();
        sortInfo.getSlotsList().addAll(slots);
    }

	/**
	 * 处理没有Info
	 * @param sortInfo
	 */
	@SuppressWarnings("unused")
	private void doHandleNoInfo(SortInfo sortInfo) {
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoInfoTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
		// Unlike doHandleNoPlan, the site code is not replaced, so the parcel gets the number for
		// whatever code it already carries.
		SortInfoManager.getInstance().createSiteCodeValue(sortInfo);
	}

	/**
	 * 处理没有分拣计划
	 * @param sortInfo
	 */
	private void doHandleNoPlan(SortInfo sortInfo) {
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getNoPlanTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
		// Every no-plan parcel shares the site code "NoPlan", so all of them get the one number
		// handed out the first time any parcel takes this path.
		String siteCode = String.valueOf("NoPlan");
		sortInfo.setSiteCode(siteCode);
		SortInfoManager.getInstance().createSiteCodeValue(sortInfo);
	}
	
	
	//处理超时
	public void doHandleOverTime(SortInfo sortInfo) {
		sortInfo.getSlotsList().clear();
		List<Integer> slots = SlotManager.getInstance().getOverTimeTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}
	/**
	 * 处理服务端返回的错误状态码
	 * @param sortInfo
	 */
	@SuppressWarnings("unused")
	private void doHandleParamsError(SortInfo sortInfo) {
		sortInfo.getSlotsList().clear();
        List<Integer> slots = SlotManager.getInstance().getJDSvrErrorTrashSlots();
		sortInfo.getSlotsList().addAll(slots);
	}

	/**
	 * 处理SortInfo
	 * @param sortInfo
	 */
	private void doHandleSuccess(SortInfo sortInfo) {
		// The slot list is left as it is; success only adds the numeric site code.
		SortInfoManager.getInstance().createSiteCodeValue(sortInfo);
	}
	/**
	 * 发送视障识别任务
	 * @param sortInfo
	 */
	public void taskAssign(SortInfo sortInfo){
		try{
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"task assin barcode="+sortInfo.getBarcode(), 1));
			List<Channel> channels = new ArrayList<Channel>();
			String strPlat = "";
			 // Connected channels are kept for sending. strPlat holds only the key of the last
			 // client found with no channel or a dropped one, so at most one such client is
			 // removed per call.
			 for(Map.Entry<String, VideoClient> entry : PlatManager.getInstance().getVideoClients().entrySet()){		
				Channel channel = entry.getValue().getChannel();
				if(channel==null || channel.isConnected()==false){
					strPlat = entry.getKey();
				}else{
					channels.add(channel);
				}
			}
			if(!strPlat.equalsIgnoreCase("")){
				PlatManager.getInstance().removeVideoClient(strPlat);
			}
			int nChannelCount = channels.size();
			// 没有可用通道的话，直接退出
			if(nChannelCount==0){
				// With no live channel the task is dropped, and the round-robin position starts
				// again at 0.
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"video channel count 0",2));
				curAssignTask = 0;
				return;
			}
			
			// The shared position can run past the list when clients have gone. With three
			// channels, positions 0, 1 and 2 go to the first, second and third, and position 3
			// wraps back to 0.
			if(curAssignTask >=nChannelCount){
				curAssignTask = 0;
			}
			// Every assignment holds the calling thread for one second before the send.
			Thread.sleep(1000);
			sendTask(sortInfo,channels.get(curAssignTask));
			// The parcel is recorded by barcode only after the send returns. If anything throws
			// earlier, the catch below only logs, so the parcel stays unrecorded and the position
			// is not advanced.
			BarcodeManager.getInstance().getVideoSortInfos().put(sortInfo.getBarcode(), sortInfo);
			curAssignTask+=1;
		}catch(Exception EX){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"taskAssign error"+EX.getMessage(), 2));
		}
	}
	/**
	 * 发送视障识别任务
	 * @param sortInfo
	 */
	private void sendTask(SortInfo sortInfo,Channel channel){
		// 生成json格式数据信息
	 	byte[] content = createTaskContent(sortInfo);
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send task "+channel.getLocalAddress(), 1));
		JsonChannelManager.getInstance().commitResponse(channel,content, false);	
	}
	/**
	 * 获取根据SortInfo，获取json格式数据
	 * @param sortInfo
	 * @return
	 */
	public byte[] createTaskContent(SortInfo sortInfo) {
		JSONObject responObj = new JSONObject();
        try{
        	// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, and that string
        	// goes into "time".
        	Timestamp nowTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		String time = nowTime.toString();
    		responObj.put("ServiceName", "VideoCoding");
    		responObj.put("barcode", sortInfo.getBarcode());
    		responObj.put("platId", "7");
    		responObj.put("time", time);
			String carID = sortInfo.getCarId();
			// If the car id is not a number, parseInt throws and the empty catch returns JSON that
			// holds the earlier keys but no carID or obr.
			String strNewCarid = SlotManager.getInstance().getSortCode(Integer.parseInt(carID));
    		responObj.put("carID", strNewCarid);
    		responObj.put("obr", String.valueOf(sortInfo.getObr()));    		
        }catch(Exception e){
        }
		// getBytes encodes with the platform default charset.
		return responObj.toString().getBytes();
	}

}
