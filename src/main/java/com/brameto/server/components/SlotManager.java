/*
 * Keeps the sorter's slot registry in one lazily created instance, keyed by slot id string,
 * together with per-category lists of trash slot ids and a byte array of soft lock states indexed
 * by slot id minus one. init sizes the lock array from SorterParams with every entry set to 1,
 * loads slots with FetchSlotInfoCmd, starts the two background tasks, asks the web executor for
 * all box info and then reloads trash slots from the database. The box-info and status methods
 * lock on the SlotInfo they are given and send a web command. On success they update the lock
 * array, and the allocation methods also push a soft unlock frame to every frame channel.
 * Delivery-slot lookups probe numeric slot ids in order and prefer a slot already bound to the
 * order's LPN over the first free slot with a matching lock mode.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerManager;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.BoxInfo;
import com.brameto.server.components.data.PlcInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.TrashSlotInfo;
import com.brameto.server.components.data.VideoSortInfo;
import com.brameto.server.task.BoxInfoAllocTask;
import com.brameto.server.task.SlotStatusTask;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * All state lives in the single instance, so every caller shares the same maps, lists and lock
 * array.
 */
public class SlotManager {
	/**
	 * The JVM initialises this holder only on the first getInstance call, which gives lazy,
	 * thread-safe creation without explicit locking.
	 */
	private static class SlotManagerHolder {
		private static final SlotManager INSTANCE = new SlotManager();
	}

	public static SlotManager getInstance() {
		return SlotManagerHolder.INSTANCE;
	}

	/**
	 * Trash type ids, used as the typeId of a TrashSlotInfo. Value 2 is declared both as
	 * TRASH_SLOT_2_NO_READ and TRASH_SLOT_2_NO_PLAN, so a switch on 2 takes the no-plan branch,
	 * and no-read slots are loaded with type 3.
	 */
	public static final int NORMAL_SLOT_0 = 0;
	public static final int TRASH_SLOT_1_NO_INFO = 1;
	public static final int TRASH_SLOT_2_NO_READ = 2;
	public static final int TRASH_SLOT_15_JD_SVR_EXP120 = 15;
	public static final int TRASH_SLOT_16_JD_SVR_EXP130 = 16;
	public static final int TRASH_SLOT_18_INVALID_CODE_ERROR = 18;
	public static final int TRASH_SLOT_2_NO_PLAN = 2;
	public static final int TRASH_SLOT_3_NO_READ = 3;
	public static final int TRASH_SLOT_4_MULTI_BARCODE = 4;
	public static final int TRASH_SLOT_5_MAX_CIRCLE = 5;
	public static final int TRASH_SLOT_6_LOST_PACKET = 6;
	public static final int TRASH_SLOT_7_OVER_TIME = 7;
	public static final int TRASH_SLOT_8_IBB_ERROR = 8;
	public static final int TRASH_SLOT_9_JD_SVR_INTER_ERROR = 9;

	private static final Logger logger = Logger.getLogger(SlotManager.class);

	/**
	 * Started together with slotStatusTask in initTasks, which init runs before any box info is
	 * requested.
	 */
	private final BoxInfoAllocTask boxInfoAllocTask = new BoxInfoAllocTask();

	// EXP异常登记
	// EXP120
	private final List<Integer> exp120TrashSlotList = new ArrayList<Integer>();
	// EXP130
	private final List<Integer> exp130TrashSlotList = new ArrayList<Integer>();
	// IBB
	private final List<Integer> ibbErrorTrashSlotList = new ArrayList<Integer>();
	// 编码规则
	private final List<Integer> invalidCodeTrashSlotList = new ArrayList<Integer>();
	// JDSvr内部异常
	private final List<Integer> jdSvrErrorTrashSlotList = new ArrayList<Integer>();
	// 丢包格口
	private final List<Integer> lostPackTrashSlotList = new ArrayList<Integer>();
	// 循环次数达到上限格口
	private final List<Integer> maxCircleTrashSlotList = new ArrayList<Integer>();

	// 一单多件格口
	private final List<Integer> multiCodeTrashSlotList = new ArrayList<Integer>();

	// 无信息对应格口
	private final List<Integer> noInfoTrashSlotList = new ArrayList<Integer>();

	// 无计划格口
	private final List<Integer> noPlanTrashSlotList = new ArrayList<Integer>();

	// 无码格口
	private final List<Integer> noReadTrashSlotList = new ArrayList<Integer>();

	// 超时格口
	private final List<Integer> overTimeTrashSlotList = new ArrayList<Integer>();

	/**
	 * Like the lists above, each of these is returned by reference from its getter, so a caller
	 * that changes the returned list changes the list held here.
	 */
	private final List<Integer> noSlotInfoTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> packetOverBoarderTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> complementOverTimeAndOverMaxTimesTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> slotLockAndOverMaxTimesTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> warnSumAndOverMaxTimesTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> warnWeightAndOverMaxTimesTrashSlotList = new ArrayList<Integer>();

	private final List<Integer> notDepponWayBillTrashSlotList = new ArrayList<Integer>();

	/**
	 * Keyed exactly by SlotInfo.getSlotId(). The delivery lookups probe the keys "1", "2" and so
	 * on, so those lookups only find slots whose ids are written without padding.
	 */
	private final ConcurrentHashMap<String, SlotInfo> slotInfoList = new ConcurrentHashMap<String, SlotInfo>();

