/*
 * Decodes a packet-on frame, reporting that a parcel was loaded onto a car at a loading platform.
 * It reads the car id, platform id, mode and length-prefixed barcode and PLC id, and turns the
 * platform id into a global one using the channel's PlcInfo. For scanned mode it forwards
 * everything to the matching PlatInstance and echoes an acknowledgement to the PLC. In every case
 * where the platform exists, it broadcasts a JSON summary to all JSON clients. Any exception is
 * logged, and the frame then gets no reply.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.jsonserver.JsonChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.PlatInstance;
import com.brameto.server.components.PlatInstanceManager;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.data.PlcInfo;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

public class PacketOnDecoder implements Decoder {
	
	public static final String NAME = "PacketOn";
	
	private static class PacketOnDecoderHolder{
		private static final PacketOnDecoder INSTANCE = new PacketOnDecoder();
	}
	
	public static PacketOnDecoder getDecoderInstance() {
		return PacketOnDecoderHolder.INSTANCE;
	}
	
	protected static final Logger logger = Logger.getLogger(PacketOnDecoder.class);
	
	/**
	 * Layout: car id in bytes 3-4 as an unsigned big-endian short, platform in byte 5, mode in
	 * byte 6, barcode length in byte 7, barcode text from byte 8.
	 */
	private static final int CAR_ID_POSITION = 3;
	
	private static final int PLAT_ID_POSITION = 5;
	
	private static final int PLAT_MODE_POSITION = 6;
	
	private static final int BARCODE_LEN_POSITION = 7;
	
	private static final int BARCODE_POSITION = 8;
	
	/**
	 * Only mode 3 is processed as a load. Other modes still reach the client broadcast.
	 */
	private static final int PACKET_ON_MODE_SCANNED = 3;
	
	private PacketOnDecoder() {
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		PlcInfo plcInfo = null;
		String carId = null;
		String platId = null;
		String mode = null;
		String barcode = null;
		String plcId = null;
		try {
			byte[] content = (byte[])message;	
			plcInfo = SlotManager.getInstance().getPlcInfoByChannel(connection);
			// Frames from a channel with no registered PlcInfo are dropped without reply or log.
			if(plcInfo == null) return ;
			int carIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
			carId = String.valueOf(carIdValue);
			//get plat id
			int platIdBinary = (int)content[PLAT_ID_POSITION];
			// The raw platform number is kept so the handler gets both the physical id and the
			// adjusted global id.
			int phySicalPlatID  = platIdBinary;
			platIdBinary = platIdBinary + plcInfo.getAdjustPlatNumber();
			platId = String.valueOf(platIdBinary);
			//get mode
			int modeBinary = (int)content[PLAT_MODE_POSITION];
			mode = String.valueOf(modeBinary);
			//get barcode length
			int barcodeLen  = (int)content[BARCODE_LEN_POSITION];
			// get barcode
			barcode = new String(content,BARCODE_POSITION,barcodeLen,"UTF-8");
			// get plc id
			int plcIdLenPosition = BARCODE_POSITION + barcodeLen;
			int plcIdPosition = plcIdLenPosition + 1;
			int plcIdLen = (int)content[plcIdLenPosition];
			plcId = new String(content,plcIdPosition,plcIdLen,"UTF-8");
			PlatInstance platInstance = PlatInstanceManager.getInstance().getPlatById(platId);
			if(platInstance == null) {
			    // An unknown platform ends processing before the echo and before the client
			    // broadcast.
			    return;
			}
			if(modeBinary == PACKET_ON_MODE_SCANNED){
				platInstance.handlePacketOnCommand(platId,barcode,carId,plcId,mode,plcInfo.getCarFlag(),String.valueOf(phySicalPlatID));
				sendPacketEchoToPlc(connection,content);
			} else {
				sendErrorPlatModeToPLC();
			}
			sendPacketOnInfoToClient(carId,platId,mode,barcode);			
		} catch(Exception e) {
		    LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                    "PacketOn Decoder Error : exception info : " + e.getMessage(), 2));
		}
	}
	
	private void sendErrorPlatModeToPLC() {
		
	}
	
	private void sendPacketEchoToPlc(Channel channel,byte[] content) {
		if(content == null || content.length < 2) return ;
		
		// Overwrites the first two bytes of the received array in place and sends that same array
		// back as the echo, so the caller's message is changed.
		content[0] = 2;
		content[1] = 1;
		FrameChannelManager.getInstance().commitResponse(channel, content, false);
	}
	
	
	/**
	 * Builds a PacketOnInfo JSON message and sends the same bytes to every channel that
	 * JsonChannelManager lists. getBytes uses the platform's default charset.
	 */
	private void sendPacketOnInfoToClient(String carId,String platId,String mode,String barcode) { 
		  try {
			  LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"[SJ-],[ carId: " + carId + 
					  ",platId: " + platId + ",mode: " + mode + 
					  ",barcode: " + barcode + "]",3));
		      JSONObject sortInfoObj = new JSONObject();
		      sortInfoObj.put("ServiceName", "PacketOnInfo");
		      sortInfoObj.put("carId", carId);
		      sortInfoObj.put("platId", platId);
		      sortInfoObj.put("platMode", mode);
		      sortInfoObj.put("barcode",barcode);
		      String sortInfoStr = sortInfoObj.toString();
		      for(Channel channel : JsonChannelManager.getInstance().getChannelList()){
		        	JsonChannelManager.getInstance().commitResponse(channel, sortInfoStr.getBytes(), false);
		   	  }
		  } catch(Exception e) {
		      LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
		                "[PacketOnDecoder.sendPacketOnInfoToClient],[Packet on info send to remote logger error : " + e.getMessage() + "]",
		                2));
		  }
	}

	@Override
	public String getName() {
		return NAME;
	}


}
