/*
 * Keeps one process-wide registry of display screens keyed by screen id. It pushes JSON display
 * programs to them, one WebColorLightCmd per screen, through WebCommandExecutor. Two template
 * strings read by initScreenJSonFile set the JSON shape: the screen template for slot statistics,
 * lock durations and the sorting scheme, and the stop template for emergency-stop text.
 * chuteSlotStatus and emergencyDisplayMessage parse comma-separated Data reports and compare them
 * with state kept from earlier reports. While stopIds holds any entry, the slot and scheme methods
 * return at once, so emergency text stays on screen.
 */
package com.brameto.server.components;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.ServerParam;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.data.DisplayInfo;
import com.brameto.server.components.data.PrinterInfo;
import com.brameto.server.components.data.ScreenInfo;
import com.brameto.server.components.data.SlotInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A singleton: the constructor is private, so getInstance is the only way in. The nested holder
 * class is initialised by the JVM lazily and thread-safely on the first getInstance call.
 */
public class ScreenInfoManager
{
    /**
     * Changed and read only through its accessors; no method shown here checks it before sending
     * to a screen.
     */
    private boolean isEmgerGencyInfo = false;
    private static class ScreenManagerHolder{
    	private static final ScreenInfoManager INSTANCE = new ScreenInfoManager();
    }
   /**
    * Shared by every method's catch block; failures are logged and never rethrown to callers.
    */
   protected final static Logger logger = Logger.getLogger(ScreenInfoManager.class); 
    
    /**
     * JSON text of the normal screen program. Each render method parses a fresh JSONObject from
     * it, so the edits made for one message never leak into the stored string or into the next
     * message.
     */
    private String screenTemplete ="";
    /**
     * JSON text of the emergency-stop program, filled in by the same fresh-parse pattern as the
     * screen template.
     */
    private String stopTemplate = "";
    /**
     * Time of the last lock-status push made by chuteSlotStatus. It stays null until the first
     * push, and it drives the ten-second repeat suppression there.
     */
    private Timestamp lastTime;
    
    public Timestamp getLastTime() {
		return lastTime;
	}