	/**
	 * Null until init runs. After init it holds one byte per configured slot, at index slotId - 1:
	 * 1 at start-up and 0 once box info is allocated.
	 */
	private byte[] slotLockStatus;

	private final SlotStatusTask slotStatusTask = new SlotStatusTask();

	/**
	 * Holds the same SlotInfo objects as slotInfoList, but only for slots registered as trash.
	 * checkSlotIsTrash tests keys here, and the delivery lookups skip those slots.
	 */
	private final ConcurrentHashMap<String, SlotInfo> trashSlotList = new ConcurrentHashMap<String, SlotInfo>();

	private final ConcurrentHashMap<String, VideoSortInfo> videoSortInfos = new ConcurrentHashMap<String, VideoSortInfo>();

	/**
	 * STO server reason codes (008), separate from the trash slot codes above.
	 */
	public static final int TRASH_SLOT_NO_INFO = 1;
	/**
	 * Only getServerReason reads these codes, which overlap numerically with the trash type ids
	 * above.
	 */
	public static final int TRASH_SLOT_NO_PLAN = 2;
	public static final int TRASH_SYSTEM_INTERCEPT = 3;
	public static final int TRASH_MAX_CIRCLE = 4;
	public static final int TRASH_SLOT_INTERCEPT = 5;
	public static final int TRASH_SLOT_NO_READ = 6;

	/**
	 * Holds string slot ids, so droppedSlotIsLockoverTime turns its int argument into a string
	 * before its contains check.
	 */
	private final List<String> lockOverTimeTrashSlotList = new ArrayList<>();
	private final List<String> interceptTrashSlotList = new ArrayList<>();
	/**
	 * getPlcInfoByPlatID searches only the values; the keys play no part in that lookup.
	 */
	private final HashMap<String, PlcInfo> plcInfoMap = new HashMap<>();

	/**
	 * Executor for the remote STO database; its pool is set by the server at start-up.
	 */
	public SQLCommandExecutor stoRemoteDbSQLCommandExecutor = new SQLCommandExecutor();

	/**
	 * Both maps are plain HashMaps handed out by reference through their getters, so every caller
	 * works on the same instance.
	 */
	private final HashMap<Integer, String> arrivalSlotWorkNumMap = new HashMap<>();
	private final HashMap<Integer, String> departureSlotWorkNumMap = new HashMap<>();

	/**
	 * Private so that only the holder class creates the instance.
	 */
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

