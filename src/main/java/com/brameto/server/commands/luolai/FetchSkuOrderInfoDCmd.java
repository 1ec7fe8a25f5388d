/*
 * Picks one open order line for the barcode carried by a SortInfo and attaches it to that
 * SortInfo. run first searches lines recorded in the last 12 hours in id order. If none qualifies,
 * it searches the same barcode ordered by moveOnQty, then by packetOnSkuQty. Each pass skips lines
 * whose counted quantity has reached skuQty, and lines whose lpn-barcode key was handed out
 * moments before, using a separate OrderManager timestamp map per pass. The first surviving line
 * is stamped in that map and passed to selectLpn, and run returns true only when some pass found
 * such a line.
 */
package com.brameto.server.commands.luolai;

import com.brameto.common.command.ICommand;
import com.brameto.common.database.DbOperator;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.OrderManager;
import com.brameto.server.components.SorterProtocolCreator;
import com.brameto.server.components.data.LpnInfo;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SortInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class FetchSkuOrderInfoDCmd implements ICommand {
    private static final Logger logger = Logger.getLogger(FetchSkuOrderInfoDCmd.class);
    /**
     * The sort request being served: its barcode drives every query, and selectLpn writes the
     * chosen order back into it.
     */
    private final SortInfo sortInfo;

    /**
     * Look-back window of 12 hours in milliseconds, which is 43,200,000 and fits easily in an int.
     */
    private static final int EXPIRE_TIME = 12* 60* 60* 1000;

    public FetchSkuOrderInfoDCmd(SortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }

    @Override
    public String getName() {
        return "FetchSkuOrderInfoD";
    }

    @Override
    public Boolean run(Object params) {
        Boolean ret = false;

        // Anything other than a DbOperator yields false without touching the database.
        if (!(params instanceof DbOperator)) {
            return ret;
        }

        DbOperator dbOperator = (DbOperator) params;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//注意月份是MM
        Date dnow=new Date();
        // Shifts the current time back by EXPIRE_TIME, so a run at 20:00:00 gives a cut-off of
        // 08:00:00 the same day.
        dnow.setTime(dnow.getTime()- EXPIRE_TIME);
        String strEndTime =df.format(dnow);
        // Round-tripping through the formatted string drops the milliseconds, so the cut-off is a
        // whole second.
        Timestamp endTime =Timestamp.valueOf(strEndTime);

        // Only lines with skuStatus 0 and bigSize 0 recorded after the cut-off are read, lowest id
        // first, so the earliest eligible line wins this pass.
        String sql = "select * from tt_orders  where skuBarcode=? and skuStatus=0 and bigSize=0 and recordDate>? ORDER BY id asc";
        try {

            String skuBarcode =  sortInfo.getBarcode();

            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,skuBarcode);
            // Parameter 1 is the scanned barcode and parameter 2 the cut-off that recordDate must
            // exceed.
            dbOperator.setTimestamp(2,endTime);
            ResultSet rs = dbOperator.executeQuery();
            List<OrderInfo> orderLists = new LinkedList<>();
            long selectID =0 ;
            // One timestamp is taken for the whole pass; it is used both to age existing map
            // entries and to stamp the new one.
            Timestamp ts= SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            String strK ="";

            // Holds the lpn-barcode of the last row read, for the log message when every pass
            // fails; it stays empty if the query returns no rows.
            String curLpnSku = "";
            while (rs.next()) {
                OrderInfo orderInfo = new OrderInfo();

                String skuID = rs.getString("skuID");
                // A SQL NULL or the literal text null in any letter case becomes an empty string,
                // so later setters and the map key never see null.
                if( skuID==null || skuID.equalsIgnoreCase("NULL") || skuID.equalsIgnoreCase("null") || skuID.equalsIgnoreCase(null) ){
                    skuID ="";
                }
                orderInfo.setSkuID(skuID);

                int skuQty = rs.getInt("skuQty");
                orderInfo.setSkuQty(skuQty);

                String lpn = rs.getString("lpn");
                if( lpn==null || lpn.equalsIgnoreCase("NULL") || lpn.equalsIgnoreCase("null") || lpn.equalsIgnoreCase(null) ){
                    lpn ="";
                }
                orderInfo.setLpn(lpn);
                //indicate curent lpn-sku
                curLpnSku =  lpn +"-"+ skuBarcode;
                int scanQty= rs.getInt("scanQty");
                // The line is fully scanned, for example scanQty 5 of skuQty 5, so it cannot take
                // more items and the next row is tried.
                if( scanQty>= skuQty){


                    strK ="";
                    continue;
                }

                String lockMode = rs.getString("lockMode");
                // Only a SQL NULL defaults to N here; an empty string is kept as it is.
                if( lockMode==null ){
                    lockMode ="N";
                }
                orderInfo.setLockMode(lockMode);

                long orderID = rs.getLong("id");
                orderInfo.setOrderID(orderID);

                String waveID = rs.getString("waveID");
                if( waveID==null || waveID.equalsIgnoreCase("NULL") || waveID.equalsIgnoreCase("null") || waveID.equalsIgnoreCase(null) ){
                    waveID ="";
                }
                orderInfo.setWaveID(waveID);

                String taskID = rs.getString("taskID");
                if( taskID==null || taskID.equalsIgnoreCase("NULL") || taskID.equalsIgnoreCase("null") || taskID.equalsIgnoreCase(null) ){
                    taskID ="";
                }
                orderInfo.setTaskID(taskID);

                double dWeight = (double) rs.getDouble("lpnWeight");
                orderInfo.setLpnWeight(dWeight);

                int lpnQty = rs.getInt("lpnQty");
                orderInfo.setLpnQty(lpnQty);

                orderInfo.setSkuBarcode(skuBarcode);

                // The throttle works on lpn and barcode together, so two rows with the same lpn
                // and barcode share one map entry.
                String key= lpn+"-"+skuBarcode;
                strK =key;

                if(  OrderManager.getInstance().getSkuLpnScanMap().containsKey(key)){
                    LpnInfo lpnInfo = (LpnInfo) OrderManager.getInstance().getSkuLpnScanMap().get(key);
                    Timestamp skuScaned = lpnInfo.getScanTime();
                    long lSkuTime= skuScaned.getTime();
                    long lCurTime = ts.getTime();
                    long second=(lCurTime-lSkuTime)/1000;
                    // Whole seconds since this key was last handed out: 3,999 ms gives 3 and the
                    // row is skipped, while 4,000 ms gives 4 and the old entry is dropped so the
                    // row can be chosen again.
                    if( second<=3){

                        LogUtil.LogInfo(logger,second+"<3 s continue key "+key);
                        continue;
                    }else{

                        LogUtil.LogInfo(logger,second+">3 s remove key "+key);
                        // The expired entry is removed here and replaced below with the current
                        // pass time.
                        OrderManager.getInstance().getSkuLpnScanMap().remove(key);
                    }
                }

                // The first row that passes every check is taken and the loop stops, so orderLists
                // holds at most one entry.
                orderLists.add(orderInfo);
                LpnInfo lpnInfo = new LpnInfo();
                lpnInfo.setScanTime(ts);
                // Stamping the key now makes a following call for the same barcode within 3
                // seconds move on to the next lpn.
                OrderManager.getInstance().getSkuLpnScanMap().put(key,lpnInfo);
                break;
            }

            // An order found inside the time window ends the command; the fallback passes run only
            // when every row was skipped or there were no rows.
            if( orderLists.size() >0 ){
                selectLpn(orderLists);
                ret = true;
                return ret;

            }else{

                // The fallback order is fixed: the moveOnQty pass first, then the packetOnSkuQty
                // pass only if that also finds nothing.
                boolean retTmp=getOrderInfoByMoveOn(dbOperator);
                if( !retTmp){

                    // Logs the lpn-barcode of the last row from the first query before the pack-on
                    // pass is tried.
                    LogUtil.LogInfo(logger,"getOrderInfoByMoveOn size()==0 "+curLpnSku);
                    retTmp=getOrderInfoByPacketOn(dbOperator);
                    if( !retTmp){


                        // Both fallbacks found nothing, so control falls through and run returns
                        // false.
                        LogUtil.LogInfo(logger,"at last PacketOn size()==0 "+curLpnSku);


                    }else{
                        // 打包放货成功
                        ret = true;
                        return ret;
                    }
                }else{
                    // 移货放货成功
                    ret = true;
                    return ret;
                }
            }
        }catch(Exception ex) {


            // Any exception from preparing, querying or reading rows is logged through the
            // LoggerExecutor and turns the result into false.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort info : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }



    /**
     * Second pass: reads every open line for the barcode with no time window, smallest moveOnQty
     * first, so the line with the least moved quantity is offered first. It applies the same skip
     * rules as run, but compares moveOnQty with skuQty and throttles keys for 8 seconds in
     * OrderManager's move-on map. It returns true after selectLpn when a line is found, and false
     * when none qualifies or an exception occurs.
     */
    private boolean getOrderInfoByMoveOn(DbOperator dbOperator) {
        boolean ret = false;

        String sql = "select * from tt_orders  where skuBarcode=? and skuStatus=0 and bigSize=0  ORDER BY moveOnQty asc";
        try {
            // The same DbOperator already ran the first query in run, so its parameters are
            // cleared before this statement is prepared.
            dbOperator.clearParameters();
            String skuBarcode =  sortInfo.getBarcode();

            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,skuBarcode);
            ResultSet rs = dbOperator.executeQuery();
            List<OrderInfo> orderLists = new LinkedList<>();
            long selectID =0 ;
            Timestamp ts= SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            String strK ="";
            while (rs.next()) {
                OrderInfo orderInfo = new OrderInfo();

                String skuID = rs.getString("skuID");
                if( skuID==null || skuID.equalsIgnoreCase("NULL") || skuID.equalsIgnoreCase("null") || skuID.equalsIgnoreCase(null) ){
                    skuID ="";
                }
                orderInfo.setSkuID(skuID);

                int skuQty = rs.getInt("skuQty");
                orderInfo.setSkuQty(skuQty);

                int moveOnQty= rs.getInt("moveOnQty");
                // Skips lines whose moved quantity already covers skuQty, for example moveOnQty 3
                // of skuQty 3.
                if( moveOnQty>= skuQty){


                    strK ="";
                    continue;
                }


                long orderID = rs.getLong("id");
                orderInfo.setOrderID(orderID);

                double dWeight = (double) rs.getDouble("lpnWeight");
                orderInfo.setLpnWeight(dWeight);

                String waveID = rs.getString("waveID");
                if( waveID==null || waveID.equalsIgnoreCase("NULL") || waveID.equalsIgnoreCase("null") || waveID.equalsIgnoreCase(null) ){
                    waveID ="";
                }
                orderInfo.setWaveID(waveID);

                String taskID = rs.getString("taskID");
                if( taskID==null || taskID.equalsIgnoreCase("NULL") || taskID.equalsIgnoreCase("null") || taskID.equalsIgnoreCase(null) ){
                    taskID ="";
                }
                orderInfo.setTaskID(taskID);

                String lpn = rs.getString("lpn");
                if( lpn==null || lpn.equalsIgnoreCase("NULL") || lpn.equalsIgnoreCase("null") || lpn.equalsIgnoreCase(null) ){
                    lpn ="";
                }
                orderInfo.setLpn(lpn);

                int lpnQty = rs.getInt("lpnQty");
                orderInfo.setLpnQty(lpnQty);

                orderInfo.setSkuBarcode(skuBarcode);

                String lockMode = rs.getString("lockMode");
                if( lockMode==null ){
                    lockMode ="N";
                }
                orderInfo.setLockMode(lockMode);

                String key= lpn+"-"+skuBarcode;
                strK = key;
                if(  OrderManager.getInstance().getSkuLpnMoveOnMap().containsKey(key)){
                    LpnInfo lpnInfo = (LpnInfo) OrderManager.getInstance().getSkuLpnMoveOnMap().get(key);
                    Timestamp skuScaned = lpnInfo.getScanTime();
                    long lSkuTime= skuScaned.getTime();
                    long lCurTime = ts.getTime();
                    long second=(lCurTime-lSkuTime)/1000;
                    // Eight-second window: 8,999 ms since the last hand-out gives 8 and skips the
                    // row, while 9,000 ms gives 9 and frees the key.
                    if( second<=8){

                        LogUtil.LogInfo(logger,second+"<8 s continue key "+key);
                        continue;
                    }else{
                        LogUtil.LogInfo(logger,second+">8 s remove key "+key);
                        OrderManager.getInstance().getSkuLpnMoveOnMap().remove(key);
                    }
                }

                orderLists.add(orderInfo);
                LpnInfo lpnInfo = new LpnInfo();
                lpnInfo.setScanTime(ts);
                OrderManager.getInstance().getSkuLpnMoveOnMap().put(key,lpnInfo);
                // Stops at the first eligible row, so at most one order is passed on.
                break;
            }

            if( orderLists.size() >0 ){
                selectLpn(orderLists);
                ret = true;
                return ret;

            }else{
                LogUtil.LogInfo(logger,"pack on orderLists.size()==0 "+strK);
            }

        }catch(Exception ex) {


            // Errors are logged and returned as false, which lets run go on to the packetOnSkuQty
            // pass.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort info : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }



    /**
     * Third and last pass: like getOrderInfoByMoveOn, but it orders by packetOnSkuQty, skips lines
     * where that count reaches skuQty, and throttles keys for 8 seconds in OrderManager's pack-on
     * map. A true result ends run with success; a false result leaves run returning false.
     */
    private boolean getOrderInfoByPacketOn(DbOperator dbOperator) {
        boolean ret = false;

        String sql = "select * from tt_orders  where skuBarcode=? and skuStatus=0 and bigSize=0  ORDER BY packetOnSkuQty asc";
        try {
            dbOperator.clearParameters();
            String skuBarcode =  sortInfo.getBarcode();

            dbOperator.prepareStatement(sql);
            dbOperator.setString(1,skuBarcode);
            ResultSet rs = dbOperator.executeQuery();
            List<OrderInfo> orderLists = new LinkedList<>();
            long selectID =0 ;
            Timestamp ts= SorterProtocolCreator.getInstance().createCurrentTimeStamp();
            String strK ="";
            while (rs.next()) {
                OrderInfo orderInfo = new OrderInfo();

                String skuID = rs.getString("skuID");
                if( skuID==null || skuID.equalsIgnoreCase("NULL") || skuID.equalsIgnoreCase("null") || skuID.equalsIgnoreCase(null) ){
                    skuID ="";
                }
                orderInfo.setSkuID(skuID);

                int skuQty = rs.getInt("skuQty");
                orderInfo.setSkuQty(skuQty);

                int packOnQty= rs.getInt("packetOnSkuQty");
                // Fully packed lines, for example packetOnSkuQty 2 of skuQty 2, are passed over.
                if( packOnQty>= skuQty){


                    strK ="";
                    continue;
                }


                long orderID = rs.getLong("id");
                orderInfo.setOrderID(orderID);

                String waveID = rs.getString("waveID");
                if( waveID==null || waveID.equalsIgnoreCase("NULL") || waveID.equalsIgnoreCase("null") || waveID.equalsIgnoreCase(null) ){
                    waveID ="";
                }
                orderInfo.setWaveID(waveID);

                String taskID = rs.getString("taskID");
                if( taskID==null || taskID.equalsIgnoreCase("NULL") || taskID.equalsIgnoreCase("null") || taskID.equalsIgnoreCase(null) ){
                    taskID ="";
                }
                orderInfo.setTaskID(taskID);

                String lpn = rs.getString("lpn");
                if( lpn==null || lpn.equalsIgnoreCase("NULL") || lpn.equalsIgnoreCase("null") || lpn.equalsIgnoreCase(null) ){
                    lpn ="";
                }
                orderInfo.setLpn(lpn);



                double dWeight = (double) rs.getDouble("lpnWeight");
                orderInfo.setLpnWeight(dWeight);

                int lpnQty = rs.getInt("lpnQty");
                orderInfo.setLpnQty(lpnQty);

                orderInfo.setSkuBarcode(skuBarcode);

                String lockMode = rs.getString("lockMode");
                if( lockMode==null ){
                    lockMode ="N";
                }
                orderInfo.setLockMode(lockMode);

                String key= lpn+"-"+skuBarcode;
                strK = key;
                if(  OrderManager.getInstance().getPackOnSkuLpnMap().containsKey(key)){
                    LpnInfo lpnInfo = (LpnInfo) OrderManager.getInstance().getPackOnSkuLpnMap().get(key);
                    Timestamp skuScaned = lpnInfo.getScanTime();
                    long lSkuTime= skuScaned.getTime();
                    long lCurTime = ts.getTime();
                    long second=(lCurTime-lSkuTime)/1000;
                    if( second<=8){

                        LogUtil.LogInfo(logger,second+"<8 s continue key "+key);
                        continue;
                    }else{

                        LogUtil.LogInfo(logger,second+">8 s remove key "+key);
                        OrderManager.getInstance().getPackOnSkuLpnMap().remove(key);
                    }
                }

                orderLists.add(orderInfo);
                LpnInfo lpnInfo = new LpnInfo();
                lpnInfo.setScanTime(ts);
                // Stamps the key so a repeat within 8 seconds skips this lpn.
                OrderManager.getInstance().getPackOnSkuLpnMap().put(key,lpnInfo);
                break;
            }

            if( orderLists.size() >0 ){
                selectLpn(orderLists);
                ret = true;
                return ret;

            }else{
                LogUtil.LogInfo(logger,"pack on orderLists.size()==0 "+strK);
            }

        }catch(Exception ex) {


            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when query sort info : " + ex.getMessage(), 2));
            ret = false;
        }
        return ret;
    }

    /**
     * Stores on sortInfo the list entry with the highest getPriority value; ties keep the earlier
     * entry because only a strictly greater priority replaces it. A null list leaves sortInfo
     * unchanged, and an empty list throws inside get(0), which is caught and logged. Callers in
     * this class pass a single entry, so that entry is the one stored.
     */
    private void selectLpn(List<OrderInfo> orderLists) {
        try {
            if( orderLists ==null){
                return;
            }

            OrderInfo selectedOrder= orderLists.get(0);

            for(int i=0;i<orderLists.size();i++){

                OrderInfo orderInfo= (OrderInfo) orderLists.get(i);

                if( orderInfo.getPriority()>selectedOrder.getPriority()){
                    selectedOrder =orderInfo;
                }
            }

            sortInfo.setOrderInfo(selectedOrder);
        }catch (Exception ex) {

            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "Catch exception when selectLpn : " +  ex.getMessage(), 2));
        }
    }
}
