/*
 * Holds shared STO sorting state in one lazily created singleton. The state covers slot-to-packet
 * bindings, packet-slot entries, next-station codes per slot for departure and arrival, sort-plan
 * and intercept maps, platform counters, and a pattern string. Maps are loaded by wrapping the
 * target map, building a command through CommandCreator, and running it with SQLCommandExecutor. A
 * field is reassigned from the wrapper only when the command returns true. Getters hand out the
 * live maps, so callers share and change them directly.
 */
package com.brameto.server.controllers.sto.data;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortPlanItem;
import com.brameto.server.components.data.StoSortPlanMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class STOSlotManager {
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class SlotManagerHolder {
        private static final STOSlotManager INSTANCE = new STOSlotManager();
    }
    private final static Logger logger = Logger.getLogger(STOSlotManager.class);
    /**
     * Slot code to packet code. The bind controller stores codes here, and the pack controller
     * writes "unbind".
     */
    private HashMap<String, String> mapBindPacket = new HashMap<>();
    private HashMap<String, String> mapPacketSlot = new HashMap<>();
    private HashMap<String, String> mapSlotNextStaCodeDep = new HashMap<>();
    private HashMap<String, String> mapSlotNextStaCodeArriv = new HashMap<>();
    private ConcurrentHashMap<String, String> stoSortPlanA = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> stoSortPlanD = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> stoSortPlanDIntercept = new ConcurrentHashMap<>();
    private HashMap<String, Integer> platStatics = new HashMap<>();
    private HashMap<String, String> barcodeIntercept = new HashMap<>();
    private String stoPattern = "";

    public static STOSlotManager getInstance() {
        return STOSlotManager.SlotManagerHolder.INSTANCE;
    }
    public ConcurrentHashMap<String, String> getStoSortPlanA() {
        return stoSortPlanA;
    }
    public ConcurrentHashMap<String, String> getStoSortPlanD() {
        return stoSortPlanD;
    }
    /**
     * Public and mutable; null until InitLastPackOffTime sets it to the current epoch
     * milliseconds.
     */
    public Long LastPacketOffTime = null;
    public HashMap<String, String> getMapBindPacket() {
        return mapBindPacket;
    }

    public void setMapBindPacket(HashMap<String, String> mapBindPacket) {
        this.mapBindPacket = mapBindPacket;
    }
    public HashMap<String, String> getMapSlotNextStaCodeDep() {
        return mapSlotNextStaCodeDep;
    }
    public void setMapSlotNextStaCodeDep(HashMap<String, String> mapSlotNextStaCodeDep) {
        this.mapSlotNextStaCodeDep = mapSlotNextStaCodeDep;
    }
    public HashMap<String, String> getMapSlotNextStaCodeArriv() {
        return mapSlotNextStaCodeArriv;
    }
    public void setMapSlotNextStaCodeArriv(HashMap<String, String> mapSlotNextStaCodeArriv) {
        this.mapSlotNextStaCodeArriv = mapSlotNextStaCodeArriv;
    }
    /**
     * Loads departure codes first, then arrival codes; a failed command leaves that map's
     * reference as it was.
     */
    public void initSlotNextStaCode() {
        initStoSlotNextStaCodeDep();
        initStoSlotNextStaCodeArriv();
    }

    public void initStoSlotNextStaCodeDep()
    {
        // The shown wrapper returns the very map it was given, so the command works on this
        // field's own map, and the reassignment on success keeps the same reference.
        StoSlotNextStaMap SlotNextStaMap = new StoSlotNextStaMap(mapSlotNextStaCodeDep);
        ICommand command = CommandCreator.getInstance().createCommand("STOSlotNextStaCodeD", SlotNextStaMap);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if (ret) {
            mapSlotNextStaCodeDep = SlotNextStaMap.getSlotNextStaMap();
        }
    }

    public void initBarcodeIntercept()
    {
        ICommand command = CommandCreator.getInstance().createCommand("stoBarcodeInterceptReset", "stoBarcodeInterceptReset");
        SQLCommandExecutor.getInstance().executeCmd(command);
    }
    public void initStoSlotNextStaCodeArriv()
    {
        StoSlotNextStaMap SlotNextStaMap = new StoSlotNextStaMap(mapSlotNextStaCodeArriv);
        ICommand command = CommandCreator.getInstance().createCommand("STOSlotNextStaCodeA", SlotNextStaMap);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if (ret) {
            mapSlotNextStaCodeArriv = SlotNextStaMap.getSlotNextStaMap();
        }
    }

    private void initStoSortPlanDIntercet()
    {
        // The map is cleared before the command runs, so stale entries are gone whatever the
        // result. The field is swapped for the wrapper's map only on true.
        stoSortPlanDIntercept.clear();
        StoSortPlanMap sortPlanMap = new StoSortPlanMap(stoSortPlanDIntercept);
        ICommand command = CommandCreator.getInstance().createCommand("STOSortPlanDInterceptReset", sortPlanMap);
        Boolean ret = SQLCommandExecutor.getInstance().executeCmd(command);
        if (ret) {
            stoSortPlanDIntercept = sortPlanMap.getSortPlanMap();
        }
    }
    public void resetStoIntercept()
    {
        initStoSortPlanDIntercet();
        initBarcodeIntercept();
    }
    public void resetStoSortPlan()
    {
        // Only the intercept data is reloaded; this method does not refill the arrival, departure
        // or packet-slot maps. The intercept map is cleared here and again inside
        // initStoSortPlanDIntercet.
        stoSortPlanA.clear();
        stoSortPlanD.clear();
        stoSortPlanDIntercept.clear();
        mapPacketSlot.clear();
        initStoSortPlanDIntercet();
        initBarcodeIntercept();

    }
    /**
     * Formats the current time as "yyyy-MM-dd HH:mm:ss" and parses it back, which drops
     * milliseconds. It then subtracts one day, so 10:15:30.750 becomes 10:15:30 on the previous
     * day. That string is passed to "STOSlotBatchUpdate". The parse reads text made by the same
     * format, and a ParseException is only printed.
     */
    public void updateSlotStatus() {
        // 1.获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String strNow = df.format(new Date());// new Date()为获取当前系统时间
        try {
            Date dnow = df.parse(strNow);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dnow);
            cal.add(Calendar.DATE, -1); //日期减1
            // 2.格式化日期
            String strDtime = df.format(cal.getTime());
            ICommand command = CommandCreator.getInstance().createCommand("STOSlotBatchUpdate", strDtime);
            SQLCommandExecutor.getInstance().executeCmd(command);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public HashMap<String, String> getMapPacketSlot() {
        return mapPacketSlot;
    }
    public void setMapPacketSlot(HashMap<String, String> mapPacketSlot) {
        this.mapPacketSlot = mapPacketSlot;
    }
    /**
     * Null passes through unchanged; other strings are uppercased with the default locale.
     */
    public String getUpperCase(String strVal) {
        if (strVal == null) {
            return strVal;
        } else {
            strVal = strVal.toUpperCase();
            return strVal;
        }
    }
    public void InitLastPackOffTime() {
        LastPacketOffTime = new Date().getTime();
    }

    public HashMap<String, Integer> getPlatStatics() {
        return platStatics;
    }

    public void setPlatStatics(HashMap<String, Integer> platStatics) {
        this.platStatics = platStatics;
    }
    /**
     * Reads comma-separated "slot=pack" pairs and returns the pack of the first pair whose slot
     * matches, ignoring case. For example, "3=P1,5=P2" with slot "5" gives "P2". Pairs with
     * nothing after "=" are skipped, and null input or no match gives "none".
     */
    public String getPackCodeBySlot(String strPackList, String strDroppedSlot) {
        String strRes = "none";
        try {
            if (strPackList == null) {
                return strRes;
            }
            String[] arrPackList = strPackList.split(",");
            for (String packslot : arrPackList) {
                String[] arrPackSlot = packslot.split("=");
                if (arrPackSlot.length > 1 && arrPackSlot[0].equalsIgnoreCase(strDroppedSlot)) {
                    strRes = arrPackSlot[1];
                    break;
                }
            }

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getPackCodeBySlot -- Exception : " + ex, 2));
        }
        return strRes;
    }

    /**
     * The loop does not stop at a match, so the last plan item with this factual slot wins. The
     * result is "none" for null sortInfo or no match, and an exception is logged with the value
     * found so far returned.
     */
    public String getNextStaCodeBySlot(SortInfo sortInfo, int droppedSlot) {
        String strRes = "none";
        try {
            if (sortInfo == null) {
                return strRes;
            }
            for (int i = 0; i < sortInfo.getSortPlanList().size(); i++) {
                int sortPlanSlot = sortInfo.getSortPlanList().get(i).getFactualSlot();
                if (sortPlanSlot == droppedSlot) {
                    strRes = sortInfo.getSortPlanList().get(i).getNextStaCode();
                }
            }

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "getNestStaCodeBySlot -- Exception : " + ex, 2));
        }
        return strRes;
    }

    /**
     * Mode "departure", in any case, always allows packing. Otherwise the result is true when any
     * plan item for this slot has a positive slotPack. A null model, or a null SortInfo outside
     * departure mode, throws inside the try and yields false.
     */
    public Boolean canSlotPack(String strModel, SortInfo sortInfo, int slot) {
        Boolean res = false;
        try {
            if (strModel.equalsIgnoreCase("departure")) {
                res = true;
            } else {
                for (int i = 0; i < sortInfo.getSortPlanList().size(); i++) {
                    SortPlanItem sortPlanItem = sortInfo.getSortPlanList().get(i);
                    if (slot == sortPlanItem.getFactualSlot()) {
                        int slotCanPack = sortPlanItem.getSlotPack();
                        if (slotCanPack > 0) {
                            res = true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Handle Sto isSlotCanPack Error -- Exception : " + ex, 2));
        }
        return res;
    }

    public ConcurrentHashMap<String, String> getStoSortPlanDIntercept() {
        return stoSortPlanDIntercept;
    }

    public void setStoSortPlanDIntercept(ConcurrentHashMap<String, String> stoSortPlanDIntercept) {
        this.stoSortPlanDIntercept = stoSortPlanDIntercept;
    }

    public String getStoPattern() {
        return stoPattern;
    }

    public void setStoPattern(String stoPattern) {
        this.stoPattern = stoPattern;
    }

    public HashMap<String, String> getBarcodeIntercept() {
        return barcodeIntercept;
    }

    public void setBarcodeIntercept(HashMap<String, String> barcodeIntercept) {
        this.barcodeIntercept = barcodeIntercept;
    }
}
