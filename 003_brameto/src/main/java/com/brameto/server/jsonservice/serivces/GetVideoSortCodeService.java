/*
 * Takes a video-coding result holding a barcode, three codes, a worker number and a plat id. It
 * accepts only barcodes listed in SortInfoManager's no-info map and forwards the codes, with the
 * car id stored for that barcode, to the named plat. It also records the requesting channel on the
 * plat as its video channel.
 */
package com.brameto.server.jsonservice.serivces;

import com.brameto.common.jsonservice.JsonService;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SortInfoManager;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * 视频编码信息获取service
 */

public class GetVideoSortCodeService implements JsonService{

	public static final String NAME = "GetVideoSortCode";
	private static final Logger logger = Logger.getLogger(GetVideoSortCodeService.class);
	
	@Override
	public void handleRequest(Channel channel, Object content) {
		try {
			JSONObject request = (JSONObject) content;
			// Every key read here is required, because getString throws on an absent key and the
			// outer catch then logs and drops the request.
			String barcode = request.getString("barcode");
			String code1 = request.getString("Code1");
			String code2 = request.getString("Code2");
			String code3 = request.getString("Code3");
			String workerNumber = request.getString("workerNumber"); //视频编码人员编号
			String carID = "";
			System.out.println("receive video coding request:" + barcode + " code1=" + code1 + " code2=" + code2);

			//先判断barcode是否在未拿到alva码的信息里面
			if (!SortInfoManager.getInstance().mapNoInfoBarcodes.containsKey(barcode)) {
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "video coding not found barcode "+barcode, 2));
				return;
			}
			
			//找到该barcode相关的数据
			//向拥有此barcode的plat推送视频编码信息
			String platId = request.getString("platId");
			// platId is read only after the barcode check, so an unknown barcode is rejected even
			// when platId is missing.
			PlatInstance platInstance = PlatInstanceManager.getInstance().getPlatById(platId);
			if (platInstance == null) {
				LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "plat  "+platId+" is null", 2));
				return;
			}
			// Stores the requesting channel on the plat before the coding message is handed over.
			platInstance.setVideoChannel(channel);

			if(!SortInfoManager.getInstance().mapNoInfoBarcodes.containsKey(barcode))
            {
            	LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "GetVideoSortCode Error : not cantain noinf barcode: "+barcode, 2));
            }
			// The map value is unboxed to int, so a null value, such as the barcode being removed
			// after the check above, throws NullPointerException, which the catch logs.
			int iCarID = SortInfoManager.getInstance().mapNoInfoBarcodes.get(barcode);
			
			// The car id is passed as its decimal string, for example 7 becomes "7".
			platInstance.handleVideoCodingMessage(platId, barcode, String.valueOf(iCarID), code1, code2, code3, workerNumber);
		} catch (Exception e) {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "GetVideoSortCode Error : exception info : ", 2));
		}
	}
}