	public Boolean checkSlotIsTrash(String slotId) {
		Boolean ret = false;
		if (trashSlotList.containsKey(slotId)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * True for a known slot whose results are uploaded (needUpload 1).
	 */
	public boolean checkSlotIsUpload(String slotId) {
		// An unknown slot id gives false rather than throwing.
		SlotInfo slotInfo = getSlotInfo(slotId);
		return slotInfo != null && slotInfo.getNeedUpload() == 1;
	}

	public void clearSlotInfoList() {
		slotInfoList.clear();
	}

	public boolean containsSlotInfo(String key) {
		return slotInfoList.containsKey(key);
	}

	public String createSlotBindUUID() {
		return "";
	}

	/*
	 * 创建格口绑定的UUID
	 * @param lineId 分拣线ID
	 * @param slotId 格口ID
	 * @return 当前格口绑定的UUID
	 */
	public String createSlotBindUUID(String lineId,String slotId){
		// The bag id is lineId + "_" + slotId + "_" + a 14-digit timestamp from the pattern + the
		// first 4 characters of a random UUID. For line "L1" and slot "12" it reads "L1_12_", then
		// 14 digits, then 4 hex characters.
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString().substring(0, 4);
		String currentTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String bagId = lineId + "_" + slotId + "_" + currentTime + uuidStr;
		// 如果运达bagId为16位大写字母 
		if(SorterParameter.getInstance().isBagIdMd5Flag()){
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
    	// An empty string is returned if the digest cannot be produced; the exception is only
    	// logged.
    	String md5String = "";
    	try {
    		MessageDigest md = MessageDigest.getInstance("MD5"); 
        	// getBytes() uses the platform default charset, so the digest of non-ASCII input
        	// depends on that charset.
        	md.update(context.getBytes());
        	
        	byte[] encryContext = md.digest();
        	
        	StringBuffer buf = new StringBuffer(""); 
            for (int offset = 0; offset < encryContext.length; offset++) { 
                // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. Values below 16
                // get a leading "0" so that every byte gives exactly two hex digits, 32 in total
                // for MD5. For example, byte -1 becomes 255 and then "ff", and byte 10 becomes
                // "0a".
                int i = encryContext[offset]; 
                if (i < 0) 
                    i += 256; 
                if (i < 16) 
                    buf.append("0"); 
                buf.append(Integer.toHexString(i)); 
            }
            
            md5String = buf.toString();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"Init encrypByMd5 Slot Manager Error -- Exception : " + e,2));
		} 
        return md5String;
        
    }

	/**
	 * Sends WebPackageNoCmd for an empty SlotInfo and returns the executor's result. Failure is
	 * only logged, and init carries on after it.
	 */
	public Boolean doAllocAllBoxInfo() {
		Boolean ret = false;
		SlotInfo slotInfo = new SlotInfo();
		ICommand command = CommandCreator.getInstance().createCommand("WebPackageNoCmd", slotInfo);
		ret = WebCommandExecutor.getInstance().executeCmd(command);
		if (!ret) {
			LogUtil.LogDebug(logger, "[SlotManager.doAllocAllBoxInfo] Fetch all  Box Info Failed]");
		}
		return ret;
	}

	public Boolean doAllocBoxInfo(SlotInfo slotInfo) {
		Boolean ret = false;
		int requestTime = 0;
		// Locking the SlotInfo serialises this retry loop with the other methods here that lock
		// the same slot object.
		synchronized (slotInfo) {
			// At most three attempts, stopping at the first success. After fail, fail, success,
			// requestTime is 3 and ret is true, and the count is logged because it exceeds 1.
			while (!ret && requestTime < 3) {
				ICommand command = CommandCreator.getInstance().createCommand("WebPackageNoCmd", slotInfo);
				ret = WebCommandExecutor.getInstance().executeCmd(command);
				requestTime++;
			}
			if (requestTime > 1) {
				LogUtil.LogDebug(logger,
						"[SlotManager.doAllocBoxInfo] Fetch Box Info Times " + requestTime + ", SlotId : ["
								+ slotInfo.getSlotId() + "] ret=" + ret);
			}
			// On failure the slot's box info is reset. On success the slot is marked as allocated
			// and its box info is written to the database through RecordBoxInfoCmd, while the lock
			// is still held.
			if (!ret) {
				LogUtil.LogDebug(logger,
						"[SlotManager.doAllocBoxInfo] Fetch Box Info Failed, SlotId : [" + slotInfo.getSlotId() + "]");
				slotInfo.resetBoxInfo();
			} else {
				slotInfo.setAllocBoxInfo(true);
				recordNewBoxInfo(slotInfo);
			}
		}
		return ret;
	}

	/**
	 * Same steps as doAllocBoxInfoLocal, plus a debug line when the slot already has box info. An
	 * allocated slot is unlocked without a new request. A failed request resets box info and
	 * leaves the lock state as it was.
	 */
	public void doAllocBoxInfoOneSlot(SlotInfo slotInfo) {
		synchronized (slotInfo) {
			if (slotInfo.getAllocBoxInfo()) {
				LogUtil.LogDebug(logger, "[slotInfo.getAllocBoxInfo() is true, SlotId : [" + slotInfo.getSlotId() + "]");
				slotInfo.setLockStatus(0);
				// The lock array is updated before the unlock frame goes out, so the array already
				// shows 0 when the PLC is told.
				setSlotSoftLockStatus(slotInfo);
				sendSlotSoftUnLockToPLC(slotInfo);
				return;
			}
			ICommand command = CommandCreator.getInstance().createCommand("WebPackageNoCmd", slotInfo);
			Boolean ret = WebCommandExecutor.getInstance().executeCmd(command);
			if (!ret) {
				LogUtil.LogDebug(logger,
						"[SlotManager.doAllocBoxInfoLocal] Fetch Box Info Failed, SlotId : [" + slotInfo.getSlotId()
								+ "]");
				slotInfo.resetBoxInfo();
			} else {
				slotInfo.setAllocBoxInfo(true);
				slotInfo.setLockStatus(0);
				setSlotSoftLockStatus(slotInfo);
				sendSlotSoftUnLockToPLC(slotInfo);
				LogUtil.LogDebug(logger, "[doAllocBoxInfoLocal]:BoxCode:[" + slotInfo.getBoxInfo().getBoxCode()
						+ "],SlotId:[" + slotInfo.getSlotId() + "]");
			}
		}

	}

	/**
	 * slotStatus is only read after the web command succeeds: 0 stores lock state 0 and any other
	 * value stores 1. Only the lock array is updated and no frame is sent. Failure resets the
	 * slot's box info instead.
	 */
	public void doSendSlotStatus(SlotInfo slotInfo, int slotStatus) {
		synchronized (slotInfo) {
			ICommand command = CommandCreator.getInstance().createCommand("WebSlotStatusCmd", slotInfo);
			Boolean ret = WebCommandExecutor.getInstance().executeCmd(command);

			if (!ret) {
				LogUtil.LogDebug(logger, "[SlotManager.doSendSlotStatus] doSendSlotStatus Failed, SlotId : ["
						+ slotInfo.getSlotId() + "]");
				slotInfo.resetBoxInfo();
			} else {
				if (slotStatus == 0) {
					slotInfo.setLockStatus(0);
				} else {
					slotInfo.setLockStatus(1);
				}
				setSlotSoftLockStatus(slotInfo);
				LogUtil.LogDebug(logger, "[doSendSlotStatus]:BoxCode:[" + slotInfo.getBoxInfo().getBoxCode()
						+ "],SlotId:[" + slotInfo.getSlotId() + "]");
			}
		}
	}

	public void doAllocBoxInfoLocal(SlotInfo slotInfo) {
		synchronized (slotInfo) {
			if (slotInfo.getAllocBoxInfo()) {
				slotInfo.setLockStatus(0);
				setSlotSoftLockStatus(slotInfo);
				sendSlotSoftUnLockToPLC(slotInfo);
				return;
			}
			ICommand command = CommandCreator.getInstance().createCommand("WebPackageNoCmd", slotInfo);
			Boolean ret = WebCommandExecutor.getInstance().executeCmd(command);
			if (!ret) {
				LogUtil.LogDebug(logger,
						"[SlotManager.doAllocBoxInfoLocal] Fetch Box Info Failed, SlotId : [" + slotInfo.getSlotId()
								+ "]");
				slotInfo.resetBoxInfo();
			} else {
				slotInfo.setAllocBoxInfo(true);
				slotInfo.setLockStatus(0);
				setSlotSoftLockStatus(slotInfo);
				sendSlotSoftUnLockToPLC(slotInfo);
				LogUtil.LogDebug(logger, "[doAllocBoxInfoLocal]:BoxCode:[" + slotInfo.getBoxInfo().getBoxCode()
						+ "],SlotId:[" + slotInfo.getSlotId() + "]");
			}
		}

	}

	/**
	 * The database table is always truncated and rewritten first. The in-memory lists are replaced
	 * only when the new list is non-empty, so an empty list clears the table but leaves memory
	 * unchanged.
	 */
	public void doSetAllTrashSlots(TrashSlotInfo trashSlotInfo) {
		truncateTrashSlot();
		recordTrashSlots(trashSlotInfo);
		List<Integer> configTrashSlots = trashSlotInfo.getTrashSlots();
		if (configTrashSlots != null && configTrashSlots.size() > 0) {
			// The same id list is copied into the no-info, no-plan, no-read and invalid-code
			// lists. Only ids found in slotInfoList are then registered.
			trashSlotList.clear();

			setNoInfoTrashSlots(configTrashSlots);
			setNoPlanTrashSlots(configTrashSlots);
			setNoReadTrashSlots(configTrashSlots);
			setInvalidCodeTrashSlots(configTrashSlots);

			registerTrashSlot(configTrashSlots);
		}
	}

	/**
	 * Failures are swallowed with no log, and recordTrashSlots still runs afterwards.
	 */
	private void truncateTrashSlot() {
		try {
			final String tableName = "tt_trash_slots";
			ICommand command = CommandCreator.getInstance().createCommand("TruncateTableCmd", tableName);
			SQLCommandExecutor.getInstance().executeCmd(command);
		} catch (final Exception e) {
		}
	}

	private void recordTrashSlots(TrashSlotInfo trashSlotInfo) {
		try {
			ICommand command = CommandCreator.getInstance().createCommand("RecordTrashSlotsInfoCmd", trashSlotInfo);
			SQLCommandExecutor.getInstance().executeCmd(command);
		} catch (final Exception e) {
		}
	}

	/**
	 * The command fills the trash list of trashSlotInfo, which is read back only when the command
	 * succeeds. Only types 2 and 3 replace a category list. Any other type, such as 7, only
	 * registers its slots. trashSlotList is not cleared here, so repeated calls add to it.
	 */
	public void doGetTrashSlots(TrashSlotInfo trashSlotInfo) {
		int trashType = trashSlotInfo.getTypeId();
		ICommand command = CommandCreator.getInstance().createCommand("FetchTrashSlotsCmd", trashSlotInfo);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			List<Integer> configTrashSlots = trashSlotInfo.getTrashSlots();
			if (configTrashSlots != null && configTrashSlots.size() > 0) {
				switch (trashType) {
				case TRASH_SLOT_2_NO_PLAN:
					setNoPlanTrashSlots(configTrashSlots);
					break;
				case TRASH_SLOT_3_NO_READ:
					setNoReadTrashSlots(configTrashSlots);
					break;
				default:
					break;
				}
				registerTrashSlot(configTrashSlots);
			}
		}
	}

