/*
 * A single background thread that, on each pass, checks the registration end date, drops
 * keep-alive channels that have gone quiet and pushes a JSON map of PLC link states to clients. It
 * then sleeps five seconds and runs two throttled jobs: uploading each plat's sort count and
 * advancing its batch, and purging old table rows and log files that are a month old. Both jobs
 * are gated by timestamps held in SorterParameter. clientLinkStatusArray is shared state: outside
 * code can add and remove entries, and the status step fills in any missing PLCs. Each step
 * catches its own exceptions, so only an interrupt ends the loop.
 */
package com.brameto.server.components.task;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LogUtil;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.ServerParam;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.MachineInfo;
import com.brameto.server.components.data.RegCodeInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.yunda.YundaCommonParams;
import com.brameto.server.framedecoder.decoders.MachineStatusDecoder;
import com.brameto.server.netclient.DefaultClientManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SorterStatusTask extends Thread  {
    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance first
     * touches this class.
     */
    private static class SorterStatusTaskHolder{
        private static final SorterStatusTask INSTANCE = new SorterStatusTask();
    }

    private static final Logger logger = Logger.getLogger(SorterStatusTask.class);
    private static final int REQUEST_INTERVAL = 5000;

    /**
     * Used only by the message builder, which increments it before each message, so the first
     * message sent carries 2.
     */
    private int stMessageID = 1;

    public static SorterStatusTask getInstance(){
        return SorterStatusTaskHolder.INSTANCE;
    }
    
    /**
     * Reused envelope: each status pass overwrites the same two keys and sends the whole object.
     */
    private final JSONObject clientLinkStatus = new JSONObject();
    /**
     * Maps a PLC address to its status object. The status step updates stored objects in place, so
     * entries placed here by addClientLinkStatusArrary are sent out along with the configured
     * ones.
     */
    private final JSONObject clientLinkStatusArray = new JSONObject();
    
    public SorterStatusTask(){
        setName("Sorter-Status-Task");
    }
    
    /**
     * Returns the map itself, as org.json's put does, and not the previous value.
     */
    public JSONObject addClientLinkStatusArrary(String address, JSONObject jsonObject) {
    	return clientLinkStatusArray.put(address, jsonObject);
    } 
    
    public void removeClientAddress(String address) {
    	clientLinkStatusArray.remove(address);
    } 
    
    public JSONObject getClientLinkStatusArray(){
    	return clientLinkStatusArray;
    }
    
	SortInfo sortInfo = new SortInfo();

    @Override
    public void run() {
        // The order within a pass is fixed. Validity and link state are refreshed before the
        // status push, and the two slower jobs run only after the five-second sleep.
        while (!Thread.currentThread().isInterrupted()) {
            try {
            	checkValid();
            	// 检测并处理超时连接
                handlerOverLink();
                // 将状态发送到客户端
                handlerStatusToClient();
                Thread.sleep(REQUEST_INTERVAL);

                // 上传每个分拣口的分拣量
                handlerSortDataUpload();
                // 删除多天以前的数据
                handlerDeleteData();
            }catch (Exception ex) {
                // The only checked exception expected here comes from the sleep, because every
                // handler catches its own. Restoring the interrupt flag makes the while condition
                // fail and ends the thread.
                if (ex instanceof InterruptedException){
                    Thread.currentThread().interrupt();
                }
                LoggerExecutor.getInstance().
                    execute(new LogTask(new Log4jLogger(logger), "Catch an exception ["+ ex.getMessage() +"]", 2));
            }
        }
    }

    private void handlerSortDataUpload(){
        try{
            // Runs at most once per 600000 ms (ten minutes). For example, if the last upload was
            // 605 s ago, the span is 605000 and the upload runs; at 300 s it is skipped.
            long spanTime = System.currentTimeMillis() - SorterParameter.getInstance().getLastUploadSortTotalTime();
            if (spanTime > 600000) {
                // The timestamp is stored before uploading, so a failed upload is not retried
                // until the next ten-minute window.
                SorterParameter.getInstance().setLastUploadSortTotalTime(System.currentTimeMillis());
                // 上传每个分拣口的分拣量
                uploadEveryPlatSort();
            }
        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.handlerSortDataUpload]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }

    private void uploadEveryPlatSort() {
        try {
            for (PlatInstance plat: PlatInstanceManager.getInstance().plats.values()) {
                //记录此刻批次
                int platBatchNumber = plat.getBatchNumber();

                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                uploadYundaSortTotal(plat);
                //仅在00:00-00:20之间且批次大于3时重置批次
                if((hour==0) && (plat.getBatchNumber()>3) && (minute <20) ){
                    plat.setTotalSort(0);
                    plat.setBatchNumber(1);
                }else{
                    platBatchNumber++;
                    plat.setTotalSort(0);
                    plat.setBatchNumber(platBatchNumber);
                }
                // Short pause between plats. An exception thrown outside the upload call ends this
                // loop, and the remaining plats are skipped until the next window.
                Thread.sleep(30L);
            }
        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.uploadEveryPlatSort]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }

    private void uploadYundaSortTotal(PlatInstance plat) {
        try {
            int batchNum = plat.getBatchNumber();
            plat.getTotalSort();

            String strBatchNum = PlatInstanceManager.getInstance().getBatchNumber(batchNum);
            StringBuilder sb = new StringBuilder();
            // Wraps after 65535. If the counter is at 65535, the next increment reaches 65536 and
            // is reset to 1 before use, so ids stay between 1 and 65535.
            stMessageID++;
            if(stMessageID > 65535){
                stMessageID = 1;
            }
            // The built message reads
            // "SC-<id>-<plc>:<plc>,<platId>,<batch>,<total>,<yyyyMMddHHmmss>". The batch is the
            // string form that PlatInstanceManager gives for the numeric batch.
            sb.append("SC-" + String.valueOf(stMessageID) + "-" + plat.getPlcNumber() + ":");
            sb.append(plat.getPlcNumber() + ",");
            sb.append(plat.getPlatId() + ",");
            sb.append(strBatchNum + ",");
            sb.append(String.valueOf(plat.getTotalSort()) + ",");
            long time = System.currentTimeMillis();
            sb.append(new SimpleDateFormat("yyyyMMddHHmmss").format(time));

            String staticMsg = sb.toString();
            LoggerExecutor.getInstance()
                .execute(new LogTask(new Log4jLogger(logger), "[send static info]="+ staticMsg, 1));
            // getBytes with no argument encodes with the platform default charset.
            DefaultClientManager.getInstance().sendUploadMsgToDefaultClient(staticMsg.getBytes());
        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.uploadYundaSortTotal]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }

    private void handlerDeleteData(){
        try{
            long spanTime = System.currentTimeMillis() - SorterParameter.getInstance().getLastRcvSTTime();
            // Gated on the SorterParameter last-received time instead of a stored cleanup time.
            // The purge therefore runs on every pass while that time is more than 500000 ms old.
            if (spanTime > 500000) {
                // 删除多天以前的数据
                deleteDataBeforeDays();
                //删除以前的日志
                timeout("logs/");//删除目录下（含子目录）一个月之前的文件
            }
        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.handlerDeleteData]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }
    
    /** 
     * 删除一个月之前的日志
     *  
     */
    private static void timeout(String dirPath) {

        Calendar c = Calendar.getInstance();  
        //一个月前
        c.setTime(new Date());
        // Calendar.add clamps the day of month. Calling it on the 31st of a month that follows a
        // 30-day month lands on the 30th.
        c.add(Calendar.MONTH, -1);  
        Date m = c.getTime();  
        // 创建include的过滤器的条件  
        IOFileFilter timeFileFilter = FileFilterUtils.ageFileFilter(m,  
                true);  
        // FILE keeps directories out of the results. TrueFileFilter as the directory filter makes
        // iterateFiles descend into every subdirectory, so old files are removed at any depth
        // while the directories themselves remain.
        IOFileFilter fileFiles = new AndFileFilter(FileFileFilter.FILE,// include  
                timeFileFilter);// include and
       
        //创建需要扫描的目录  
        File directory = new File(dirPath);  
        Iterator<File> itFile = FileUtils.iterateFiles(directory, fileFiles,  
                TrueFileFilter.INSTANCE);
        //删除符合条件的文件  
        while (itFile.hasNext()) {  
            delete(itFile.next());
        }  
  
    }  
  
    /**
     * Never throws on failure. File.delete only returns false, and the result is logged either
     * way.
     */
    public static void delete(File file) {  
        boolean result = file.delete();
        if(result){
        	LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "delete logs success [" + file.getAbsolutePath() + "]", 3));
        }else{
        	LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "delete logs filed [" + file.getAbsolutePath() + "]", 3));
        }
    } 

    
    //删除多天以前的数据
    private void deleteDataBeforeDays(){
        try{
        	// Tables are purged one after another, and each step's duration is measured from the
        	// end of the previous step. An exception in any step skips the remaining tables and
        	// the total-time log.
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.deleteDataBeforeDays]] start", 3));
            long time = System.currentTimeMillis();
        	deleteSortData("tt_yunda_packet_off", SorterParameter.getInstance().getBeforeDays());
        	long packetOffTime = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_packet_off] spend time: "+ (packetOffTime - time) + "ms", 3));

        	deleteSortData("tt_yunda_packet_on", SorterParameter.getInstance().getBeforeDays());
        	long packetOn = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_packet_on] spend time: "+ (packetOn - packetOffTime) + "ms", 3));

        	// This table and the weekly one below use fixed retention strings ("1" and "7"). All
        	// the others use the configured getBeforeDays value.
        	deleteSortData("tt_yunda_packet_on_day", "1");
        	long packetOnDay = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_packet_on_day] spend time: "+ (packetOnDay - packetOn) + "ms", 3));

        	deleteSortData("tt_yunda_slot_pack", SorterParameter.getInstance().getBeforeDays());
        	long slotPack = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_slot_pack] spend time: "+ (slotPack - packetOnDay) + "ms", 3));

        	deleteSortData("tt_yunda_scanned_info", SorterParameter.getInstance().getBeforeDays());
        	long scanInfo = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_scanned_info] spend time: "+ (scanInfo - slotPack) + "ms", 3));

        	deleteSortData("tt_yunda_video_result", SorterParameter.getInstance().getBeforeDays());
        	long cptime = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_video_result] spend time: "+ (cptime - scanInfo) + "ms", 3));

        	deleteSortData("tt_yunda_machine_status", SorterParameter.getInstance().getBeforeDays());
        	long machintStatus = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_machine_status] spend time: "+ (machintStatus - cptime) + "ms", 3));

        	deleteSortData("tt_efficiency_minute", SorterParameter.getInstance().getBeforeDays());
        	long efficiency = System.currentTimeMillis();
        	LoggerExecutor.getInstance().
            	execute(new LogTask(new Log4jLogger(logger), "[tt_efficiency_minute] spend time: "+ (efficiency - machintStatus ) + "ms", 3));

        	deleteSortData("tt_yunda_packet_off_week", "7");
       	 	long packetOffWeek = System.currentTimeMillis();
       	 	LoggerExecutor.getInstance().
           		execute(new LogTask(new Log4jLogger(logger), "[tt_yunda_packet_off_week] spend time: "+ (packetOffWeek - efficiency) + "ms", 3));

        	LoggerExecutor.getInstance().
        	execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.deleteDataBeforeDays] stop: spend time "+ (packetOffWeek - time) + "ms", 3));

        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.deleteDataBeforeDays]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }

    //按表名和保留天数删除过期数据
    private void deleteSortData(String dataname, String days){
    	// Packs both arguments into one "table|days" string, so a days value of "7" for
    	// tt_efficiency_minute becomes "tt_efficiency_minute|7". The command created as
    	// "deletSortData" receives that single string.
    	String nameDays = dataname+"|"+days;
	    ICommand command = CommandCreator.getInstance().createCommand("deletSortData", nameDays);
	    SQLCommandExecutor.getInstance().executeCmd(command);
}

    private void handlerOverLink() {
        try {
            for (MachineInfo keepAliveInfo: MachineStatusDecoder.getMachineStatusDecoder().getKeepAliveChannels().values()) {
                // 获取历史时间
                long recordTime = keepAliveInfo.getKeepAliveTime();
                long currentTime = System.currentTimeMillis();
                long spanTime =currentTime - recordTime;
                // A channel with no keep-alive for more than 40000 ms is flagged and disconnected.
                // For example, one last seen 45 s ago is dropped. Because this runs about every
                // five seconds, a silent link is cut roughly 40 to 45 s after its last keep-alive.
                if(spanTime > 40000) {
                    keepAliveInfo.setOverTime(true);
                    keepAliveInfo.getConnection().disconnect();
                }
            }
        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.handlerOverLink]Catch an exception ["+ e.getMessage() +"]", 2));
        }
    }

    /**
     * Every configured PLC address ends up in the map. Entries supplied by outside code are kept
     * but may be updated in place.
     */
    private void handlerStatusToClient() {
        try {
            for (String plcAddress: SorterParameter.getInstance().getPlcmachinename().keySet()) {
            	
            	JSONObject jsonClientLinkStatus = null;
            	String name = SorterParameter.getInstance().getPlcmachinename().get(plcAddress);
            	// The map is reached through the singleton, not through this. getJSONObject
            	// returns the stored object, so later puts on it change the map entry directly.
            	if(getInstance().clientLinkStatusArray.has(plcAddress)){
            		jsonClientLinkStatus = getInstance().clientLinkStatusArray.getJSONObject(plcAddress);
            	} else{
            		//当前内容不存在，新建立
            		jsonClientLinkStatus = new JSONObject();
            		jsonClientLinkStatus.put("ServerName", name);
            		jsonClientLinkStatus.put("IP", plcAddress);
            		jsonClientLinkStatus.put("Name", name);//monitor name ，DM1
            		jsonClientLinkStatus.put("Port", "9000");
            		jsonClientLinkStatus.put("Status", 1);
            	
            	}
            	
                for (MachineInfo keepAliveInfo: MachineStatusDecoder.getMachineStatusDecoder().getKeepAliveChannels().values()) {
                	// Addresses are compared without regard to case. If no channel matches, the
                	// entry keeps whatever status it had before and is not reset to offline.
                	if(keepAliveInfo.getMachineAddress().equalsIgnoreCase(plcAddress)){
                		if((keepAliveInfo.getConnection() != null) && (keepAliveInfo.getConnection().isConnected())){
                			jsonClientLinkStatus.put("Status", 0);//0：在线，1：离线
                		}else{
                			jsonClientLinkStatus.put("Status", 1);
                		}
                    }
                }
                // Matters only for reused entries that arrived without a Status key, because a
                // newly built entry always has one.
                if(!jsonClientLinkStatus.has("Status")){
                	jsonClientLinkStatus.put("Status", 1);
                }
                // Only newly built entries are inserted. Reused ones are already in the map and
                // were changed in place.
                if(!getInstance().clientLinkStatusArray.has(plcAddress)) {
                	getInstance().clientLinkStatusArray.put(plcAddress, jsonClientLinkStatus);
                }
            }
            
            
            clientLinkStatus.put("ServiceName", "MonitorDeviceStatus");
            clientLinkStatus.put("ClientStatus", getInstance().clientLinkStatusArray);
            // The whole map is sent on every pass, including any entries whose addresses are not
            // in the configured PLC list.
            YundaCommonParams.getInstance().sendJsonContentToClient(clientLinkStatus.toString());

        }catch (Exception e){
            LoggerExecutor.getInstance().
                execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.handlerStatusToClient]Catch an exception ["+ e.getMessage() +"]", 2));
        }

    }

    private void checkValid(){
        try{
            LoggerExecutor.getInstance()
                .execute(new LogTask(new Log4jLogger(logger), "[SorterStatusTask.checkValid] begin to check code valid", 1));
            // The empty code and date are placeholders that the FetchRegDate command fills. After
            // the query, an empty date means no end date was found.
            RegCodeInfo regCodeInfo = new RegCodeInfo();
            regCodeInfo.setMd5Code("");
            regCodeInfo.setValidDate("");
            ICommand command = CommandCreator.getInstance().createCommand("FetchRegDate", regCodeInfo);
            SQLCommandExecutor.getInstance().executeCmd(command);
            if (regCodeInfo.getValidDate().equalsIgnoreCase("")) {
                //无有效期
                if(regCodeInfo.isTbExist() == false){
                    ServerParam.isCodeValid = true;
                    ServerParam.endDate = "2050-11-11";
                    return ;
                }else{
                    //数据库查询结果有误，或者其他情况，沿用已记录的有效期
                    String endDate = ServerParam.endDate;
                    if(null != endDate){    
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dClient = null;
                        dClient = sdf.parse(endDate);
                        // The parse yields local midnight at the start of the end date. That
                        // moment is already past during the end date itself, so the code turns
                        // invalid on that day.
                        if(dClient.getTime() < System.currentTimeMillis()){
                            ServerParam.isCodeValid = false;
                            return ;
                        }else{
                            ServerParam.isCodeValid = true;
                            return ;
                        }
                        
                    }else{
                        //无任何有效期记录，设置为无效
                        ServerParam.isCodeValid = false;
                        return ;
                    }

                }
            } else {
                //有效期
                String endDate = regCodeInfo.getValidDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date dClient = null;
                dClient = sdf.parse(endDate);
                // The fetched date is remembered before the comparison, so the fallback branch
                // above can use it if a later query returns nothing.
                ServerParam.endDate = endDate;
                if(dClient.getTime() < System.currentTimeMillis()){
                    LogUtil.LogInfo(logger, "check code invalid");
                    ServerParam.isCodeValid = false;
                    return ;
                }else{
                    LogUtil.LogInfo(logger, "check code valid");
                    ServerParam.isCodeValid = true;
                    return ;
                }
            }
        }catch(Exception e){
            // Any failure, such as an unparsable date, returns without touching
            // ServerParam.isCodeValid, so the previous result stands.
            return ;
        }
    }
}
