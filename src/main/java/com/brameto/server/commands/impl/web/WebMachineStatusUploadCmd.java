/*
 * Uploads one sorter status to the web server as a JSON POST and reports whether the server
 * accepted it. run picks the host and port from SorterParams, has SortProtocolCreator turn the
 * held SorterStatus into the request body, sends it through the shared WebCommandExecutor and
 * parses the reply as JSON. Only a reply whose status reads as 1 returns true. Each outcome is
 * logged at debug level by the two print helpers, and the response is closed in the finally block
 * whatever happened.
 */
package com.brameto.server.commands.impl.web;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SorterStatus;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebMachineStatusUploadCmd implements ICommand {

	public static final String NAME = "WebMachineStatusUploadCmd";
	
	private static final Logger logger = Logger.getLogger(WebMachineStatusUploadCmd.class);
	
	/**
	 * Set once in the constructor; run reads it to build the request body, and the print helpers
	 * read its pipeline and status for the log line.
	 */
	private final SorterStatus sorterStatus;
	
	public WebMachineStatusUploadCmd(SorterStatus param_sorterStatus)
	{
		sorterStatus = param_sorterStatus;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object param) {
		
		Boolean ret = false;
		
		String urlPostFix = "/pipeline/v2/start_stop";
		
		String serverHost = SorterParams.getInstance().getServerHost();
    	String serverPort = SorterParams.getInstance().getServerPort();
    	// When data upload is turned off, both host and port switch to the debug server values, so
    	// the request goes there instead of the production server.
    	if (!SorterParams.getInstance().isNeedDataUpload()) {
        	serverHost = SorterParams.getInstance().getDebugServerHost();
        	serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
		
        final String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        final HttpPost postRequest = new HttpPost(url);
        
        //create request string
        String content = SortProtocolCreator.getInstance().createMachineStatusResult(sorterStatus);
        
		// The constructor encodes the body as UTF-8 bytes; the setContentType call below replaces
		// the type header the constructor would otherwise send.
		final StringEntity contentEntity  = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // Stays null if the POST throws, so the finally block closes only a response that was
        // actually returned.
        CloseableHttpResponse response = null;
        try
        {
        	response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
        	final HttpEntity entity = response.getEntity();
        	final byte[] contentBuffer = EntityUtils.toByteArray(entity);
        	// content is overwritten only after the body has been read, so an IOException from the
        	// POST or from the read still logs the request body below.
        	content = new String(contentBuffer, "UTF-8");
        	final JSONObject responseObj = new JSONObject(content);
        	
        	// A missing or null status is logged as a failure.
        	if(!responseObj.has("status") || responseObj.isNull("status")){
        		//no status in the response
        		printWebUploadFailed();
        		ret = false;
        	}else{
        		// getInt accepts a number or a numeric string. Any other value, or a body that is
        		// not JSON, throws a JSONException, which the IOException handler does not catch,
        		// so it leaves run after the finally block closes the response.
        		final int status = responseObj.getInt("status");
        		if(status == 1){
        			printWebUploadSuccess();
        			ret = true;
        		}else{
        			printWebUploadFailed();
        			ret = false;
        		}
        	}
        }catch(IOException ex){
        	LogUtil.LogError(logger,"[WebMachineStatusUploadCmd] Catch IO Exception when request sort info , Request Content:["+content+"]"+" Exception Message:"+ex.getMessage());
        	ret = false;
        }finally{
        	if(response != null)
        	{
        		try 
        		{
					response.close();
				} 
        		catch (IOException ex) 
        		{
					LogUtil.LogError(logger,"[WebMachineStatusUploadCmd] Catch an exception when close a http response :"+ex.getMessage());
				}
        	}
        }
        return ret;
	}
	
	/**
	 * Exceptions while building the log line are swallowed, so logging never changes the value run
	 * returns.
	 */
	private void printWebUploadFailed(){
		try {
			
			StringBuilder info  = new StringBuilder("[Offer Machine Status Upload Failed!]");
			info.append(",[Pipeline:");
			info.append(sorterStatus.getPipeline());
			info.append("],[Status:");
			info.append(sorterStatus.getStatus());
			info.append("]");
			
			LogUtil.LogDebug(logger,info.toString());
		} catch (Exception e) {
		}
	}
	
	private void printWebUploadSuccess(){
		try {
			StringBuilder info = new StringBuilder("[Offer Machine Status Upload Success]");
			info.append(",[Pipeline:");
			info.append(sorterStatus.getPipeline());
			info.append("],[Status:");
			info.append(sorterStatus.getStatus());
			info.append("]");
			LogUtil.LogDebug(logger,info.toString());
		} catch (Exception e) {
		}
	}


}
