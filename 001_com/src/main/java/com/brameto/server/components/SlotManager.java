/*
 * Keeps the in-memory slot table for the sorter. init reads the slot elements from an XML file
 * under etc and builds one FactualSlotInfo per element, keyed by its id. It also fills yundaPlcMap
 * from yundaSlotId to the PLC slot and address, and writes each slot to the database through a
 * command. initTrashSlots loads three lists of trash slot numbers from the database; the dropped*
 * checks consult them when a parcel falls, and postInitProcess logs them. Lookups either read the
 * map by key or scan all values. sendSlotLightOff resolves a yundaSlotId through yundaPlcMap and
 * sends a light-off frame on that mapping's channel.
 */
package com.brameto.server.components;

import com.brameto.GlobalParam;
import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.components.data.YundaSlotMapInfo;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Slot管理器
 */
public class SlotManager {

	/**
	 * 单例.
	 */
	private static class SlotManagerHolder{
		/**
		 * The holder class is loaded, and the single instance built, only on the first getInstance
		 * call; JVM class initialization guarantees this construction runs once even when several
		 * threads call getInstance at the same time.
		 */
		private static final SlotManager INSTANCE = new SlotManager();
	}
	
	/**
	 * 获得单例.
	 * 
	 * @return
	 */
	public static SlotManager getInstance(){
		return SlotManagerHolder.INSTANCE;
	}
	
	/**
	 * 正常格口编码（正常Slot）
	 */
	public static final  int NORMAL_SLOT_CODE = 0;

	/**
	 * 格口锁定时间到的废弃格口id（废弃Slot）
	 */
	public static final int TRASH_SLOT_LOCK_OVERTIME = 2;

	/**
	 * 未查询到信息的废弃格口id（废弃Slot）
	 */
	public static final int TRASH_SLOT_NO_INFO = 1;
	
	/**
	 * 格口满格	（废弃Slot）
	 */
	public static final int TRASH_SLOT_WEIGHT_OVER = 15;

	private static final Logger logger = Logger.getLogger(SlotManager.class);

	/**
	 * 配置文件名
	 */
	private String configFile;

	/**
	 * 配置文件路径
	 */
	private String configFilePath;

	/**
	 * 让格口锁定时间到时剩余的废弃格口列表信息
	 */
	private final List<String> lockOverTimeTrashSlotList;

	/**
	 * 未查询到信息的废弃格口列表信息
	 */
	private final List<String> noInfoTrashSlotList;

	/**
	 * 满格时的废弃格口列表信息
	 */
	private final List<String> weightOverTrashSlotList;

	/**
	 * Slot 信息列表
	 */
	private final ConcurrentHashMap<String, FactualSlotInfo> slotInfoList;
	
	/**
	 * 运达格口与plc对应关系
	 *  	1.key为运达格口
	 */
	public final ConcurrentHashMap<String, YundaSlotMapInfo> yundaPlcMap;


	/**
	 * Slot 配置文件分析器构造.
	 */
	private SlotManager(){
		// These three lists are final, and this class only ever clears and refills them in place,
		// so any reference handed out by the getters keeps seeing the latest reload.
		lockOverTimeTrashSlotList = new ArrayList<String>();
		noInfoTrashSlotList = new ArrayList<String>();
		weightOverTrashSlotList = new ArrayList<String>();
		// 初始化集合
		slotInfoList = new ConcurrentHashMap<String, FactualSlotInfo>();
		
		// yundaPlcMap is public and keyed by yundaSlotId; init fills it and sendSlotLightOff reads
		// it to find the PLC slot and channel for a slot.
		yundaPlcMap = new ConcurrentHashMap<>();
	}

	/**
	 * Slot 信息增加.如果id已经存在,则替换已存在信息
	 * 
	 * @param slotInfo slot 信息
	 */
	public void addSlotInfo(FactualSlotInfo slotInfo){
		// A null slotInfo is ignored and an existing entry with the same key is replaced. Here the
		// key is getPlcSlotId, while init stores entries under the configured id, so getSlotInfo
		// and removeSlotInfo must be given whichever key the entry was stored under.
		if(slotInfo != null){
			// 增加数据到列表中
			slotInfoList.put(slotInfo.getPlcSlotId(), slotInfo);
		}
	}
	
	/**
	 * Slot 信息列表清空
	 */
	public void clearSlotInfoList() {
		slotInfoList.clear();
	}
	
