/*
 * Reports one sort result to the web server's sorting-result endpoint and returns whether the
 * server accepted it. run chooses the production or debug host and port from SorterParams, builds
 * the JSON body from the held SortResult with SortProtocolCreator, posts it via the shared
 * WebCommandExecutor and reads the reply's status. Only a status of 1 gives true. The outcome is
 * logged through one of two helpers that describe the result by its first SortInfo, and the
 * response is closed in finally.
 */
package com.brameto.server.commands.impl.web;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.WebCommandExecutor;
import com.brameto.common.log.LogUtil;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterParams;
import com.brameto.server.components.data.SortResult;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class WebPacketOffCmd implements ICommand {

	public static final String NAME = "WebPacketOffCmd";
	
	private static final Logger logger = Logger.getLogger(WebPacketOffCmd.class);
	
	/**
	 * Only read here: it feeds the request body and the log lines, and run never changes it.
	 */
	private final SortResult sortResult;
	
	public WebPacketOffCmd(SortResult param_sortResult)
	{
		sortResult = param_sortResult;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Boolean run(Object param) {
		
		Boolean ret = false;
		
		String urlPostFix = "/wcs/v2/sorting_result";
		
		String serverHost = SorterParams.getInstance().getServerHost();
        String serverPort = SorterParams.getInstance().getServerPort();
        // With data upload off, the debug server host and port replace the production ones.
        if (!SorterParams.getInstance().isNeedDataUpload()) {
        	serverHost = SorterParams.getInstance().getDebugServerHost();
        	serverPort = SorterParams.getInstance().getDebugServerPort();
		}
		
        final String url = "http://" + serverHost + ":" + serverPort + urlPostFix;
        final HttpPost postRequest = new HttpPost(url);
        
        //创建请求参数
        String content = SortProtocolCreator.getInstance().createSortResult(sortResult);
        
		// The body bytes are UTF-8; setting the content type afterwards replaces the header the
		// constructor set.
		final StringEntity contentEntity  = new StringEntity(content, "UTF-8");
		contentEntity.setContentEncoding("UTF-8");
		contentEntity.setContentType("application/json");
        postRequest.setEntity(contentEntity);

        // Null until the POST returns, so finally skips close when the call itself threw.
        CloseableHttpResponse response = null;
        try
        {
        	response = WebCommandExecutor.getInstance().doHttpServiceByPost(postRequest);
        	final HttpEntity entity = response.getEntity();
        	final byte[] contentBuffer = EntityUtils.toByteArray(entity);
        	// The reply body replaces the request body in content only after it has been read, so
        	// an IOException log still shows what was sent.
        	content = new String(contentBuffer, "UTF-8");
        	final JSONObject responseObj = new JSONObject(content);
        	
        	// A reply without status, or with a null status, is treated as a failure.
        	if(!responseObj.has("status") || responseObj.isNull("status")){
        		//没有返回状态
        		printWebPacketOffFailed();
        		ret = false;
        	}else{
        		// A status that is neither a number nor a numeric string throws a JSONException.
        		// It is not an IOException, so it propagates out of run after finally closes the
        		// response.
        		final int status = responseObj.getInt("status");
        		if(status == 1){
        			printWebPacketOffSuccess();
        			ret = true;
        		}else{
        			printWebPacketOffFailed();
        			ret = false;
        		}
        	}
        }catch(IOException ex){
        	LogUtil.LogError(logger,"[WebPacketOffCmd] Catch IO Exception when request sort info , Request Content:["+content+"]"+" Exception Message:"+ex.getMessage());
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
					LogUtil.LogError(logger,"[WebPacketOffCmd] Catch an exception when close a http response :"+ex.getMessage());
				}
        	}
        }
        return ret;
	}
	
	/**
	 * Logs the first barcode, the box code and the slot id. Any exception while building the line
	 * is dropped, so it never affects run's result.
	 */
	private void printWebPacketOffFailed(){
		try {
			//记录日志
			final StringBuilder infoBuidler = new StringBuilder("[Offer Packet Off Failed]");
			infoBuidler.append(",[barcode:");
			String barcode = "";
			// With no sort infos the barcode stays empty instead of failing on get(0).
			if (sortResult.getSortInfos().size() > 0) {
				barcode = sortResult.getSortInfos().get(0).getBarcode();
			}
			infoBuidler.append(barcode);
			infoBuidler.append("]");
			infoBuidler.append(",[boxCode:");
			infoBuidler.append(sortResult.getBoxCode());
			infoBuidler.append("]");
			infoBuidler.append(",[SlotId:");
			infoBuidler.append(sortResult.getSlotId());
			infoBuidler.append("]");
			LogUtil.LogDebug(logger,infoBuidler.toString());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Logs the barcode and the car, sorting, plat and PLC ids of the first SortInfo only.
	 */
	private void printWebPacketOffSuccess(){
		try {
			//记录日志
			StringBuilder info = new StringBuilder("[Offer Packet Off Success]");
			info.append(",[barcode:");
			String barcode = "";
			if (sortResult.getSortInfos().size() > 0) {
				barcode = sortResult.getSortInfos().get(0).getBarcode();
			}
			info.append(barcode);
			info.append("]");
			info.append(",[carId:");
			// With an empty list this get(0) throws; the catch below drops it, so no success line
			// is written.
			info.append(sortResult.getSortInfos().get(0).getCarId());
			info.append("]");
			info.append(",[SortingId:");
			info.append(sortResult.getSortInfos().get(0).getSortingId());
			info.append("]");
			info.append(",[PlatId:");
			info.append(sortResult.getSortInfos().get(0).getPlatId());
			info.append("]");
			info.append(",[PlcId:");
			info.append(sortResult.getSortInfos().get(0).getPlcId());
			info.append("]");
			LogUtil.LogDebug(logger,info.toString());
		} catch (Exception e) {
		}
	}

}