	/**
	 * Prefixes "0" and pads the id to three digits: 5 gives "0005", 42 gives "0042" and 123 gives
	 * "0123". getSlotIdFromChuteCode reverses this.
	 */
	public String getChuteCodeFromSlotId(int slotId) {
		String chuteCode = "0";
		if (slotId < 10) {
			chuteCode = chuteCode + "00" + String.valueOf(slotId);
		} else if (slotId >= 10 && slotId < 100) {
			chuteCode = chuteCode + "0" + String.valueOf(slotId);
		} else if (slotId >= 100) {
			chuteCode = chuteCode + String.valueOf(slotId);
		}
		return chuteCode;
	}

	public List<Integer> getEXP120TrashSlots() {
		return exp120TrashSlotList;
	}

	public List<Integer> getEXP130TrashSlots() {
		return exp130TrashSlotList;
	}

	public List<Integer> getIBBErrorTrashSlots() {
		return ibbErrorTrashSlotList;
	}

	public List<Integer> getInvalidCodeTrashSlots() {
		return invalidCodeTrashSlotList;
	}

	public List<Integer> getJDSvrErrorTrashSlots() {
		return jdSvrErrorTrashSlotList;
	}

	public List<Integer> getLostPackTrashSlots() {
		return lostPackTrashSlotList;
	}

	public List<Integer> getMaxCircleTrashSlots() {
		return maxCircleTrashSlotList;
	}

	public List<Integer> getMultiCodeTrashSlots() {
		return multiCodeTrashSlotList;
	}