	/**
	 * 指定的 Slot 信息是否存在.
	 * 
	 * @param key slot信息的缺省key
	 * @return 存在的话,返回true.不存在,返回false.
	 */
	public boolean containsSlotInfo(String key) {
		return slotInfoList.containsKey(key);
	}
	
	/*
	 * 创建格口绑定的UUID
	 * @param lineId 分拣线ID
	 * @param slotId 格口ID
	 * @return 当前格口绑定的UUID
	 */
	public String createSlotBindUUID(String lineId,String slotId){
		// The result is lineId, slotId, a 14-digit yyyyMMddHHmmss timestamp and the first 4
		// characters of a random UUID. For example, lineId "L1" and slotId "035" give "L1_035_"
		// followed by the 14 digits and 4 hex characters.
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString().substring(0, 4);
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String bagId = lineId + "_" + slotId + "_" + currentTime + uuidStr;
		// 如果运达bagId为16位大写字母 
		if(SorterParameter.getInstance().isBagIdMd5Flag()){
        	// Each round hashes the previous round's hex text, so the value becomes MD5 of MD5 of
        	// MD5 over hex strings. The 32-character result is then cut to its middle 16
        	// characters, indexes 8 through 23, and uppercased.
        	for (int i = 0; i < 3; i++) {
        		bagId = encrypByMd5(bagId); 
			}
        	bagId= bagId.toString().substring(8, 24).toUpperCase(); 
        }
		return bagId;
	} 
	
