/*
 * Keeps one process-wide store for the sorter's per-slot state, its five reject ("trash") slot
 * lists and its PLC table, reached through getInstance. init rebuilds the slot map from the
 * configured slot count. It then loads the trash lists, the PLC table, the pattern and the shift
 * through database commands built by CommandCreator and run on the shared SQLCommandExecutor.
 * postInitProcess only logs what init loaded, so it belongs after it. Other callers read the trash
 * lists, find a PLC by plat id or by a channel's remote address, and turn reason codes into
 * display text.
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
import com.brameto.server.components.data.TrashSlotInfo;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SlotManager {
    private SlotManager() {/*单例*/}

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM's class
     * initialisation creates exactly one SlotManager lazily and without explicit locking.
     */
    private static class SlotManagerHolder {
        private final static SlotManager INSTANCE = new SlotManager();
    }

    public static SlotManager getInstance() {
        return SlotManagerHolder.INSTANCE;
    }

    private static final Logger logger = Logger.getLogger(SlotManager.class);

    /**
     * Each trash list holds slot ids as decimal strings. They are plain ArrayLists with no locking
     * in this class, written only by the setters below and read by the getters and checks.
     */
    private final List<String> lockOverTimeTrashSlotList = new ArrayList<>();
    private final List<String> noInfoTrashSlotList = new ArrayList<>();
    private final List<String> noPlanTrashSlotList = new ArrayList<>();
    private final List<String> noReadTrashSlotList = new ArrayList<>();
    private final List<String> interceptTrashSlotList = new ArrayList<>();

    /**
     * Keyed by slot id string; init fills it with "0" up to slotNumber-1.
     */
    private final ConcurrentHashMap<String, SlotInfo> slotInfoList = new ConcurrentHashMap<>();
    /**
     * Keys are compared with the host string built in getPlcInfoByChannel. No method here puts
     * entries; the map is only handed to the "STOFetchPlcConfig" command, so PLC lookups find
     * entries only if that command fills it.
     */
    private final HashMap<String, PlcInfo> plcInfoMap = new HashMap<>();


    public SQLCommandExecutor stoRemoteDbSQLCommandExecutor =  new SQLCommandExecutor();

    /**
     * Both maps are handed out by reference through their getters, so callers edit them in place;
     * nothing in this class writes them.
     */
    private final HashMap<Integer, String> arrivalSlotWorkNumMap = new HashMap<>();
    private final HashMap<Integer, String> departureSlotWorkNumMap = new HashMap<>();

    /**
     * A null argument is ignored, and an existing entry with the same slot id is replaced.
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
     * Returns the random UUID text followed by "-" and the current epoch milliseconds, so the
     * value also carries its creation time; init gives each slot one as its first pack code.
     */
    public String createSlotBindUUID() {
        UUID uuid = UUID.randomUUID();
        long now = System.currentTimeMillis();
        String timeInfo = String.valueOf(now);
        String uuidStr = uuid.toString() + "-" + timeInfo;
        return uuidStr;
    }

    /**
     * The int is turned into its decimal string before lookup, so slot 7 matches an entry "7" but
     * not "07". Returns false while the list is empty, for example before init.
     */
    public Boolean droppedSlotIsLockoverTime(int slot)
    {
        Boolean ret = false;
        if(lockOverTimeTrashSlotList.contains(String.valueOf(slot)))
        {
            ret = true;
        }
        return ret;
    }
    /**
     * Same string matching as above, against the no-information list (type 1).
     */
    public Boolean droppedSlotIsNoInfo(int slot)
    {
        Boolean ret = false;
        if(noInfoTrashSlotList.contains(String.valueOf(slot)))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Only this lookup lowercases the key, while add, contains and remove use it as given; the
     * digit ids made by init are unchanged by lowercasing. A null key throws NullPointerException.
     */
    public SlotInfo getSlotInfo(String key) {
        return slotInfoList.get(key.toLowerCase());
    }

    public int getSlotInfoCount() {
        return slotInfoList.size();
    }

    public SlotInfo[] getSlotInfoList() {
        return slotInfoList.values().toArray(new SlotInfo[0]);
    }

    /**
     * Any exception that reaches the catch below ends init at that step and is only logged.
     * Clearing first means a repeated call also drops slots added through addSlotInfo.
     */
    public void init() {
        try {
            slotInfoList.clear();
            /*从配置中读取口位数量，初始化口位信息*/
            int slotNumber = SorterCommonParams.getInstance().getSlotNumber();
            /*初始化口位信息*/
            for (int i = 0; i < slotNumber; i++) {
                // Example: slotNumber 3 gives ids "0", "1" and "2", each with its own fresh bind
                // UUID as pack code.
                SlotInfo slotInfo = new SlotInfo();
                String slotId = String.valueOf(i);
                slotInfo.setSlotId(slotId);
                slotInfo.setPackCode(createSlotBindUUID());
                slotInfoList.put(slotId, slotInfo);
            }

            /*初始化口位其他信息*/
            initTrashSlots();
            /*初始化plc信息*/
            initPlcInfo();
            // Reached only if the trash-list loads did not throw. Those loads have no catch of
            // their own, so their failure jumps to the catch below and skips the pattern and shift
            // loads, while initPlcInfo catches its own errors.
            initPattern("sto");

            // The shift fetch takes no argument and reports failure only through the log.
            initBanciInfo();
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init slot info  error: " + ex, 2));
        }
    }

    /**
     * Errors and a false result are logged, not rethrown, so init continues to the pattern and
     * shift loads even without PLC data. In that case both PLC lookups return null.
     */
    private void initPlcInfo() {
        try {
            /*从数据库获取PLC配置信息*/
            ICommand command = CommandCreator.getInstance().createCommand("STOFetchPlcConfig", plcInfoMap);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!ret) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init plc info  failed is table tt_sto_plc_config exist or not empty: ", 2));
            }

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init plc info  error: " + ex, 2));
        }

    }


    private void initBanciInfo() {
        try{
            ICommand command = CommandCreator.getInstance().createCommand("STOFetchShiftID", null);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!ret) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "fetch empty shiftID: ", 2));
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "initBanciInfo  error: " + ex, 2));
        }
    }

    /**
     * The name is passed straight to the "STOPattern" command; init always passes "sto".
     */
    private void initPattern(String custom) {
        try {
            ICommand command = CommandCreator.getInstance().createCommand("STOPattern", custom);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
            if (!ret) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "initPattern sto  failed is table tt_sto_plc_config exist or not empty: ", 2));
            }
        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "init plc info  error: " + ex, 2));
        }

    }

    /**
     * Each load writes only its own list, so their order does not matter. A list keeps its
     * previous contents when its command returns false or yields no slots, because both the
     * callers and the setters skip null or empty results.
     */
    public void initTrashSlots() {
        initNoReadTrashSlot();
        initNoInfoTrashSlot();
        initNoPlanTrashSlot();
        initInterCeptTrashSlot();
        initLockOverTimeTrashSlot();
    }

    /**
     * Example: no-read slots "10","11" and no-info slot "12" give "No Read Trash slots : 10,11,No
     * Information Trash Slots:12,...". An empty list adds just its label.
     */
    public void postInitProcess() {
        String info = "No Read Trash slots : ";
        for(String trashSlot : noReadTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "No Information Trash Slots:";
        for(String trashSlot : noInfoTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "No SortPlan Trash Slots:";
        for(String trashSlot : noPlanTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "Lock OverTime Trash Slots:";
        for(String trashSlot : lockOverTimeTrashSlotList) {
            info = info + trashSlot + ",";
        }
        info = info + "Intetcept Trash Slots:";
        for(String trashSlot : interceptTrashSlotList) {
            info = info + trashSlot + ",";
        }
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), info, 3));
    }

    public SlotInfo removeSlotInfo(String key) {
        return slotInfoList.remove(key);
    }

    /**
     * The type ids sent to the "TrashSlots" command use the reason-code numbers at the bottom: 4
     * lock overtime, 1 no info, 5 intercept, 2 no plan, 6 no read. The slots are read back from
     * trashSlotInfo only when executeCmd returns true.
     */
    private void initLockOverTimeTrashSlot() {
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        //4 lockOverTimeTrashSlot
        trashSlotInfo.setTypeId(4);
        ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if (ret) {
            List<String> lockOverTimeTrashSlotList = trashSlotInfo.getTrashSlots();
            if (lockOverTimeTrashSlotList != null && lockOverTimeTrashSlotList.size() > 0) {
                setLockOverTimeTrashSlots(lockOverTimeTrashSlotList);
            }
        }
    }

    private void initNoInfoTrashSlot() {
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        //1 NoInfoTrashSlot
        trashSlotInfo.setTypeId(1);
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
        //5 intercept Trash Slots
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        trashSlotInfo.setTypeId(5);
        ICommand command = CommandCreator.getInstance().createCommand("TrashSlots", trashSlotInfo);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if (ret) {
            List<String> interceptTrashSlotList= trashSlotInfo.getTrashSlots();
            if (interceptTrashSlotList != null && interceptTrashSlotList.size() > 0) {
                seInterCeptTrashSlots(interceptTrashSlotList);
            }
        }
    }

    private void initNoPlanTrashSlot() {
        TrashSlotInfo trashSlotInfo = new TrashSlotInfo();
        //2 NoPlanTrashSlot
        trashSlotInfo.setTypeId(2);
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
        //6 NoReadTrashSlot
        trashSlotInfo.setTypeId(6);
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
     * Replaces the whole list instead of appending, so a reload that yields slots leaves no older
     * entries. Null or empty input keeps the old list as it was.
     */
    private void setLockOverTimeTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) return;
        lockOverTimeTrashSlotList.clear();
        lockOverTimeTrashSlotList.addAll(configTrashSlots);
    }

    private void setNoInfoTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) return;
        noInfoTrashSlotList.clear();
        noInfoTrashSlotList.addAll(configTrashSlots);
    }

    /**
     * Returns the live list, not a copy, so callers see later reloads and any change they make is
     * shared.
     */
    public List<String> getNoInfoTrashSlots(){
        return noInfoTrashSlotList;
    }

    private void setNoPlanTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) return;
        noPlanTrashSlotList.clear();
        noPlanTrashSlotList.addAll(configTrashSlots);
    }

    private void seInterCeptTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) return;
        interceptTrashSlotList.clear();
        interceptTrashSlotList.addAll(configTrashSlots);
    }

    /**
     * Live list, as with getNoInfoTrashSlots.
     */
    public List<String> getInterCeptSlots(){
        return interceptTrashSlotList;
    }

    /**
     * Live list, as with getNoInfoTrashSlots.
     */
    public List<String> getNoPlanTrashSlots(){
        return noPlanTrashSlotList;
    }


    private void setNoReadTrashSlots(List<String> configTrashSlots) {
        if (configTrashSlots == null || configTrashSlots.size() == 0) return;
        noReadTrashSlotList.clear();
        noReadTrashSlotList.addAll(configTrashSlots);
    }


    /*
    * 根据转槽id 获取PLC信息
    * */
    public PlcInfo getPlcInfoByPlatID(int platID ) {
        // Linear scan with inclusive bounds: with min 1 and max 64, plat ids 1 and 64 both match
        // and 65 does not. If ranges overlap, HashMap iteration order decides which PLC wins, and
        // no match returns null.
        PlcInfo plcInfo = null;
        try {
            if(plcInfoMap != null && plcInfoMap.size() > 0) {
                Iterator iterator = plcInfoMap.values().iterator();
                PlcInfo pValue;
                while(iterator.hasNext()){
                    pValue = (PlcInfo)iterator.next();
                    if (platID >= pValue.getMinPlatID() && platID <= pValue.getMaxPlatID())
                    {
                        plcInfo = pValue;
                        break;
                    }
                }
            }
        }catch (Exception EX)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByPlatID error" + EX.getMessage(), 2));
        }
        return plcInfo;
    }
    /*
    * 根据tcp连接的远端地址获取PLC信息
    * */
    public PlcInfo getPlcInfoByChannel(Channel connection ) {
        PlcInfo plcInfo = null;
        try {
            // A null channel or null remote address throws inside the try, so the result is a log
            // entry and a null return.
            SocketAddress sckAddr = connection.getRemoteAddress();
            String strAddr = sckAddr.toString();
            // Drops the port, then the leading slash: "/host:9000" becomes "/host" and then
            // "host", which must equal a key of plcInfoMap.
            if(strAddr.contains(":")) strAddr = strAddr.substring(0, strAddr.indexOf(":"));
            if (strAddr.startsWith("/")) strAddr = strAddr.substring(1);

            // An empty map returns null without logging; a non-empty map without the address logs
            // before returning null.
            if(plcInfoMap != null && plcInfoMap.size() > 0) {
                if(plcInfoMap.containsKey(strAddr))
                {
                    plcInfo = plcInfoMap.get(strAddr);
                }else
                {
                    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByChannel error not conatain addr " + strAddr, 2));
                }
            }
        }catch (Exception EX)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPlcInfoByChannel error" + EX.getMessage(), 2));
        }
        return plcInfo;
    }

    /**
     * Codes outside 1 to 6, including 0, keep the default "成功" text. Code 3 is the only reason
     * here with no trash list loaded by this class.
     */
    public String getServerReason(int serverErrorCode){
        String strRes  = "成功";
        switch (serverErrorCode){
            case TRASH_SLOT_NO_INFO:
                strRes  = "无信息 ";
                break;
            case TRASH_SLOT_NO_PLAN:
                strRes  = "无方案";
                break;
            case TRASH_SYSTEM_INTERCEPT:
                strRes  = "系统拦截件";
                break;
            case TRASH_MAX_CIRCLE:
                strRes  = "锁格超时";
                break;
            case TRASH_SLOT_INTERCEPT:
                strRes  = "本地拦截件";
                break;
            case TRASH_SLOT_NO_READ:
                strRes  = "无读件";
                break;
        }
        return strRes;
    }


    /**
     * Returns false only when droppedSlot equals one of the comma-separated entries, ignoring
     * case. For example, slots "3,5,8" with "5" gives false, and with "4" gives true. Entries are
     * not trimmed, so "3, 5" does not match "5". A null slots string throws, is logged, and the
     * result stays true.
     */
    public boolean isSlotOverTime(String droppedSlot, String slots) {
        boolean res = true;
        try {
            String[] arrSlot = slots.split(",");
            for(String strSlot : arrSlot)
            {
                if(strSlot.equalsIgnoreCase(droppedSlot))
                {
                    res = false;
                    break;
                }
            }

        }catch (Exception EX)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "isSlotOverTime error" + EX.getMessage(), 2));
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
     * Reason codes read by getServerReason. The trash-list type ids in the init methods use the
     * same numbers, apart from 3, which no list here loads.
     */
    public static final int TRASH_SLOT_NO_INFO = 1;
    public static final int TRASH_SLOT_NO_PLAN = 2;
    public static final int TRASH_SYSTEM_INTERCEPT = 3;
    public static final int TRASH_MAX_CIRCLE = 4;
    public static final int TRASH_SLOT_INTERCEPT = 5;
    public static final int TRASH_SLOT_NO_READ = 6;

}
