/*
 * Keeps an in-memory table of sort orders keyed by car id, creates new orders with a unique
 * sorting id, and hands barcodes out round-robin to connected workstation channels as JSON task
 * messages. The table is a ConcurrentHashMap, and the round-robin position is a static counter
 * shared by all taskAssign calls. taskAssign reads the station id base from LuolaiCommonParams and
 * connections from PlatInstanceManager, then builds the message with createTaskContent and sends
 * it through JsonChannelManager. getWaybillPriority maps a waybill type name to a fixed priority
 * number.
 */
package com.brameto.server.components;

import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 分拣管理器
 *
 */
public class SortInfoManager {

    /**
     * 单例模式实现
     *
     */
    private static class SortManagerHolder {
        private final static SortInfoManager INSTANCE = new SortInfoManager();
    }

    protected final static Logger logger = Logger.getLogger(SortInfoManager.class);

    /**
     * Position in the connected-channel list that the next taskAssign call sends to. It is reset
     * to 0 when no channel is connected and wraps to 0 when it runs past the end of the list.
     */
    private static int curAssignTask=0;
    /**
     * 获取单例
     * 
     * @return SortInfoManager 单例对象
     */
    public static SortInfoManager getInstance() {
        return SortManagerHolder.INSTANCE;
    }

    private final ConcurrentHashMap<String, SortInfo> sortInfoList = new ConcurrentHashMap<String, SortInfo>();

    public final HashMap<String, Integer> mapNoInfoBarcodes = new HashMap<String, Integer>();

    private SortInfoManager() {
    }

    /**
     * 保存商品单信息到商品单队列中.
     *
     * @param   sortInfo 商品单实例
     */
    public void addSortInfo(SortInfo sortInfo) {
        if (sortInfo != null) {
            // Keyed by getCarId, so a second order with the same car id replaces the first; a null
            // car id makes ConcurrentHashMap throw NullPointerException.
            sortInfoList.put(sortInfo.getCarId(), sortInfo);
        }
    }

    /**
     * 清除商品单队列
     */
    public void clearSortInfoList() {
        sortInfoList.clear();
    }

    /**
     * 验证key值是否存在.
     *
     * @param   key 信息key
     *
     * @return  boolean true:存在 false: 不存在
     */
    public boolean containsSortInfo(String key) {
        return sortInfoList.containsKey(key);
    }

    /**
     * 创建一个新的商品单信息
     *
     * @return SortInfo 商品单信息
     */
    public SortInfo createSortInfo() {
        SortInfo sortInfo = new SortInfo();
        // The sorting id is set at creation, but the order is not stored here. Callers must pass
        // it to addSortInfo, which keys it by car id, not by this id.
        sortInfo.setSortingId(createSortingId());

        return sortInfo;
    }

    /**
     * 根据key值获取商品单信息.
     *
     * @param   key 商品单信息key
     *
     * @return  SortInfo 商品单信息
     */
    public SortInfo getSortInfo(String key) {
        // Looks the key up as given, as addSortInfo stores it. A null key throws
        // NullPointerException.
        return sortInfoList.get(key);
    }

    /**
     * 获取商品单队列大小.
     *
     * @return  integer 商品单队列大小
     */
    public int getSortInfoCount() {
        return sortInfoList.size();
    }

    /**
     * 获取所有商品单信息.
     *
     * @return  Array 商品单信息数组
     */
    public SortInfo[] getSortInfoList() {
        // Copies the values present at this moment into a new array. Later adds and removes do not
        // change it, and its order follows the map, not insertion.
        return sortInfoList.values().toArray(new SortInfo[0]);
    }
    
    /**
     * 进行一些初始化后的操作…
     */
    public void postInitProcess() {
    }

    /**
     * 从商品单列表中移除商品单信息
     *
     * @param   key 商品单key值
     *
     * @return  SortInfo 删除的商品单信息
     */
    public SortInfo removeSortInfo(String key) {
        return sortInfoList.remove(key);
    }