	public List<Integer> getNoInfoTrashSlots() {
		return noInfoTrashSlotList;
	}

	public List<Integer> getNoPlanTrashSlots() {
		return noPlanTrashSlotList;
	}

	public List<Integer> getNoReadTrashSlots() {
		return noReadTrashSlotList;
	}

	public List<Integer> getOverTimeTrashSlots() {
		return overTimeTrashSlotList;
	}

	public List<Integer> getNoSlotInfoTrashSlots() {
		return noSlotInfoTrashSlotList;
	}

	public List<Integer> getPacketOverBoarderTrashSlots() {
		return packetOverBoarderTrashSlotList;
	}

	public List<Integer> getComplementOverTimeAndOverMaxTimesTrashSlots() {
		return complementOverTimeAndOverMaxTimesTrashSlotList;
	}

	public List<Integer> getSlotLockAndOverMaxTimesTrashSlots() {
		return slotLockAndOverMaxTimesTrashSlotList;
	}

	public List<Integer> getWarnSumAndOverMaxTimesTrashSlots() {
		return warnSumAndOverMaxTimesTrashSlotList;
	}

	public List<Integer> getWarnWeightAndOverMaxTimesTrashSlots() {
		return warnWeightAndOverMaxTimesTrashSlotList;
	}

	public List<Integer> getNotDepponWayBillTrashSlots() {
		return notDepponWayBillTrashSlotList;
	}

	/**
	 * Drops the first character and parses the rest, so "0042" gives 42. An empty string or
	 * non-digit text throws.
	 */
	public int getSlotIdFromChuteCode(String chuteCode) {
		String slotIdContent = chuteCode.substring(1);
		int slotIdValue = Integer.parseInt(slotIdContent);
		return slotIdValue;
	}

	/**
	 * The key is looked up as given, as slots are added, and a null key throws.
	 */
	public SlotInfo getSlotInfo(String key) {
		// ConcurrentHashMap rejects null keys, which is why a null key throws.
		return slotInfoList.get(key);
	}

	public int getSlotInfoCount() {
		return slotInfoList.size();
	}

	/**
	 * A snapshot array in the map's iteration order, which is not sorted by slot id. Later changes
	 * to the map do not affect it.
	 */
	public SlotInfo[] getSlotInfoList() {
		return slotInfoList.values().toArray(new SlotInfo[0]);
	}

	public byte[] getSlotLockStatus() {
		return slotLockStatus;
	}

	/**
	 * The order matters. The lock array must exist before any unlock writes into it, and the slots
	 * must be loaded before trash slots are registered, since registerTrashSlot ignores ids
	 * missing from slotInfoList. An exception in any step is logged and skips the steps after it.
	 */
	public void init() {
		try {
			int slotSize = SorterParams.getInstance().getSlotNumber();
			slotLockStatus = new byte[slotSize];
			for (int i = 0; i < slotLockStatus.length; i++) {
				// Every slot starts in state 1, the value doSendSlotStatus stores for any non-zero
				// status, until box info allocation sets it to 0.
				slotLockStatus[i] = 1;
			}
			initSlotInfos();
			initTasks();
			doAllocAllBoxInfo();
			reloadTshSlots();
		} catch (Exception ex) {
			LogUtil.LogError(logger, "init slot info  error: " + ex);
		}
	}

	/**
	 * Rebuilds trashSlotList from the database types 2, 3 and 7. Ids that are not loaded slots are
	 * left out.
	 */
	public void initTrashSlots() {
		trashSlotList.clear();
		initNoPlanTrashSlot();
		initNoReadTrashSlot();
		initOverTimeTrashSlot();
	}

	/**
	 * A new SlotInfo filled by cloneSlotInfo is queued instead of the live object, which other
	 * methods keep changing under their locks.
	 */
	public void offerSlotPackToRestore(SlotInfo slotInfo) {
		try {
			SlotInfo newSlotInfo = new SlotInfo();
			newSlotInfo.cloneSlotInfo(slotInfo);
			ServerManager.getInstance().getDataRestoreTask().offerRestoreDataToQueue(newSlotInfo);
		} catch (Exception e) {
			LogUtil.LogError(logger, "offer slot info to restore: " + e.getMessage());
		}
	}

	/**
	 * The barcode must have at least four "-" separated parts, and the fourth is the slot id. For
	 * "A-B-C-12", slot 12 is added if slot "12" has a non-empty box code; otherwise the slot list
	 * stays empty with no error code. A null barcode or an unknown slot id throws, and the catch
	 * block sets error 13.
	 */
	public void parseSlotFromBarcode(SortInfo sortInfo) {
		try {
			String barcode = sortInfo.getBarcode();
			String[] info = barcode.split("-");

			if (info.length < 4) {
				// barcode format error
				int errorCode = 13;
				sortInfo.setErrorCodeSVR(errorCode);
				sortInfo.getSlotsList().clear();
				sortInfo.getChuteCodeList().clear();
			} else {

				sortInfo.getSlotsList().clear();
				sortInfo.getChuteCodeList().clear();
				// the fourth barcode segment is the slot id
				String slotIdKey = info[3];
				SlotInfo slotInfo = getInstance().getSlotInfo(slotIdKey);
				String boxCode = slotInfo.getBoxInfo().getBoxCode();
				if (boxCode != null && !boxCode.equals("")) {
					sortInfo.getSlotsList().add(Integer.parseInt(slotIdKey));
				}
			}
		} catch (Exception e) {
			// barcode format error
			int errorCode = 13;
			sortInfo.setErrorCodeSVR(errorCode);
			sortInfo.getSlotsList().clear();
			sortInfo.getChuteCodeList().clear();

			LogUtil.LogError(logger, "parse slot from barcode error: " + e.getMessage());
		}
	}

