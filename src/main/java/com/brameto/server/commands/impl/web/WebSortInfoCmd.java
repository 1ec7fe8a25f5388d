/*
 * Sends one parcel's sort info to the web server and writes the server's answer back into that
 * same SortInfo: the slot and chute lists, the sort source and an SVR error code. run posts the
 * JSON built by SortProtocolCreator through WebCommandExecutor, then hands a reply that has a
 * status to handleWithReturnCode, which calls getChuteCodes to refill the lists. run returns true
 * whenever a reply was parsed, even with an error code set. It returns false only when an
 * exception was caught, after setting code 10 for IO failures and 9 for any other exception.
 */
package com.brameto.server.commands.impl.web;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSortInfoCmd implements ICommand {

	public static final String NAME = "WebSortInfoCmd";
	
	private static final Logger logger = Logger.getLogger(WebSortInfoCmd.class);
	
	/**
	 * Shared with the caller and changed here: run and the helpers set its error code and replace
	 * its slot and chute lists, so the caller reads the outcome from this object after run.
	 */
	private final SortInfo sortInfo;
	
	public WebSortInfoCmd(SortInfo param_sortInfo)
	{
		sortInfo = param_sortInfo;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object param) {
		
		Boolean ret = false;
		
		String urlPostFix = "/wcs/v2/sorting_info";
		
		String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // With data upload off, the request goes to the debug host and port instead.
        if (!SorterParams.getInstance().isNeedDataUpload()) {
        	serverHost = SorterParams.getInstance().getDebugServerHost();
        	serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
        final String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        final HttpPost postRequest = new HttpPost(url);
        
        //创建请求参数
        String content = SortProtocolCreator.getInstance().createSortInfoResult(sortInfo);
        
		final StringEntity contentEntity  = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        CloseableHttpResponse response = null;
        try
        {
        	// The inner try lets each failure set its error code before the outer finally closes
        	// the response.
        	try {
        		response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
            	final HttpEntity entity = response.getEntity();
            	final byte[] contentBuffer = EntityUtils.toByteArray(entity);
            	content = new String(contentBuffer, "UTF-8");
            	final JSONObject responseObj = new JSONObject(content);
            	
            	if(responseObj.has("status") && !responseObj.isNull("status")){
            		handleWithReturnCode(responseObj);
            	}else{
            		//没有返回状态
            		sortInfo.setErrorCodeSVR(9);
            	}
            	// true only means a reply was received and parsed; the caller must check the SVR
            	// error code for the sort outcome.
            	ret = true;
            	LogUtil.LogDebug(logger,"[WebSortInfoCmd] Response Content:["+content+"] Response Content:["+responseObj.toString()+"]");
        	} 
        	catch(IOException ex){
            	LogUtil.LogError(logger,"[WebSortInfoCmd] Catch IO Exception when request sort info , Request Content:["+content+"]"+" Exception Message:"+ex.getMessage());
            	// An IOException is reported as 10, the same code as a status other than 1.
            	sortInfo.setErrorCodeSVR(10);
            	ret = false;
            }catch(Exception ex){
            	LogUtil.LogError(logger,"[WebSortInfoCmd] Catch UnKnow Exception when request sort info , Request Content:["+content+"]"+" Exception Message:"+ex.getMessage());
            	sortInfo.setErrorCodeSVR(9);
            	ret = false;
            }
        }finally{
        	if(response != null)
        	{
        		try 
        		{
					response.close();
				} 
        		catch (IOException ex) 
        		{
					LogUtil.LogError(logger,"Catch an exception when close a http response :"+ex.getMessage());
				}
        	}
        }
        return ret;
	}
	
	/**
	 * Resolves the final SVR error code: 0 on status 1 with a result, 1 when its chute array is
	 * empty, 10 otherwise. The last line overwrites any code set earlier.
	 */
	private void handleWithReturnCode(final JSONObject responseObj){
		int errorCode = 0;
		final int status = responseObj.getInt("status");
    	if(status == 1){
    		if(responseObj.has("result") && !responseObj.isNull("result")){
    			final JSONObject resultObj = responseObj.getJSONObject("result");
    			errorCode = getChuteCodes(resultObj);
    			//get 附加信息
    			String sortSource = "noSortSource";
            	// A missing or null sortSource leaves the placeholder value.
            	if(resultObj.has("sortSource") && !resultObj.isNull("sortSource")){
            		sortSource = resultObj.getString("sortSource");
            	}
            	sortInfo.setSortSource(sortSource);
            	String sortCode = "noSortCode";
            	if(resultObj.has("sortCode") && !resultObj.isNull("sortCode")){
            		sortCode = resultObj.getString("sortCode");
            	}
            	sortInfo.setSortSource(sortCode);
            	sortInfo.setErrorCodeSVR(0);
    		}else{
    			errorCode = 10;
    			sortInfo.setErrorCodeSVR(errorCode);
    			// Without a result, the old slot and chute lists are cleared so no earlier
    			// destination remains on the SortInfo.
    			sortInfo.getSlotsList().clear();
    			sortInfo.getChuteCodeList().clear();
    		}
    	}else{
    		errorCode = 10;
    	}
    	sortInfo.setErrorCodeSVR(errorCode);
	}
	
	/**
	 * Receives the result object, not the whole reply. Each chute code keeps only its last three
	 * characters, stored as text in the chute list and as an int in the slot list. For example,
	 * "A012" becomes "012" and slot 12.
	 */
	private int getChuteCodes(final JSONObject responseObj){
		
		int errorCode = 0;
		
		final JSONArray chuteCodeArray = responseObj.getJSONArray("sortPortCode");
		int chuteCodeLength = chuteCodeArray.length();
		
		// The lists are cleared only when new codes arrived. An empty array leaves the previous
		// lists in place and yields code 1.
		if(chuteCodeLength > 0){
			sortInfo.getSlotsList().clear();
			sortInfo.getChuteCodeList().clear();
		}else{
			errorCode = 1;
			sortInfo.setErrorCodeSVR(errorCode);
		}
		
		for(int i = 0; i < chuteCodeLength; i++){
			String slotId = null;
			slotId = chuteCodeArray.getString(i);
			// A code shorter than three characters throws StringIndexOutOfBoundsException, and a
			// non-digit suffix throws NumberFormatException. Both reach run's generic catch as
			// code 9.
			slotId = slotId.substring(slotId.length() - 3);
			sortInfo.getSlotsList().add(Integer.parseInt(slotId));
			sortInfo.getChuteCodeList().add(slotId);
		}
		
		return errorCode;
	}

}