	public void setLastTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}

	public static ScreenInfoManager getInstance(){
    	return ScreenManagerHolder.INSTANCE;
    }
    
    /**
     * Every broadcast loop iterates this map. A ConcurrentHashMap lets those loops run while
     * screens are added or removed, without ConcurrentModificationException.
     */
    private final ConcurrentHashMap<String, ScreenInfo> ScreenInfoMap = new ConcurrentHashMap<String, ScreenInfo>();
    /**
     * Current emergency-stop states. The key is the panel label or a stop position as a string,
     * and the value is the reported state code. While it is non-empty, the slot-status and scheme
     * pushes are suppressed.
     */
    private Map<String,Integer> stopIds = new HashMap<String,Integer>();
    
    /**
     * Static map from slot id string to the time its lock was first seen. An id is kept across
     * reports so its displayed lock duration counts from that first sighting, and it is removed
     * once a report shows the slot unlocked.
     */
    private static final ConcurrentHashMap<String, Timestamp> priorLockedSlots= new ConcurrentHashMap<String, Timestamp>();
    /**
     * Slot ids sent in the last lock push; chuteSlotStatus compares the next report against it to
     * skip repeats.
     */
    private static final List<Integer> priorLockedList= new ArrayList<Integer>();
    private String Scheme; 
    /**
     * Returns the live map, so changes a caller makes to it also change the emergency gating here.
     */
    public Map<String, Integer> getStopIds() {
		return stopIds;
	}
	public void setStopIds(Map<String, Integer> stopIds) {
		this.stopIds = stopIds;
	}
	private ScreenInfoManager() {
    	
    }
    
    /**
     * Null input or a null id is ignored. An existing entry with the same id is replaced.
     */
    public void addScreenInfo( ScreenInfo ScreenInfo1)
    {
        if( ScreenInfo1 == null || ScreenInfo1.getScreenId() == null){
            return;
        }
            
        ScreenInfoMap.put( ScreenInfo1.getScreenId(), ScreenInfo1 );
    }
    
    public ScreenInfo getScreenInfo( String ScreenId )
    {
        // Returns early because ConcurrentHashMap.get throws on a null key; an empty id is treated
        // as absent too.
        if(ScreenId == null || ScreenId.equals("")){
            return null;
        }
            
        return ScreenInfoMap.get( ScreenId );
    }
    
    public ScreenInfo[] getScreenInfos()
    {
    	// A snapshot array; later adds or removes do not change it.
    	return ScreenInfoMap.values().toArray(new ScreenInfo[0]);
    }
    
    public void loadScreens( )
    {
        try 
        {
        	// Cleared before the fetch, so if the query fails or throws, the registry stays empty
        	// rather than stale.
        	ScreenInfoMap.clear();
            ConcurrentHashMap<String, ScreenInfo> ScreenInfos = new ConcurrentHashMap<String, ScreenInfo>();
            
            // FetchScreenInfoCmd fills this separate map. The registry only gets the rows when the
            // SQL command reports success.
            ICommand command = CommandCreator.getInstance().createCommand("FetchScreenInfoCmd", ScreenInfos);
            Boolean ret = SQLCommandExecutor.getInstance().executeCmd( command );
            if( ret ){
                ScreenInfoMap.putAll( ScreenInfos );
            }
        }
        catch (Exception ex ) 
        {
            LogUtil.LogError(logger, "[ScreenManager.initScreens] Init Screens info error: " + ex);
        }
    }
    
    /**
     * Must run before any display method: every renderer parses one of the two templates, and both
     * start as empty strings. If the first file fails, the exception skips the second file too,
     * and only the error is logged.
     */
    public void initScreenJSonFile(){
        String jsonStr = "";
        try {
        	File jsonFile = new File(ServerParam.SCREEN_JSON_FILE);
    		FileReader fileReader = new FileReader(jsonFile);

    		// Decodes explicitly as UTF-8 instead of the platform default, then copies the file
    		// one character at a time into the buffer.
    		Reader reader = new InputStreamReader(new FileInputStream(jsonFile),"utf-8");
    		int ch = 0;
    		StringBuffer sb = new StringBuffer();
    		while ((ch = reader.read()) != -1) {
    			sb.append((char) ch);
    		}
    		fileReader.close();
    		reader.close();
    		jsonStr = sb.toString();
    		// Stored before the second file is opened, so a failure on the stop template still
    		// leaves the screen template set.
    		setScreenTemplete(jsonStr);
    		
    		jsonFile = new File(ServerParam.SCREEN_JSON_Template);
    		fileReader = new FileReader(jsonFile);

    		reader = new InputStreamReader(new FileInputStream(jsonFile),"utf-8");
    		ch = 0;
    		sb = new StringBuffer();
    		while ((ch = reader.read()) != -1) {
    			sb.append((char) ch);
    		}
    		fileReader.close();
    		reader.close();
    		jsonStr = sb.toString();
    		setStopTemplate(jsonStr);
        }catch(Exception ex){
        	LogUtil.LogError(logger, "[ScreenManager.initScreenJSonFile] initScreenJSonFile info error: " + ex);
        }  
    }
    
    
    public void sendEmgergencyInfo(){
    	
    } 
    /**
     * Returns the removed screen, or null when the id was not registered.
     */
    public ScreenInfo removeScreenInfo( String ScreenId )
    {
        return ScreenInfoMap.remove( ScreenId );
    }
	public boolean isEmgerGencyInfo() {
		return isEmgerGencyInfo;
	}
	public void setEmgerGencyInfo(boolean isEmgergency) {
		isEmgerGencyInfo = isEmgergency;
	}
	/**
	 * Sends the same stop message to every registered screen. Unlike the slot methods, it does not
	 * check stopIds first. The message is rebuilt from stopSites for each screen.
	 */
	public void handleEmergency(Map<String,Integer> stopSites){
    	try {
    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
             {
                 String strScreenID = entry.getKey();    
                 List<SlotInfo> slots = new LinkedList<SlotInfo>();
            	 DisplayInfo displayInfo = new DisplayInfo();
            	 // The list is empty, so the payload carries no slots; only the display id and
            	 // message matter.
            	 displayInfo.getLockedSlots().addAll(slots);
                 displayInfo.setDisPlayID(strScreenID);
  				 displayInfo.setEmgerceny(false);
  				 String displayMessage = getEmergencyDisplayMessage(stopSites);
  				 displayInfo.setDisPlayMessage(displayMessage);
  				 ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
  				 boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
              }
    	   
    	}catch(Exception ex){
    		LogUtil.LogError(logger, "[ScreenManager.handleSlotLockStatus]  error: " + ex);
    	}  
    }
    /**
     * The slot objects passed in only supply ids. Each one is re-read from SlotManager, so the
     * unload counts come from SlotManager's current state. A screen with no matching slot gets no
     * message.
     */
    public void handleSlotStaticStatus(List<SlotInfo> slots){
    	try {
    		// Suppressed while any emergency stop is active, so stop text is not overwritten.
    		if(stopIds != null && stopIds.size()>0){
    			return;
    		}
    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
            {
                String strScreenID = entry.getKey();    
                
                DisplayInfo displayInfo = new DisplayInfo();
                List<SlotInfo> curScreenSlots = new LinkedList<SlotInfo>();
                for(int i=0;i<slots.size();i++){
        			SlotInfo slotInfo = slots.get(i);
        			slotInfo = SlotManager.getInstance().getSlotInfo( slotInfo.getSlotId());
        			if( slotInfo != null )
        			{
        				// Screen ids are matched ignoring case, so a slot with screen "A1" is
        				// shown on screen "a1".
        				if( slotInfo.getScreenId().equalsIgnoreCase( strScreenID ) )
        				{
        					curScreenSlots.add( slotInfo );
        				}
        			}
        		}
                if(curScreenSlots.size()> 0 ){
     				displayInfo.getLockedSlots().addAll(curScreenSlots);
     				displayInfo.setDisPlayID(strScreenID);
 					displayInfo.setEmgerceny(false);
 					String displayMessage = getSlotStaticDisplayMessage(curScreenSlots);
 					displayInfo.setDisPlayMessage(displayMessage);
 					ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
 					boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
         				
                }
            }
    	}catch(Exception ex){
    		LogUtil.LogError(logger, "[ScreenManager.handleSlotLockStatus]  error: " + ex);
    	}  
    }
    
    /**
     * Same per-screen grouping as handleSlotStaticStatus, but the ids arrive as integers. Each id
     * is converted with String.valueOf, so slot 7 is looked up as "7", not "007".
     */
    public void handleSlotLockStatus(List<Integer> lockedSlots){
    	try {
    		if(stopIds != null && stopIds.size()>0){
    			return;
    		}
    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
             {
                 String strScreenID = entry.getKey();    
                 List<SlotInfo> slots = new LinkedList<SlotInfo>();
                 DisplayInfo displayInfo = new DisplayInfo();
                 for(int i=0;i<lockedSlots.size();i++){
         			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo( String.valueOf(lockedSlots.get(i)) );
         			if( slotInfo != null )
         			{
         				if( slotInfo.getScreenId().equalsIgnoreCase( strScreenID ) )
         				{
         					slots.add( slotInfo );
         				}
         			}
         		}
                 if(slots.size()> 0 ){
      				displayInfo.getLockedSlots().addAll(slots);
      				displayInfo.setDisPlayID(strScreenID);
  					displayInfo.setEmgerceny(false);
  					String displayMessage = getSlotLockedDisplayMessage(slots);
  					displayInfo.setDisPlayMessage(displayMessage);
  					ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
  					boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
          				
                 }
              }
    	   
    	}catch(Exception ex){
    		LogUtil.LogError(logger, "[ScreenManager.handleSlotLockStatus]  error: " + ex);
    	}  
       
    }
    /**
     * Writes all lines into the Text of the first item of the first region of the first page, with
     * scrolling switched on. Parsing the template happens outside the try, so a malformed or empty
     * template throws to the caller instead of being logged here.
     */
    public String getSlotStaticDisplayMessage(List<SlotInfo> slots){
    	String strInfos = "";
   	 	JSONObject ProgramsObj=  new JSONObject (screenTemplete); 
   	 	try {
   	 		JSONObject ProgObj = ProgramsObj.getJSONObject("Programs");
   	 		JSONObject Prog = ProgObj.getJSONObject("Program");
   	 		JSONArray page = Prog.getJSONArray("Pages");
   	 		JSONObject pageFirst = page.getJSONObject(0);
   	 	 	JSONArray regions  = pageFirst.getJSONArray("Regions");
   	 	 	JSONObject regionFirst = regions.getJSONObject(0);
   	 	 	JSONArray items =  regionFirst.getJSONArray("Items");
   	 	 	JSONObject itemFirst = items.getJSONObject(0);
   	 	 	for(int i=0; i<slots.size(); i++){
   	 	 		SlotInfo slot = slots.get(i);
   	 	 		String strSlotID = slot.getSlotId();
   	 	 		// A non-numeric id throws here. The catch then logs it, and the template is
   	 	 		// returned without any Text change, because the puts come after the loop.
   	 	 		Integer strSlotIntID = Integer.parseInt(strSlotID);
   	 	 		String slotId="";
   	 	 		// Pads to three digits: "7" becomes "007", "42" becomes "042", and "123" is used
   	 	 		// as is.
   	 	 		if (strSlotIntID < 10){
   	 	 			slotId="00"+strSlotID;
   	 	 		}else if (strSlotIntID < 100){
   	 	 			slotId="0"+strSlotIntID;
   	 	 		}
   	 	 		else{
   	 	 			slotId=strSlotID;
   	 	 		}
   	 	 		int lastHourMailCount = slot.getLastHourPacketOff();
   	 	 		// One line per slot, joined with CRLF: slot label, padded id, then the last-hour
   	 	 		// unload count.
   	 	 		strInfos += "格口:"+slotId+" 卸载量:"+lastHourMailCount+"\r\n";
   	 	 	}
   	 	 	itemFirst.put("IsScroll","1");
   	 	 	itemFirst.put("Text", strInfos);
   	 	}catch(Exception ex){
   	 		LogUtil.LogError(logger, "[ScreenManager.getSlotStaticDisplayMessage]  error: " + ex);
   	 	}
   	 	// Also returned after a caught failure, carrying whatever changes were made before it.
   	 	return ProgramsObj.toString();
   }
   /**
    * Same layout as the statistics message, but each line shows how long the slot has been locked,
    * measured from its lock timestamp to now.
    */
   public String getSlotLockedDisplayMessage(List<SlotInfo> slots){
   	String strInfos = "";
  	 	JSONObject ProgramsObj=  new JSONObject (screenTemplete); 
  	 	try {
  	 		JSONObject ProgObj = ProgramsObj.getJSONObject("Programs");
  	 		JSONObject Prog = ProgObj.getJSONObject("Program");
  	 		JSONArray page = Prog.getJSONArray("Pages");
  	 		JSONObject pageFirst = page.getJSONObject(0);
  	 	 	JSONArray regions  = pageFirst.getJSONArray("Regions");
  	 	 	JSONObject regionFirst = regions.getJSONObject(0);
  	 	 	JSONArray items =  regionFirst.getJSONArray("Items");
  	 	 	JSONObject itemFirst = items.getJSONObject(0);
  	 	 	for(int i=0; i<slots.size(); i++){
  	 	 		SlotInfo slot = slots.get(i);
  	 	 		String strSlotID = slot.getSlotId();
  	 	 		// Taken per slot, so each duration is measured against its own moment of
  	 	 		// formatting.
  	 	 		Timestamp currentTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
  	 	 		// A slot with no lock timestamp throws here; the catch leaves Text unchanged and
  	 	 		// returns the untouched template.
  	 	 		String lockTime = getTimeDifference(currentTime,slot.getLockTimeStamp());
  	 	 		Integer strSlotIntID = Integer.parseInt(strSlotID);
  	 	 		String slotId="";
  	 	 		if (strSlotIntID < 10){
  	 	 			slotId="00"+strSlotID;
  	 	 		}else if (strSlotIntID < 100){
  	 	 			slotId="0"+strSlotIntID;
  	 	 		}else{
  	 	 			slotId=strSlotID;
  	 	 		}
  	 	 		
  	 	 		strInfos += "格口:"+slotId+" 锁格时长:"+lockTime+"\r\n";
  	 	 	}
  	 	 	
  	 	 	itemFirst.put("IsScroll","1");
  	 	 	itemFirst.put("Text", strInfos);
  	 	}catch(Exception ex){
  	 		LogUtil.LogError(logger, "[ScreenManager.getSlotLockedDisplayMessage]  error: " + ex);
  	 	}
  	 	return ProgramsObj.toString();
  }
   /**
    * Splits the stops into two lines: state 1 goes on the first, and any other state on the
    * second. With {"面板":1,"3":2}, the text becomes the pressed label with 面板, a newline, then the
    * not-reset label with 3. Names within a line follow HashMap iteration order.
    */
   public String getEmergencyDisplayMessage(Map<String,Integer> stopIds){
   	String strInfos = "";
   	 String strInfos1 = "急停按下: ";
   	 String strInfos2 = "拔出未复位: ";
   	 int count1=0;
   	 int count2=0;
   	 for(String key : stopIds.keySet()){
   		 if(stopIds.get(key) == 1){
   			 strInfos1 += key+",";
   			 count1++;
   		 }else{
   			strInfos2 +=key+",";
   			 count2++;
   		 }
   	 }
   	 // Drops the trailing comma. When a group is empty, it drops the label's trailing space
   	 // instead, so an empty map yields just the second label ending in a colon.
   	 strInfos1=strInfos1.substring(0,strInfos1.length()-1);
   	 strInfos2 = strInfos2.substring(0,strInfos2.length()-1);
   	 // 按下
   	 if(count1 != 0){
   		strInfos += strInfos1;
   		 if(count2 != 0){
   			 strInfos += "\n"+strInfos2;
   		 }
   	 }else{
   		 strInfos += strInfos2;
   	 }
 	 	// The stop template is used here; unlike the slot messages, IsScroll is not set.
 	 	JSONObject ProgramsObj=  new JSONObject (stopTemplate); 
 	 	try {
 	 		JSONObject ProgObj = ProgramsObj.getJSONObject("Programs");
 	 		JSONObject Prog = ProgObj.getJSONObject("Program");
 	 		JSONArray page = Prog.getJSONArray("Pages");
 	 		JSONObject pageFirst = page.getJSONObject(0);
 	 	 	JSONArray regions  = pageFirst.getJSONArray("Regions");
 	 	 	JSONObject regionFirst = regions.getJSONObject(0);
 	 	 	JSONArray items =  regionFirst.getJSONArray("Items");
 	 	 	JSONObject itemFirst = items.getJSONObject(0);
 	 	 	itemFirst.put("Text", strInfos);
 	 	}catch(Exception ex){
 	 		LogUtil.LogError(logger, "[ScreenManager.getSlotDisplayMessage]  error: " + ex);
 	 	}
 	 	return ProgramsObj.toString();
 }
   /*
    * 获取当前工作格锁格时长
    * */
   public String getTimeDifference(Timestamp formatTime1,Timestamp formatTime2){
 
       // Works on the millisecond difference t1 minus t2, with the later time expected first. For
       // 3,725,000 ms: hours = 1, minutes = (3725 - 3600) / 60 = 2, seconds = 3725 - 3600 - 120 =
       // 5, giving "01:02:05".
       long t1 = formatTime1.getTime();
       long t2 = formatTime2.getTime();
       // Integer division truncates, so partial hours, minutes and seconds are dropped rather than
       // rounded.
       int hours=(int) ((t1-t2)/(60*60*1000));
       int minutes = (int)((((t1-t2)/1000-hours*3600))/60);
       int second = (int)((t1-t2)/1000-hours*3600-minutes*60);
       return "" + addFormatTime(String.valueOf(hours)) + ":" +addFormatTime(String.valueOf(minutes)) + ":"
				+addFormatTime(String.valueOf(second)) + "";
   }
   
   /**
    * Pads only one-character values: "5" becomes "05", while "12" and "123" are returned
    * unchanged.
    */
   public String addFormatTime(String strV) {
		String strRes = strV;

		if (strV.length() == 1)
			strRes = "0" + strV;

		return strRes;
	}
   
   /**
    * Handles an emergency-stop report. Data holds one state per position: position 0 is the panel,
    * stored under its label, and later positions are stored under their index. Zero states are
    * left out, so "1,0,2" gives {panel:1, "2":2}. If the new states differ from the previous ones,
    * they become stopIds and the stop message is sent.
    */
   public void emergencyDisplayMessage(JSONObject contentObj){
	   try {
		   	Map<String,Integer> priorStopIds = stopIds;
    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
             {
    				
                String strScreenID = entry.getKey();    
                List<SlotInfo> slotList = new LinkedList<SlotInfo>();
                DisplayInfo displayInfo = new DisplayInfo();
                displayInfo.getLockedSlots().addAll(slotList);
                displayInfo.setDisPlayID(strScreenID);
 				displayInfo.setEmgerceny(false);
 				
 				// 获取Stop内容
 				String data = contentObj.getString("Data");
 				// A non-numeric entry throws in parseInt below. The outer catch logs it, and that
 				// screen and every later screen are left unchanged.
 				String datas[] = data.split(",");
 				Map<String,Integer> stopSites = new HashMap<String,Integer>();//本次急停状态
 				// This is the map the stopIds field held when the call began. Clearing it also
 				// clears that field, which lets sortingScheme below run instead of returning early.
 				Map<String,Integer> existStopSites = priorStopIds;//上次急停状态
 				
 				for(int i=0;i<datas.length;i++)  
		        {  
					Integer id = Integer.parseInt(datas[i]);
					if(id == 0){
						continue;
					}
		            if(i == 0){ // 面板急停
		            	stopSites.put("面板",id);
		            }else{
		            	stopSites.put(""+i,id);
		            }
		            
		        }  
				
				// 比较两次是否一致
				int newlen = stopSites.size();
				// With no active stops, the sorting scheme is shown. Because this sits inside the
				// per-screen loop, sortingScheme, which broadcasts to every screen, runs once per
				// registered screen. Then sum and newlen are both 0, so the continue below skips
				// the stop message.
				if(newlen<=0){
					// 全部done 
					existStopSites.clear();
					ScreenInfoManager.getInstance().sortingScheme("TEXT");
					
				}
				int oldLen = existStopSites.size();
				int sum = 0;
				// Matches are only counted when both maps are non-empty and the same size.
				// Otherwise sum stays 0 and the message is sent, unless newlen is also 0.
				if(oldLen >0 && oldLen == newlen)
				{
					for (String key : stopSites.keySet()) {
						// Compares Integer objects by reference. The small state codes parsed here
						// are autoboxed through Integer.valueOf's cache, so equal codes are the
						// same object. A key missing from the old map gives null and does not
						// match.
						if(existStopSites.get(key) == stopSites.get(key)){
							sum++;
						}
					}
				}
				// Nothing is resent when the set of stops and their states match the previous call
				// exactly. Every screen compares against the state held when the call began.
				if(sum == newlen){
					continue;
				}
				// From here on, the non-empty map makes chuteSlotStatus, sortingScheme and the
				// slot handlers return early.
				ScreenInfoManager.getInstance().setStopIds(stopSites);
				
				// 组合展示数据
				String strInfos = "";
			   	// Builds the two-line stop text the same way as getEmergencyDisplayMessage.
			   	String strInfos1 = "急停按下: ";
			   	String strInfos2 = "拔出未复位: ";
			   	int count1=0;
			   	int count2=0;
			   	for(String key : stopSites.keySet()){
			   		 if(stopSites.get(key) == 1){
			   			 strInfos1 += key+",";
			   			 count1++;
			   		 }else{
			   			strInfos2 +=key+",";
			   			 count2++;
			   		 }
			   	 }
			   	 strInfos1=strInfos1.substring(0,strInfos1.length()-1);
			   	 strInfos2 = strInfos2.substring(0,strInfos2.length()-1);
			   	 if(count1 != 0){
			   		strInfos += strInfos1;
			   		 if(count2 != 0){
			   			 strInfos += "\n"+strInfos2;
			   		 }
			   	 }else{
			   		 strInfos += strInfos2;
			   	 }
			 	 	// Parses a fresh copy of the stop template for each screen, so each
			 	 	// DisplayInfo carries its own JSON string.
			 	 	JSONObject ProgramsObj=  new JSONObject (stopTemplate); 
			 	 	try {
			 	 		JSONObject ProgObj = ProgramsObj.getJSONObject("Programs");
			 	 		JSONObject Prog = ProgObj.getJSONObject("Program");
			 	 		JSONArray page = Prog.getJSONArray("Pages");
			 	 		JSONObject pageFirst = page.getJSONObject(0);
			 	 	 	JSONArray regions  = pageFirst.getJSONArray("Regions");
			 	 	 	JSONObject regionFirst = regions.getJSONObject(0);
			 	 	 	JSONArray items =  regionFirst.getJSONArray("Items");
			 	 	 	JSONObject itemFirst = items.getJSONObject(0);
			 	 	 	itemFirst.put("Text", strInfos);
			 	 	}catch(Exception ex){
			 	 		LogUtil.LogError(logger, "[ScreenManager.getSlotDisplayMessage]  error: " + ex);
			 	 	}
			 	 	
			 	 	
  				 String displayMessage =ProgramsObj.toString();
  				 displayInfo.setDisPlayMessage(displayMessage);
  					
  				ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
  				boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
                
             }
   	   
   	   }catch(Exception ex){
   		LogUtil.LogError(logger, "[ScreenManager.getSlotDisplayMessage]  error: " + ex);
   	}
   }
   /**
    * Loads slot rows with FetchSlotInfoCmd, then updates the matching SlotManager objects. Each
    * gets its master and slave printer id and IP when PrinterInfoManager knows the printer, plus
    * its district. It returns the fetched rows, not the SlotManager objects.
    */
   private List<SlotInfo> getListSlotInfo(){
	   List<SlotInfo> slots = new LinkedList<SlotInfo>();
	   List<Integer> lockedSlots = new LinkedList<Integer>();
	   ICommand command = CommandCreator.getInstance().createCommand("FetchSlotInfoCmd", slots);
       Boolean ret = SQLCommandExecutor.getInstance().executeCmd( command );
       if( ret ){
           for( SlotInfo slotTmp : slots ){
        	   String slotId = slotTmp.getSlotId();
    		   String printerMasterId = slotTmp.getMasterPrinterId();
    		   String printerSlaveId = slotTmp.getSlavePrinterId();
    		   int slotDistrict = slotTmp.getSlotDistrict();
    		   
    		   SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo( slotId );
    		   // Rows for slots unknown to SlotManager are skipped entirely: they are not counted
    		   // as locked and get no printer data.
    		   if( slotInfo == null ){
	               continue;
	           }
    		   // Any positive lock status counts as locked. The id must be numeric, or parseInt
    		   // throws out of the method.
    		   if( slotInfo.getLockStatus() > 0 ){
    			   lockedSlots.add(Integer.parseInt(slotId));
	           }
    		   PrinterInfo printerInfo = PrinterInfoManager.getInstance().getPrinterInfo( printerMasterId );
    		   if( printerInfo != null )
    		   {
    		       slotInfo.setMasterPrinterId( printerInfo.getPrinterId() );
    		       slotInfo.setMasterPrinterIp( printerInfo.getPrinterIp() );
    		   }
    		   
    		   printerInfo = PrinterInfoManager.getInstance().getPrinterInfo( printerSlaveId );
               if( printerInfo != null )
               {
                   slotInfo.setSlavePrinterId( printerInfo.getPrinterId() );
                   slotInfo.setSlavePrinterIp( printerInfo.getPrinterIp() );
               }
    		   
               slotInfo.setSlotDistrict( slotDistrict );
           }
       }
       // A lock push only happens when at least one known slot is locked.
       if(lockedSlots.size()>0){
	       ScreenInfoManager.getInstance().handleSlotLockStatus(lockedSlots);
       }
       return slots;
   }
   
	public String getScreenTemplete() {
		return screenTemplete;
	}

	public void setScreenTemplete(String screenTemplete) {
		this.screenTemplete = screenTemplete;
	}

	public String getStopTemplate() {
		return stopTemplate;
	}

	public void setStopTemplate(String stopTemplate) {
		this.stopTemplate = stopTemplate;
	}
	/*
	 * 根据格口锁闭状态刷新大屏显示
	 * */
   public void chuteSlotStatus(JSONObject contentObj){
	   try {
		   	// Lock reports are ignored while an emergency stop is active, so the stop text stays
		   	// on screen.
		   	if(stopIds != null && stopIds.size()>0){
    			return;
    		}
		   	int second = 0;
		   	Timestamp lockedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
	    		// Seconds since the last lock push. It stays 0 when nothing has been pushed yet,
	    		// so the repeat check below also applies to the first report.
	    		if(lastTime != null ){
	    			long priorTime = lastTime.getTime();
	    			long newTime = lockedTime.getTime();
	    			second = (int) (newTime - priorTime)/1000;
	    		}
 				
 				String data = contentObj.getString("Data");
 				String datas[] = data.split(",");
 				List<Integer> lockedSlots = new ArrayList<Integer>();
 				Map<Integer,Integer> chuteStatus = new HashMap<Integer,Integer>();
 				boolean repetition = false;
				for(int i=0;i<datas.length;i++)  
		        {  
					// Positions are 1-based slot ids: Data "0,1,0,1" gives {1:0, 2:1, 3:0, 4:1}.
					// Any non-zero state counts as locked, so lockedSlots becomes [2, 4].
					chuteStatus.put(i+1,Integer.parseInt(datas[i]));	
		        }
				// 获取当前锁格id
				for(Integer key : chuteStatus.keySet()){
					// 未锁闭
					if(chuteStatus.get(key) == 0){
						continue;
					}
					lockedSlots.add(key);
				}
				
				// 没有锁格则显示分拣方案
				if(lockedSlots.size() == 0){
					// With no locks, the screens fall back to the sorting scheme, and the lock
					// history is left as it was.
					ScreenInfoManager.getInstance().sortingScheme("TEXT");
					return;
				}
				
				// 先去除 priorLockedSlots 中已解锁的slot
				for(Integer priorId :priorLockedList){
					boolean exist = false;
					for(Integer newId : lockedSlots){
						if(priorId.equals(newId)){
							exist = true;
							break;
						}
					}
					if(!exist){
						// Forgetting an unlocked slot's first-seen time means a later relock
						// starts its duration from zero.
						priorLockedSlots.remove(String.valueOf(priorId));
					}
				}
				
				
				// Within ten seconds of the last push, an identical report is dropped. It is
				// identical when it has the same count and every id already has a stored
				// first-seen time. For example, [2,4] sent 5 s ago followed by [2,4] now sends
				// nothing, while the same report 12 s later is resent to refresh the durations.
				if(second <10){
					if(priorLockedList.size() ==lockedSlots.size() ){
						for(Integer i : lockedSlots){
							if(!priorLockedSlots.containsKey(String.valueOf(i))){
								repetition = false;
								break;
							}else{
								repetition = true;
							}
						}
					}
					if(repetition){
						return;
					}
				}
				
				// Records this report as the last one sent; this happens before any screen is
				// contacted.
				priorLockedList.clear();
				for(Integer i : lockedSlots){
					priorLockedList.add(i);
				}
				
	    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
	             {
	                 String strScreenID = entry.getKey();    
	                 List<SlotInfo> slots = new LinkedList<SlotInfo>();
	                 DisplayInfo displayInfo = new DisplayInfo();
	                 for(Integer i :lockedSlots){
	         			SlotInfo slotInfo = SlotManager.getInstance().getSlotInfo(String.valueOf(i));
	         			if( slotInfo == null ){
		                    // An id unknown to SlotManager ends the whole method, not just this
		                    // id, so screens not yet visited get no update.
		                    return;
		                }    
	         			if( slotInfo.getScreenId().equalsIgnoreCase( strScreenID ) ){
	         				Timestamp timestamp = priorLockedSlots.get(String.valueOf(i));
	         				// An already-known lock keeps its earlier time. Only a new lock gets
	         				// the current time, both on the slot and in the history map.
	         				if(timestamp != null ){
	         					
	         				}else{
	         					slotInfo.setLockTimeStamp(lockedTime);
	         					priorLockedSlots.put(String.valueOf(i),lockedTime);
	         				}
	         				slots.add( slotInfo );
	         			}
	         		}
	                 if(slots.size()> 0 ){
	                	 	// Only updated when some screen actually receives a message.
	                	 	lastTime = lockedTime;
	      				displayInfo.getLockedSlots().addAll(slots);
	      				displayInfo.setDisPlayID(strScreenID);
	  					displayInfo.setEmgerceny(false);
	  					String displayMessage = getSlotLockedDisplayMessage(slots);
	  					displayInfo.setDisPlayMessage(displayMessage);
	  					ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
	  					boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
	          				
	                 }
	              }
	    	   
	    	}catch(Exception ex){
	    		LogUtil.LogError(logger, "[ScreenManager.getSlotStaticDisplayMessage]  error: " + ex);
	    	}
  }
   /*
    * 
    * 分拣方案
    * */
   public void sortingScheme(String data) {
	   // Sends the scheme text to every registered screen, unless an emergency stop is active. The
	   // message is built from screenTemplete separately for each screen.
	   try {
		   	if(stopIds != null && stopIds.size()>0){
    			return;
    		}
		   	
	    		for(Map.Entry<String,ScreenInfo> entry : ScreenInfoMap.entrySet())
	             {
	                 String strScreenID = entry.getKey();    
	                 List<SlotInfo> slots = new LinkedList<SlotInfo>();
	                
	                 DisplayInfo displayInfo = new DisplayInfo();
	          
	                 displayInfo.getLockedSlots().addAll(slots);
	                 displayInfo.setDisPlayID(strScreenID);
	  				 displayInfo.setEmgerceny(false);
	  				 String displayMessage = getSortingSchemeMessage(data);
	  				 displayInfo.setDisPlayMessage(displayMessage);
	  					
	  				ICommand command = CommandCreator.getInstance().createCommand("WebColorLightCmd", displayInfo);
	  				boolean nRet = WebCommandExecutor.getInstance().executeCmd( command );
	                
	             }
	    	   
	    	}catch(Exception ex){
	    		LogUtil.LogError(logger, "[ScreenManager.getSlotStaticDisplayMessage]  error: " + ex);
	    	}
  }
   /**
    * Writes the scheme label followed by the given text into the first item, centred both
    * vertically and horizontally. Unlike the slot messages, scrolling is not set.
    */
   public String getSortingSchemeMessage(String Scheme){
	   	String strInfos = "";
	  	 	JSONObject ProgramsObj=  new JSONObject (screenTemplete); 
	  	 	try {
	  	 		JSONObject ProgObj = ProgramsObj.getJSONObject("Programs");
	  	 		JSONObject Prog = ProgObj.getJSONObject("Program");
	  	 		JSONArray page = Prog.getJSONArray("Pages");
	  	 		JSONObject pageFirst = page.getJSONObject(0);
	  	 	 	JSONArray regions  = pageFirst.getJSONArray("Regions");
	  	 	 	JSONObject regionFirst = regions.getJSONObject(0);
	  	 	 	JSONArray items =  regionFirst.getJSONArray("Items");
	  	 	 	JSONObject itemFirst = items.getJSONObject(0);
	  	 	 				
	  	 		strInfos += "当前分拣方案:"+Scheme;
	  	 	 	itemFirst.put("Text", strInfos);
	  	 		itemFirst.put("VerticalAlign", 1);
	  	 		itemFirst.put("CenteralAlign", 1);
	  	 	}catch(Exception ex){
	  	 		LogUtil.LogError(logger, "[ScreenManager.getSlotLockedDisplayMessage]  error: " + ex);
	  	 	}
	  	 	return ProgramsObj.toString();
	  }
}