	public void postInitProcess() {
	}

	/**
	 * Each print method appends every id and a trailing space, so a list of 3 and 7 logs "EXP 120
	 * Trash slots : 3 7 ". An empty list logs only the label.
	 */
	public void printEXP120TrashSlot() {
		String info = "EXP 120 Trash slots : ";
		for (Integer trashSlot : exp120TrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printEXP130TrashSlot() {
		String info = "EXP 130 Trash slots : ";
		for (Integer trashSlot : exp130TrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printIBBTrashSlot() {
		String info = "IBB Error Trash slots : ";
		for (Integer trashSlot : ibbErrorTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printJDSvrErrorTrashSlot() {
		String info = "JD Server Trash slots : ";
		for (Integer trashSlot : jdSvrErrorTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printLostPacketTrashSlot() {
		String info = "Lost Pack Trash slots : ";
		for (Integer trashSlot : lostPackTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printMaxCircleTrashSlot() {
		String info = "Max Circle Trash slots : ";
		for (Integer trashSlot : maxCircleTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printMultiCodeTrashSlot() {
		String info = "Multi Code Trash slots : ";
		for (Integer trashSlot : multiCodeTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printNoInfoTrashSlot() {
		String info = " No Info Trash slots : ";
		for (Integer trashSlot : noInfoTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printNoPlanTrashSlot() {
		String info = "No Plan Trash slots : ";
		for (Integer trashSlot : noPlanTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printNoReadTrashSlot() {
		String info = "No Read Trash slots : ";
		for (Integer trashSlot : noReadTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	public void printOverTimeTrashSlot() {
		String info = "Over Time Trash slots : ";
		for (Integer trashSlot : overTimeTrashSlotList) {
			info = info + trashSlot + " ";
		}
		LogUtil.LogDebug(logger, info);
	}

	/**
	 * Keys are the decimal strings of the ids. Ids that are already registered, or that have no
	 * loaded SlotInfo, are skipped silently, so duplicates in the input do no harm.
	 */
	public void registerTrashSlot(List<Integer> configTrashSlots) {
		for (Integer slotValue : configTrashSlots) {
			String slotId = String.valueOf(slotValue);
			if (trashSlotList.containsKey(slotId)) {
				continue;
			}
			SlotInfo slotInfo = slotInfoList.get(slotId);
			if (slotInfo != null) {
				trashSlotList.put(slotId, slotInfo);
			}
		}
	}

	public void reloadTshSlots() {
		// 从数据库中重新加载无计划和无码格口信息
		initTrashSlots();
	}

	public SlotInfo removeSlotInfo(String key) {
		return slotInfoList.remove(key);
	}

	/**
	 * Builds one soft-lock frame for the numeric slot id and commits it to every open frame
	 * channel. A non-numeric id, or any other error, is swallowed and nothing is sent.
	 */
	public void sendSlotSoftLockToPLC(SlotInfo slotInfo) {
		try {
			byte[] replyBuffer = SortProtocolCreator.getInstance()
					.createSlotSoftLock(Integer.parseInt(slotInfo.getSlotId()));
			Channel[] channels = FrameChannelManager.getInstance().getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
			}
		} catch (final Exception e) {
		}
	}

	public void sendSlotSoftUnLockToPLC(SlotInfo slotInfo) {
		try {
			byte[] replyBuffer = SortProtocolCreator.getInstance()
					.createSlotSoftUnLock(Integer.parseInt(slotInfo.getSlotId()));
			Channel[] channels = FrameChannelManager.getInstance().getChannelList();
			for (Channel tmpChannel : channels) {
				FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
				// This debug line is written once per channel, not once per call.
				LogUtil.LogDebug(logger, "sendSlotSoftUnLockToPLC");
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Sends the no-plan list tagged with type 2 and the no-read list tagged with type 3, reading
	 * the live lists at the time of the call.
	 */
	public void sendTshSlotsToPLC() {
		SortProtocolCreator.getInstance().doSendTshSlotsToPLC(noPlanTrashSlotList,
				SlotManager.TRASH_SLOT_2_NO_PLAN);
		SortProtocolCreator.getInstance().doSendTshSlotsToPLC(noReadTrashSlotList,
				SlotManager.TRASH_SLOT_3_NO_READ);
	}

	/**
	 * Slot "1" maps to index 0. An index past the array end, or an array not yet created by init,
	 * is ignored. Slot "0" gives index -1, and the exception from that write is caught and logged,
	 * as is a non-numeric id.
	 */
	public void setSlotSoftLockStatus(SlotInfo slotInfo) {
		try {
			int slotIndex = Integer.parseInt(slotInfo.getSlotId()) - 1;
			int softLockStatus = slotInfo.getLockStatus();
			if (slotLockStatus == null || slotLockStatus.length <= slotIndex) {
				return;
			}
			slotLockStatus[slotIndex] = (byte) softLockStatus;
		} catch (final Exception e) {
			LogUtil.LogError(logger, "Update Slot Soft Lock Status Error.");
		}
	}

	private void initNoPlanTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(SlotManager.TRASH_SLOT_2_NO_PLAN);
		doGetTrashSlots(trashSlotInfo);
	}

	private void initNoReadTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(SlotManager.TRASH_SLOT_3_NO_READ);
		doGetTrashSlots(trashSlotInfo);
	}

	private void initOverTimeTrashSlot() {
		TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
		trashSlotInfo.setTypeId(SlotManager.TRASH_SLOT_7_OVER_TIME);
		doGetTrashSlots(trashSlotInfo);
	}

	/**
	 * The map is cleared before loading, so if FetchSlotInfoCmd fails the registry stays empty.
	 * Each loaded slot's box info is reset, so it starts unallocated.
	 */
	private void initSlotInfos() {
		slotInfoList.clear();
		List<SlotInfo> slots = new LinkedList<SlotInfo>();
		ICommand command = CommandCreator.getInstance().createCommand("FetchSlotInfoCmd", slots);
		Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
		if (ret) {
			for (SlotInfo slotInfo : slots) {
				slotInfo.resetBoxInfo();
				slotInfoList.put(slotInfo.getSlotId(), slotInfo);
			}
		}

		printSlotInfos();
		// 配置数据已完成添加到内存中，清空网点代码map
		SortInfoManager.getInstance().clearSiteCodeMap();
	}

	private void initTasks() {
		boxInfoAllocTask.start();
		slotStatusTask.start();
	}

	private void printSlotInfos() {
		String info = "[SlotManager.initSlotInfos] Current slot number : [" + slotInfoList.size() + "]";
		LogUtil.LogDebug(logger, info);
	}

	/**
	 * RecordBoxInfoCmd takes a list, so the single box is wrapped in a one-element list. The
	 * executor's result is not checked.
	 */
	private void recordNewBoxInfo(SlotInfo slotInfo) {
		List<BoxInfo> boxInfos = new LinkedList<BoxInfo>();
		boxInfos.add(slotInfo.getBoxInfo());
		ICommand command = CommandCreator.getInstance().createCommand("RecordBoxInfoCmd", boxInfos);
		SQLCommandExecutor.getInstance().executeCmd(command);
	}

	/**
	 * Any exception while building or running the command turns into a false result.
	 */
	private Boolean renewLocalBoxInfoStatus(SlotInfo slotInfo) {
		Boolean ret = false;
		try {
			BoxInfo boxInfo = slotInfo.getBoxInfo();
			ICommand command = CommandCreator.getInstance().createCommand("RenewBoxInfoCmd", boxInfo);
			ret = SQLCommandExecutor.getInstance().executeCmd(command);
		} catch (final Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * These four setters share one rule: a null or empty input leaves the old contents in place;
	 * any other input replaces them completely.
	 */
	private void setInvalidCodeTrashSlots(List<Integer> configTrashSlots) {
		if (configTrashSlots == null || configTrashSlots.size() == 0) {
			return;
		}
		invalidCodeTrashSlotList.clear();
		invalidCodeTrashSlotList.addAll(configTrashSlots);
	}

	private void setNoInfoTrashSlots(List<Integer> configTrashSlots) {
		if (configTrashSlots == null || configTrashSlots.size() == 0) {
			return;
		}
		noInfoTrashSlotList.clear();
		noInfoTrashSlotList.addAll(configTrashSlots);
	}

	private void setNoPlanTrashSlots(List<Integer> configTrashSlots) {
		if (configTrashSlots == null || configTrashSlots.size() == 0) {
			return;
		}
		noPlanTrashSlotList.clear();
		noPlanTrashSlotList.addAll(configTrashSlots);
	}

	private void setNoReadTrashSlots(List<Integer> configTrashSlots) {
		if (configTrashSlots == null || configTrashSlots.size() == 0) {
			return;
		}
		noReadTrashSlotList.clear();
		noReadTrashSlotList.addAll(configTrashSlots);
	}

	/**
	 * maxTimes defaults to 1 only when it is null. Text that is not a number throws inside the
	 * try, so setMaxLoopCircle is not called and the old value stays.
	 */
	public void sendBasicConfigToPlc() {
		try {
			String strMaxTimes = MachineParams.getInstance().getMaxTimes();
			int maxTime = 1;
			if (strMaxTimes != null) {
				maxTime = Integer.parseInt(strMaxTimes);
			}
			MachineParams.getInstance().setMaxLoopCircle(maxTime);
		} catch (final Exception e) {
		}
	}

	public ConcurrentHashMap<String, VideoSortInfo> getVideoSortInfos() {
		return videoSortInfos;
	}

	/**
	 * Joins a random 36-character UUID, "-" and the current epoch milliseconds, so two ids made in
	 * the same millisecond still differ by their UUID part.
	 */
	public String createUUID() {
		UUID uuid = UUID.randomUUID();
		long now = System.currentTimeMillis();
		String timeInfo = String.valueOf(now);
		String uuidStr = uuid.toString() + "-" + timeInfo;

		return uuidStr;
	}

	/**
	 * A free slot must be a deliver slot, not trash, have an empty LPN, share the order's lock
	 * mode (case ignored), and have both isLocked and isOpen below 1. Only the first free slot
	 * found is kept. A slot whose LPN equals the order's LPN (case ignored) ends the scan at once.
	 * For example, with slot 1 free and slot 3 bound to "X", an order with LPN "x" gets slot 3.
	 */
	public SlotInfo getDeliverSlotInfoByLpn(SortInfo sortInfo){
		//优先返回带指定LPN号的格口，其次返回空闲格口
		SlotInfo slotInfo = null;
		SlotInfo freeSlot = null;
		try{
			//如果格口有指定LPN，返回
			String strLpn = sortInfo.getOrderInfo().getLpn();
			boolean isFindFreeSlot = false;
			// Ids are probed as "1".."size", so this only reaches every slot while the keys stay
			// contiguous from 1.
			for(int i=0 ; i < slotInfoList.size() ; i++){
				SlotInfo curSlot = slotInfoList.get(String.valueOf(i+1));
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
									break;
								}
							}
						}
					}
				}
			}
			// With no LPN match, the first free slot is returned; "success" is set only when one
			// exists, and "nofree" when the result is null.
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
			// i runs from 24 to 47, so the primary ids are "25".."48" and each partner is the id
			// 24 higher, "49".."72". The order is 25, 49, 26, 50 and so on, so a free partner 49
			// is chosen before a free slot 26. A partner is examined only when its primary exists,
			// is a deliver slot and is not trash.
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
													// This break leaves the outer for loop, so no later
													// primary or partner slot is examined after an LPN
													// match.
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
	 * 更新数据库中格口的状态
	 * @param slotInfo
	 */
	public void updateSlotStatus(SlotInfo slotInfo){
		// Failure and exceptions are only logged, through LoggerExecutor with level argument 2;
		// callers get no result.
		try{
			ICommand command = CommandCreator.getInstance().createCommand("UpdateSlotStatus", slotInfo);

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
		// Failure is only logged; the slot keeps the values it had.
		try {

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

	/**
	 * The int is converted without padding, so 7 only matches an entry stored as "7", not "007".
	 */
	public Boolean droppedSlotIsLockoverTime(int slot) {
		Boolean ret = false;
		if (lockOverTimeTrashSlotList.contains(String.valueOf(slot))) {
			ret = true;
		}
		return ret;
	}

	public List<String> getInterCeptSlots() {
		return interceptTrashSlotList;
	}

	/**
	 * Returns the PLC whose plat id range (both bounds inclusive) holds platID, or null.
	 */
	public PlcInfo getPlcInfoByPlatID(int platID) {
		// HashMap iteration order is unspecified, so when two PLC ranges overlap, which PLC is
		// returned is not defined. An empty map gives null.
		PlcInfo plcInfo = null;
		try {
			if (plcInfoMap != null && plcInfoMap.size() > 0) {
				Iterator iterator = plcInfoMap.values().iterator();
				PlcInfo pValue;
				while (iterator.hasNext()) {
					pValue = (PlcInfo) iterator.next();
					if (platID >= pValue.getMinPlatID() && platID <= pValue.getMaxPlatID()) {
						plcInfo = pValue;
						break;
					}
				}
			}
		} catch (Exception EX) {
			LogUtil.LogError(logger, "getPlcInfoByPlatID error" + EX.getMessage());
		}
		return plcInfo;
	}

	/**
	 * Unknown codes, including 0, map to the success text. Only the six STO codes are translated.
	 */
	public String getServerReason(int serverErrorCode) {
		String strRes = "成功";
		switch (serverErrorCode) {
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
		}
		return strRes;
	}

	/**
	 * False when droppedSlot appears in the comma-separated slots list (case ignored, no
	 * trimming), true otherwise. If slots is null, the error is logged and true is returned.
	 */
	public boolean isSlotOverTime(String droppedSlot, String slots) {
		// For slots "3,12,25" and droppedSlot "12" the result is false. For "3, 12" the entry "
		// 12" keeps its space, does not match, and the result is true.
		boolean res = true;
		try {
			String[] arrSlot = slots.split(",");
			for (String strSlot : arrSlot) {
				if (strSlot.equalsIgnoreCase(droppedSlot)) {
					res = false;
					break;
				}
			}
		} catch (Exception EX) {
			LogUtil.LogError(logger, "isSlotOverTime error" + EX.getMessage());
		}
		return res;
	}

	public HashMap<Integer, String> getArrivalSlotWorkNumMap() {
		return arrivalSlotWorkNumMap;
	}

	public HashMap<Integer, String> getDepartureSlotWorkNumMap() {
		return departureSlotWorkNumMap;
	}

	/**
	 * Pads to three digits without the extra leading "0" used by getChuteCodeFromSlotId: 5 gives
	 * "005", 42 gives "042", and ids of three or more digits are returned unchanged.
	 */
	public String getSortCode(int slot) {
		String strSlot = String.valueOf(slot);
		String strRes = strSlot;
		try {
			if (strRes.length() == 1) {
				strRes = "00" + strRes;
			} else if (strRes.length() == 2) {
				strRes = "0" + strRes;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strRes;
	}
}