    /** 
     * 利用Java原生的摘要实现进行加密.
     *
     * @return Md5加密的字符串
     */
    private String encrypByMd5(String context) { 
    	String md5String = "";
    	try {
    		// getBytes uses the platform default charset, so non-ASCII line or slot names hash
    		// according to that charset.
    		MessageDigest md = MessageDigest.getInstance("MD5"); 
        	md.update(context.getBytes());
        	
        	byte[] encryContext = md.digest();
        	
        	StringBuffer buf = new StringBuffer(""); 
            for (int offset = 0; offset < encryContext.length; offset++) { 
                // Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
                // leading zero, so each byte becomes exactly two lowercase hex digits: 10 gives
                // "0a" and 255 gives "ff", for 32 characters in all.
                int i = encryContext[offset]; 
                if (i < 0) 
                    i += 256; 
                if (i < 16) 
                    buf.append("0"); 
                buf.append(Integer.toHexString(i)); 
            }
            
            md5String = buf.toString();
		} catch (Exception e) {
			// On failure the error is logged and the empty string initialised above is returned.
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"Init encrypByMd5 Slot Manager Error -- Exception : " + e,2));
		} 
        return md5String;
        
    }
	
	/**
	 * 判断掉包的格口是否为废弃格口
	 * 
	 * @param trashSlotId 掉包的slotId
	 * @return 是否为废弃格口
	 */
	public Boolean droppedInTrashSlots(int trashSlotId) {
		// The int is turned into text with String.valueOf before the lookup, so list entries match
		// only in plain decimal form: 7 matches "7" but not "07". Returns true if the slot is in
		// any of the three lists. Before initTrashSlots has loaded them, the lists are empty and
		// this returns false.
		Boolean ret = false;
		if (noInfoTrashSlotList.contains(String.valueOf(trashSlotId)) || 
				lockOverTimeTrashSlotList.contains(String.valueOf(trashSlotId)) || 
				weightOverTrashSlotList.contains(String.valueOf(trashSlotId))){ 
			ret = true;
		}
		return ret;
	}


	/**
	 * 判断掉包的格口是否是格口锁定时间到的废弃格口
	 * 
	 * @param trashSlotId 掉包的slotId
	 * @return 是否是格口锁定时间到的废弃格口
	 */
	public Boolean droppedSlotIsLockOverTime(int trashSlotId) {
		Boolean ret = false;
		// Uses the same decimal-string match as droppedInTrashSlots, restricted to the
		// lock-overtime list.
		if (lockOverTimeTrashSlotList.contains(String.valueOf(trashSlotId))) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 判断掉包的格口是否是未查询到包裹信息的废弃格口
	 * 
	 * @param trashSlotId 掉包的slotId
	 * @return 是否是未查询到包裹信息的废弃格口
	 */
	public Boolean droppedSlotIsNoInfo(int trashSlotId) {
		Boolean ret = false;
		// Uses the same decimal-string match, restricted to the no-info list.
		if (noInfoTrashSlotList.contains(String.valueOf(trashSlotId))) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 判断掉包的格口是否是满格废弃格口
	 * 
	 * @param trashSlotId 掉包的SlotId
	 * @return 是否是满格废弃格口
	 */
	public Boolean droppedSlotIsWeightOver(int trashSlotId) {
		Boolean ret = false;
		// Uses the same decimal-string match, restricted to the weight-over list.
		if (weightOverTrashSlotList.contains(String.valueOf(trashSlotId))) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取格口锁定时间到的废弃格口信息
	 */
	public List<String> getLockOverTrashSlots() {
		// Returns the live list, not a copy. Changes made by callers alter what the dropped*
		// checks see, and the next successful reload clears them.
		return lockOverTimeTrashSlotList;
	}
	
	/**
	 * 获取查询不到包裹信息的废弃格口信息
	 */
	public List<String> getNoInfoTrashSlots() {
		return noInfoTrashSlotList;
	}
	
	/**
	 * 获取满格的废弃格口信息
	 */
	public List<String> getWeightOverTrashSlotList() {
		return weightOverTrashSlotList;
	}

	/**
	 * 取得指定的 Slot 信息.
	 * 
	 * @param key slot信息的缺省key
	 * @return slot 信息.
	 */
	public FactualSlotInfo getSlotInfo(String key) {
		// The key is used exactly as given, matching the case used on add and remove.
		return slotInfoList.get(key);
	}

	/**
	 * 得到Slot 信息的总数.
	 * 
	 * @return Slot 信息的总数.
	 */
	public int getSlotInfoCount() {
		return slotInfoList.size();
	}
	
	/**
	 * 根据plcAddress和plcSlotId查询对应的格口
	 * @param plcSlotId
	 * @param plcAddress
	 * @return
	 */
	public FactualSlotInfo getSlotInfoFromPLC(String plcSlotId, String plcAddress){
		// Scans every slot and returns the first one whose plcSlotId and plcAddress both equal the
		// arguments. If several slots share that pair, which one is returned depends on the map's
		// iteration order. Any exception during the scan, such as a slot whose plcSlotId is null,
		// makes the method return null.
		FactualSlotInfo slotInfo = null;
		try {
			for(FactualSlotInfo slot : slotInfoList.values()){
				if(slot.getPlcSlotId().equals(plcSlotId) && slot.getPlcAddress().equals(plcAddress)){
					slotInfo = slot;
					break;
				}
			}
		} catch (Exception ex) {
			slotInfo = null;
		}
		
		return slotInfo;
	}
	
	/**
	 * 根据yundaSlotId和plcAddress查询对应的格口
	 * @param yundaSlotId
	 * @param plcAddress
	 * @return
	 */
	public FactualSlotInfo getSlotInfoFromYundaServer(String yundaSlotId, String plcAddress){
		// Works like getSlotInfoFromPLC but matches yundaSlotId instead of plcSlotId.
		FactualSlotInfo slotInfo = null;
		try {
			for(FactualSlotInfo slot : slotInfoList.values()){
				if(slot.getYundaSlotId().equals(yundaSlotId) && slot.getPlcAddress().equals(plcAddress)){
					slotInfo = slot;
					break;
				}
			}
		} catch (Exception ex) {
			slotInfo = null;
		}
		
		return slotInfo;
	}

	/**
	 * 取得 Slot 信息的列表.
	 * 
	 * @return Slot 信息的列表.
	 */
	public ConcurrentHashMap<String, FactualSlotInfo> getSlotInfoList() {
		// Returns the backing map itself, so puts and removes made by callers change this
		// manager's state.
		return slotInfoList;
	}
	
	/**
	 * 初始化机器的配置文件.
	 * 
	 * @param configFile 配置文件名
	 */
	public void init(String configFile) {
		// 初始化Slot配置文件名
		setConfigFile(configFile);
		// 取出配置文件路径
		setConfigFilePath("etc" + GlobalParam.PATH_SEP + this.configFile);
		
		// The path is relative to the working directory: a configFile of slot.xml becomes
		// etc/slot.xml with the platform separator. slotInfoList is cleared only after the
		// document and the Slots element have been read, so a failed read keeps the previous
		// entries. An exception inside the loop is logged and stops it, and the slots already
		// processed stay in both maps.
		try{
			// 取得Slot-Config的XML文档
			Document rootDoc = ServerManager.getInstance().getXmlDocFromFile(new File(configFilePath));
			// 取得Slot配置文件的根标签
			Element root = rootDoc.getRootElement();

			// Plc字符串格式
			// <Slots>
			//    <Slot id="SLOT01" plcSlotId="SLOT01" plcAddress="AL001" yundaSlotId="035"/>
			// </Slots>

			// 取得Slots标签
			Element rootElement  = root.getChild("Slots");
			// 取得Slot标签列表
			List<Element> plats = rootElement.getChildren();
			
			// 清空Slot列表
			slotInfoList.clear();
			
			// 根据配置文件格式,分析xml
			for (Element element : plats) {
				// 所有S节点都有 id plcSlotId plcAddress yundaSlotId 节点信息

				// slot编号
				String id = element.getAttributeValue("id");
				// plc sorter中指定的slot编号
				String plcSlotId = element.getAttributeValue("plcSlotId");
				// slot所在的plc机器名
				String plcAddress = element.getAttributeValue("plcAddress");
				// 运达配置的Slot 编号
				String yundaSlotId = element.getAttributeValue("yundaSlotId");
				// 分拣线名称
				String plcmachinename = (String) SorterParameter.getInstance().getPlcmachinename().get(plcAddress);

				// Slot的信息对象
				FactualSlotInfo slotInfo = new FactualSlotInfo();
				// plcmachinename comes from SorterParameter, keyed by plcAddress. If the address
				// has no entry it is null, and the bind id then starts with "null_". Every slot
				// gets a fresh bind id from createSlotBindUUID.
				slotInfo.setId(id);
				slotInfo.setPlcSlotId(plcSlotId);
				slotInfo.setPlcAddress(plcAddress);
				slotInfo.setYundaSlotId(yundaSlotId);
				slotInfo.setPipleLine(plcmachinename);
				slotInfo.setBindUUID(createSlotBindUUID(plcmachinename, yundaSlotId));
				// 设置格口状态
				slotInfo.setSlotFlag("\u5df2\u91cd\u7f6e\u888b\u724c");
				// 增加到列表中
				slotInfoList.put(id, slotInfo);
				
				// 初始化运达格口与PlcSlot映射关系
				YundaSlotMapInfo yundaSlotMap = new YundaSlotMapInfo();
				// init does not clear yundaPlcMap. Running init again overwrites entries by
				// yundaSlotId but keeps mappings for yundaSlotIds no longer in the file. When two
				// elements share a yundaSlotId, the later one wins.
				yundaSlotMap.setPlcSlotId(plcSlotId);
				yundaSlotMap.setPlcAddress(plcAddress);
				yundaPlcMap.put(yundaSlotId, yundaSlotMap);
				
				// 写入DB
				ICommand command = CommandCreator.getInstance().createCommand("YundaSlotPack", slotInfo);
				// The database write happens once per slot, after the slot is already in both
				// maps, and its result is not checked.
				SQLCommandExecutor.getInstance().executeCmd(command);

				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),("slot-config : id::" + id + 
						"  plcSlotId::" + plcSlotId + 
						"  plcAddress::" + plcAddress +
						"  yundaSlotId::" + yundaSlotId),1));
			}
		}catch(Exception ex){
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"Init Factual Slot Manager Error -- Exception : " + ex,2));
		}
	}
	
	/**
	 * 调用DB访问相关Command，初始化废弃格口信息.
	 */
	public void initTrashSlots() {
		// 初始化未查询到信息的废弃格口信息
		initNoInfoTrashSlot();
		
		// 初始化锁定时间到的废弃格口信息
		initLockOverTimeTrashSlot();
		
		//初始化满格废弃格口信息
		initWeightOverTrashSlot();
	}

	/**
	 * 初始化集合后的处理
	 */
	public void postInitProcess() {
		// Builds one log line for all three lists, with a comma after each entry. With no-info
		// slots 3 and 4, lock-overtime slot 9 and no weight-over slots, it reads "No Information
		// Trash Slots:3,4,Lock OverTime Trash Slots:9,Weight Over Trash Slots:".
		String info = "";
		
		// 输出废弃格口信息
		info += "No Information Trash Slots:";
		for(String trashSlot : noInfoTrashSlotList)
		{
			info += trashSlot + ",";
		}
		info += "Lock OverTime Trash Slots:";
		for(String trashSlot : lockOverTimeTrashSlotList)
		{
			info += trashSlot + ",";
		}
		info += "Weight Over Trash Slots:";
		for(String trashSlot : weightOverTrashSlotList)
		{
			info += trashSlot + ",";
		}
		LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),info,3));
	}

	/**
	 * 删除指定的 Slot 信息.
	 * 
	 * @param key slot信息的缺省key
	 * @return 被删除的信息
	 */
	public FactualSlotInfo removeSlotInfo(String key) {
		// The key is used exactly as given, as in getSlotInfo.
		return slotInfoList.remove(key);
	}
	
	/**
	 * 设置配置文件名.
	 * 
	 * @param configFile The configFile to set.
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * 设置配置文件路径.
	 * 
	 * @param configFilePath The configFilePath to set.
	 */
	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	/**
	 * 初始化格口锁定时间到的废弃格口信息
	 */
	private void initLockOverTimeTrashSlot()
	{
		// Each loader builds a TrashSlotInfo carrying its type id and runs the "TrashSlots"
		// command. It reads getTrashSlots back only when the command returns true; on false the
		// current list is left as it was, not cleared.
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_LOCK_OVERTIME);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if(ret)
		{
			List<String> lockOverTimeTrashSlotList = trashSlotInfo.getTrashSlots();
			setLockOverTimeTrashSlots(lockOverTimeTrashSlotList);
		}
	}
	
	/**
	 * 初始化查询不到信息的废弃格口信息
	 */
	private void initNoInfoTrashSlot()
	{
		// Works like initLockOverTimeTrashSlot with TRASH_SLOT_NO_INFO, filling the no-info list.
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_NO_INFO);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if(ret)
		{
			List<String> noInformationTrashSlotList = trashSlotInfo.getTrashSlots();
			setNoInfoTrashSlots(noInformationTrashSlotList);
		}
	}
	
	/**
	 * 初始化满格废弃格口信息
	 */
	private void initWeightOverTrashSlot()
	{
		// Works like initLockOverTimeTrashSlot with TRASH_SLOT_WEIGHT_OVER, filling the
		// weight-over list.
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(TRASH_SLOT_WEIGHT_OVER);
		ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if(ret)
		{
			List<String> noInformationTrashSlotList = trashSlotInfo.getTrashSlots();
			setWeightOverTrashSlots(noInformationTrashSlotList);
		}
	}
	
	/**
	 * 分拣平台满格废弃格口
	 * 
	 * @param overTrashSlots
	 */
	private void setWeightOverTrashSlots(List<String> overTrashSlots) {

		// 清空废弃格口
		weightOverTrashSlotList.clear();

		// The list is always cleared first, so a null or empty query result leaves it empty
		// instead of keeping older entries.
		if (overTrashSlots == null || overTrashSlots.isEmpty())
		{
		}
		else {
			weightOverTrashSlotList.addAll(overTrashSlots);
		}
	}

	/**
	 * 分拣平台格口锁定时间到废弃格口
	 * 
	 * @param configTrashSlots
	 */
	private void setLockOverTimeTrashSlots(List<String> configTrashSlots) {

		// 清空废弃格口
		lockOverTimeTrashSlotList.clear();

		if (configTrashSlots == null || configTrashSlots.isEmpty())
		{
		}
		else {
			lockOverTimeTrashSlotList.addAll(configTrashSlots);
		}
	}

	/**
	 * 分拣平台未查询到信息废弃格口
	 * 
	 * @param configTrashSlots
	 */
	private void setNoInfoTrashSlots(List<String> configTrashSlots) {

		// 清空废弃格口
		noInfoTrashSlotList.clear();

		if (configTrashSlots == null || configTrashSlots.isEmpty())
		{
		}
		else {
			noInfoTrashSlotList.addAll(configTrashSlots);
		}
	}
	
	public void sendSlotLightOff(String yundaSlot){
		try {			
			// An unknown yundaSlot gives null here. The exception that follows is caught and
			// logged, as is a non-numeric plcSlotId in parseInt. Nothing is sent unless the
			// mapping holds a connected channel.
			YundaSlotMapInfo yundaSlotInfo = yundaPlcMap.get(yundaSlot);
			if(yundaSlotInfo.getChannel() != null && yundaSlotInfo.getChannel().isConnected()){
				// 下发自动关灯指令
		        byte[] lightOffContent = SorterProtocolCreator.getInstance().createSlotAutoLightOffBuffer(Integer.parseInt(yundaSlotInfo.getPlcSlotId()));
		        // 通过Channel发送出去
		        FrameChannelManager.getInstance().commitResponse(yundaSlotInfo.getChannel(), lightOffContent,false);
		        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send auto slot light off successfully yundaSlot=" + yundaSlot + " plcSlot="+
		        		yundaSlotInfo.getPlcSlotId(),1));
			}	
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"sendSlotLightOff Error -- Exception : " + ex,2));
		}
		
	}

}