    /**
     * 生成一条分拣号.
     *
     * @return  String 分拣号
     */
    private String createSortingId() {
        // The result is the 36-character UUID text, a hyphen, then the current time in
        // milliseconds as digits. Uniqueness rests on the random UUID; the suffix only records
        // when the id was made.
        UUID    uuid = UUID.randomUUID();
        long    now = System.currentTimeMillis();
        String  timeInfo = String.valueOf(now);
        String  uuidStr = uuid.toString() + "-" + timeInfo;

        return uuidStr;
    }

    /**
     * 将单号轮流分配给已连接的工作台
     *
     * @param strBarCode 单号
     */
    public void taskAssign(String strBarCode) {
        try {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "task assin barcode=" + strBarCode, 1));
            System.out.println("task assin barcode=" + strBarCode);
            List<Channel> channels = new ArrayList<Channel>();
            int provideNumber = LuolaiCommonParams.getInstance().getProvideNumber();
            // Checks four station ids, provideNumber+1 through provideNumber+4. With provideNumber
            // 10 these are "11" to "14", and only connected ones are collected, in id order.
            for(int curPlat=provideNumber+1;curPlat<provideNumber+5;curPlat++) {
                // 获得工作台通道
                PlatInstance plat = PlatInstanceManager.getInstance().getPlatById(String.valueOf(curPlat));
                if (plat != null && plat.getPlatClient()!=null && plat.getPlatClient().isConnected()) {
                    channels.add(plat.getPlatClient());
                }
            }
            int nChannelCount = channels.size();
            // 没有已连接的工作台，不发报文
            if (nChannelCount == 0) {
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "video channel count 0", 2));
                curAssignTask = 0;
                return;
            }

            // The channel list is rebuilt on every call and can shrink. Example: with the index at
            // 3 and three channels connected, it wraps to 0, so this barcode goes to the first
            // channel.
            if (curAssignTask >= nChannelCount) {
                curAssignTask = 0;
            }
            // Waits one second before each send and blocks the calling thread. An interrupt lands
            // in the catch below, and nothing is sent.
            Thread.sleep(1000);
            sendTask(strBarCode, channels.get(curAssignTask));
            // Advanced only after sendTask returns, so a send that throws leaves the same position
            // for the next barcode.
            curAssignTask++;

        } catch (Exception EX) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "taskAssign error" + EX.getMessage(), 2));
        }
    }

    /**
     * 下发任务
     * 
     * @param strBarCode 单号
     * @param channel 工作台通道
     */
    private void sendTask(String strBarCode, Channel channel) {

        byte[] content = createTaskContent(strBarCode);
        LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "send task " + channel.getLocalAddress(), 1));
        JsonChannelManager.getInstance().commitResponse(channel, content, false);
    }
 
    /**
     * 生成任务报文
     *
     * @param strBarCode 单号
     * @return 报文内容
     */
    public byte[] createTaskContent(String strBarCode) {

        JSONObject responObj = new JSONObject();
        // platId is "1" whichever channel receives the message. getBytes uses the platform default
        // charset.
        responObj.put("ServiceName", "VideoCoding");
        responObj.put("barcode", strBarCode);
        responObj.put("platId", "1");

        return responObj.toString().getBytes();
    }


    /**
     * @param strWaybillType 运单类型
     * @return 运单优先级
     */
    public int getWaybillPriority(String strWaybillType) {
        int res = 0;
        // A null or empty type gives 0, below every listed priority. Other types match
        // case-sensitively in the switch, so "Interceptor" gives 100 while "interceptor" falls to
        // the default 30.
        if (strWaybillType == null||strWaybillType.equalsIgnoreCase("")) {
            return res;
        }

        switch (strWaybillType) {
            case "Interceptor":
                res = 100;
                break;
            case "Rookie":
                res = 90;
                break;
            case "PDD":
                res = 90;
                break;
            case "bigcustome":
                res = 80;
                break;
            case "ebigcustome":
                res = 80;
                break;
            case "callcenter":
                res = 80;
                break;
            case "taobaoonline":
                res = 30;
                break;
            case "taobaooffline":
                res = 30;
                break;
            default:
                res = 30;
                break;
        }
        return res;
    }
}
