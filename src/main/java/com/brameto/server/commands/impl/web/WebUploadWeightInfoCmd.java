/*
 * Uploads the weight recorded for one parcel, held in a PacketOnInfo, to the web server and
 * returns whether the server accepted it. run picks the production or debug host and port from
 * SorterParams, has SortProtocolCreator build the JSON body, posts it through the shared
 * WebCommandExecutor and reads the reply's status. Only a status of 1 yields true. Success and
 * failure each get a debug log line built from the PacketOnInfo, and once a response exists it is
 * closed in finally.
 */
package com.brameto.server.commands.impl.web;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.PacketOnInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebUploadWeightInfoCmd implements ICommand {

	public static final String NAME = "WebUploadWeightInfoCmd";
	
	private static final Logger logger = Logger.getLogger(WebUploadWeightInfoCmd.class);
	
	/**
	 * Read only: used for the request body and for the plat, car, tray and weight values in the
	 * log lines.
	 */
	private final PacketOnInfo packetOnInfo;
	
	public WebUploadWeightInfoCmd(PacketOnInfo param_packetOnInfo)
	{
		packetOnInfo = param_packetOnInfo;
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
    	// Turning data upload off redirects both host and port to the debug server.
    	if (!SorterParams.getInstance().isNeedDataUpload()) {
        	serverHost = SorterParams.getInstance().getDebugServerHost();
        	serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
		
        final String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        final HttpPost postRequest = new HttpPost(url);
        
        //create request string
        String content = SortProtocolCreator.getInstance().createUploadWeightResult(packetOnInfo);
        
		// The body is encoded as UTF-8; the content type set next replaces the one from the
		// constructor.
		final StringEntity contentEntity  = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // Left null if the POST throws, so finally closes only a response that was returned.
        CloseableHttpResponse response = null;
        try
        {
        	response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
        	final HttpEntity entity = response.getEntity();
        	final byte[] contentBuffer = EntityUtils.toByteArray(entity);
        	// content keeps the request body until the reply has been read, so an IOException log
        	// shows the data that was sent.
        	content = new String(contentBuffer, "UTF-8");
        	final JSONObject responseObj = new JSONObject(content);
        	
        	// A reply without status, or with a null status, is treated as a failure.
        	if(!responseObj.has("status") || responseObj.isNull("status")){
        		//no status in the response
        		printWebUploadWeightInfoFailed();
        		ret = false;
        	}else{
        		// A status that is not a number or numeric string throws a JSONException. It is
        		// not caught here, so it leaves run after the finally block.
        		final int status = responseObj.getInt("status");
        		if(status == 1){
        			printWebUploadWeightInfoSuccess();
        			ret = true;
        		}else{
        			printWebUploadWeightInfoFailed();
        			ret = false;
        		}
        	}
        }catch(IOException ex){
        	LogUtil.LogError(logger,"[WebUploadWeightInfoCmd] Catch IO Exception when request sort info , Request Content:["+content+"]"+" Exception Message:"+ex.getMessage());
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
					LogUtil.LogError(logger,"[WebUploadWeightInfoCmd] Catch an exception when close a http response :"+ex.getMessage());
				}
        	}
        }
        return ret;
	}
	
	/**
	 * The failure line names the plat id, car id and weight. Exceptions while building it are
	 * swallowed, so logging cannot alter the result.
	 */
	private void printWebUploadWeightInfoFailed(){
		try {
			
			StringBuilder info  = new StringBuilder("[Offer Weight Upload Failed!]");
			info.append(",[PlatId:");
			info.append(packetOnInfo.getPlatId());
			info.append("],[CarId:");
			info.append(packetOnInfo.getCarId());
			info.append("],[Status:");
			info.append(packetOnInfo.getWeight());
			info.append("]");
			
			LogUtil.LogDebug(logger,info.toString());
		} catch (Exception e) {
		}
	}
	
	/**
	 * The success line reports the tray code where the failure line reports the car id.
	 */
	private void printWebUploadWeightInfoSuccess(){
		try {
			StringBuilder info = new StringBuilder("[Offer Weight Upload Success]");
			info.append(",[PlatId:");
			info.append(packetOnInfo.getPlatId());
			info.append("],[TrayCode:");
			info.append(packetOnInfo.getTrayCode());
			info.append("],[Status:");
			info.append(packetOnInfo.getWeight());
			info.append("]");
			
			LogUtil.LogDebug(logger,info.toString());
		} catch (Exception e) {
		}
	}


}
