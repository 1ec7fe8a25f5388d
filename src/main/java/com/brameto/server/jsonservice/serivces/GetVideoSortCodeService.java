/*
 * Passes a GetVideoSortCode message to the PlatInstance named by its platId, together with the
 * requesting channel, so that plat decides any reply. An unknown plat id is only logged.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.common.jsonserver.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class GetVideoSortCodeService implements JsonService{

	 /**
     * json格式平台服务名称
     */
    public static final String NAME = "GetVideoSortCode";
    
    private static final Logger logger = Logger.getLogger(GetVideoSortCodeService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		
		try {
            JSONObject request = (JSONObject) content;
            
        	// All four keys are required; if any is missing, getString throws, the catch logs a
        	// fixed message and the plat is never called.
        	String barcode = request.getString("barcode");
        	String complement = request.getString("complement");
        	String workerNumber = request.getString("workerNumber");
        	String platId = request.getString("platId");

			PlatInstance providePlatDelegate = PlatManager.getInstance().getPlatById(platId);//根据供件台ID获得相应的供件台参数
			if(providePlatDelegate==null){
				// Logged through LoggerExecutor as a LogTask; for example, platId "P9" with no
				// matching plat logs "plat  P9 is null" and sends nothing back.
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "plat  "+platId+" is null",2));
				return;
			}
			providePlatDelegate.handleVideoCodingMessage(platId,barcode,complement,workerNumber, channel);

        } catch (Exception e) {
        	LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"GetVideoSortCode Error : exception info : ",2));
        }
		
	}

}
