/*
 * Builds the byte frames the server sends to sorter controllers over Netty channels, and the JSON
 * strings and HTTP responses it uses to report sort events. Most frame builders size a byte array
 * from a constant plus two bytes per slot (and the barcode length for the platform command). They
 * then append REPLY_HEADER, a one-byte command code, the command's fields, a timestamp, a 0x01
 * byte and REPLY_ENDER, advancing a position cursor after each copy. Multi-byte numbers go through
 * FrameUtils' big-endian setters, and one-byte fields keep only the low 8 bits of their int.
 * doSendTshSlotsToPLC and sendContentEchoToPLC send their frames themselves through
 * FrameChannelManager; the other builders only return them.
 */
package com.brameto.server.components;

import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.SortResult;
import com.brameto.server.components.data.SorterStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.DynamicChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.Cookie;
import org.jboss.netty.handler.codec.http.CookieDecoder;
import org.jboss.netty.handler.codec.http.CookieEncoder;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.json.JSONObject;

public class SortProtocolCreator
{
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and JVM
     * class initialization guarantees it is built once even if the first calls are concurrent.
     */
    private static class SortProtocolManagerHolder {
	private static final SortProtocolCreator INSTANCE = new SortProtocolCreator();
    }
    private final static Logger logger = Logger.getLogger(SortProtocolCreator.class);
    /**
     * Machine-params frame length: command plus twelve parameter bytes is 13, and the serial byte
     * and ender take the last 3. That leaves 14 for the header and the FrameUtils timestamp.
     */
    private final static int MACHINE_PARAMS_SEND_BUFFER_SIZE = 30;
    private final static byte PLAT_MODE_SCANNED = (byte) 0x03;
    /**
     * The fields besides header and ender use 11 bytes (command, plat id, 8-byte time, 0x01), so
     * the header and ender must fit in the remaining 4.
     */
    private final static int RESET_PLAT_RESULT_BUFFER_SIZE = 15;
    /**
     * Lock and unlock frames: command 1, slot id 2, status 1, time 8 and 0x01 come to 13 bytes,
     * leaving 4 for header and ender.
     */
    private final static int SLOT_SOFT_LOCK_CONSTANT_SIZE = 17;
    /**
     * Both sort commands carry 18 bytes of fixed fields outside header, ender, barcode and slots.
     * Those are command and id fields 4, site code 2, slot count 1, sort mode 1, error code 1,
     * time 8 and 0x01 1. That leaves 10 for header, ender and any zero bytes after the ender.
     */
    private final static int SORT_CMD_CONSTANT_BUFFER_SIZE = 28;
    /**
     * Slot-plan frame: command, tsh value, slot count and serial byte take 4 bytes, so header,
     * FrameUtils timestamp and ender share the other 16.
     */
    private final static int TSH_SLOTS_SEND_BUFFER_SIZE = 20;
    
    public static SortProtocolCreator getInstance()
    {
    	return SortProtocolManagerHolder.INSTANCE;
    }
    
    private final Map<Integer, String> errorCodesMap;
    
    private SortProtocolCreator()
    {
    	errorCodesMap = new HashMap<Integer, String>();
    }
    
    /**
     * Uses the same millisecond wall clock that createSystemTimeToBuffer writes into frames.
     */
    public Timestamp createCurrentTimeStamp()
    {
    	return new Timestamp(System.currentTimeMillis());
    }
    
    /**
     * Frame 0x26 carries the MachineParams settings in fixed order. Each int except sorter speed
     * is cast to one byte, so a value such as 300 goes out as 44. Any exception, including a field
     * overrunning the 30 bytes, is logged and turns into a null return.
     */
    public byte[] createMachineParams()
    {
    	byte[] replyBuffer = null;
    	
    	try
    	{
       	    int bufferSize = MACHINE_PARAMS_SEND_BUFFER_SIZE;
    	    replyBuffer = new byte[bufferSize];
		
    	    int position = 0;
	    	byte[] Header = SortCommonDefines.REPLY_HEADER;
	    	System.arraycopy(Header, 0, replyBuffer, position, Header.length);
	    	position += Header.length;
		
	    	byte[] Command = {0x26};
	    	System.arraycopy(Command, 0, replyBuffer, position, Command.length);
	    	position += Command.length;

	    	int maxLoopCircles = MachineParams.getInstance().getMaxLoopCircles();
	    	byte[] maxLoopCirclesBuf = {(byte) maxLoopCircles};
	    	System.arraycopy(maxLoopCirclesBuf, 0, replyBuffer, position, maxLoopCirclesBuf.length);
	    	position += maxLoopCirclesBuf.length;

	    	int maxScanTimes = MachineParams.getInstance().getMaxScanTimes();
	    	byte[] maxScanTimesBuf = {(byte) maxScanTimes};
	    	System.arraycopy(maxScanTimesBuf, 0, replyBuffer, position, maxScanTimesBuf.length);
	    	position += maxScanTimesBuf.length;

	    	int clearMode = MachineParams.getInstance().getClearMode();
	    	byte[] clearModeBuf = {(byte) clearMode};
	    	System.arraycopy(clearModeBuf, 0, replyBuffer, position, clearModeBuf.length);
	    	position += clearModeBuf.length;

	    	// Sorter speed is the only two-byte parameter, so it occupies two consecutive offsets.
	    	int sorterMaintainSpeed = MachineParams.getInstance().getSorterSpeed();
	    	byte[] sorterMaintainSpeedBuf = new byte[2];
	    	FrameUtils.getInstance().setShortBigEndian(0, sorterMaintainSpeed, sorterMaintainSpeedBuf);
	    	System.arraycopy(sorterMaintainSpeedBuf, 0, replyBuffer, position, sorterMaintainSpeedBuf.length);
	    	position += sorterMaintainSpeedBuf.length;

            int startWarnTime = MachineParams.getInstance().getStartWarnTime();
	    	byte[] startWarnTimeBuf = {(byte) startWarnTime};
	    	System.arraycopy(startWarnTimeBuf, 0, replyBuffer, position, startWarnTimeBuf.length);
	    	position += startWarnTimeBuf.length;

            int clearStopTime = MachineParams.getInstance().getClearStopTime();
	    	byte[] clearStopTimeBuf = {(byte) clearStopTime};
	    	System.arraycopy(clearStopTimeBuf, 0, replyBuffer, position, clearStopTimeBuf.length);
	    	position += clearStopTimeBuf.length;

            int clearStopCircles = MachineParams.getInstance().getClearStopCircles();
	    	byte[] clearStopCirclesBuf = {(byte) clearStopCircles};
	    	System.arraycopy(clearStopCirclesBuf, 0, replyBuffer, position, clearStopCirclesBuf.length);
	    	position += clearStopCirclesBuf.length;

            int noreadWarn = MachineParams.getInstance().getNoreadWarn();
	    	byte[] noreadWarnBuf = {(byte) noreadWarn};
	    	System.arraycopy(noreadWarnBuf, 0, replyBuffer, position, noreadWarnBuf.length);
	    	position += noreadWarnBuf.length;

            int saveElecTime = MachineParams.getInstance().getSaveElecTime();
	    	byte[] saveElecTimeBuf = {(byte) saveElecTime};
	    	System.arraycopy(saveElecTimeBuf, 0, replyBuffer, position, saveElecTimeBuf.length);
	    	position += saveElecTimeBuf.length;

            int pidaiInterval = MachineParams.getInstance().getPidaiInterval();
	    	byte[] pidaiIntervalBuf = {(byte) pidaiInterval};
	    	System.arraycopy(pidaiIntervalBuf, 0, replyBuffer, position, pidaiIntervalBuf.length);
	    	position += pidaiIntervalBuf.length;

            int pidaiCheckTime = MachineParams.getInstance().getPidaiCheckTime();
	    	byte[] pidaiCheckTimeBuf = {(byte) pidaiCheckTime};
	    	System.arraycopy(pidaiCheckTimeBuf, 0, replyBuffer, position, pidaiCheckTimeBuf.length);
	    	position += pidaiCheckTimeBuf.length;

	    	// This frame takes its timestamp from FrameUtils rather than this class's own 8-byte
	    	// createSystemTimeToBuffer.
	    	byte[] timeBuffer = FrameUtils.getInstance().createSystemTimeToBuffer();
	    	System.arraycopy(timeBuffer, 0, replyBuffer, position, timeBuffer.length);
	    	position += timeBuffer.length;

	    	byte[] serialByte = {0x01};
	    	// The serial byte is written at length-3 instead of at position, so its offset depends
	    	// only on the 30-byte size; bytes between the timestamp and it stay zero.
	    	System.arraycopy(serialByte, 0, replyBuffer, (replyBuffer.length - 3), serialByte.length);
	    	position += serialByte.length;
		
	    	byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
	    	// Writing the ender at length-2 means REPLY_ENDER must be exactly 2 bytes long; a
	    	// longer ender throws into the catch and a shorter one leaves the last byte zero.
	    	System.arraycopy(replayEnder, 0, replyBuffer, (replyBuffer.length - 2), replayEnder.length);
	    	position += replayEnder.length;
    	}
    	catch(Exception ex)
    	{
    		LogUtil.LogError(logger, "[SortCommandManager.sendMachineParams] Create Machine Params Buffer Error -- Exception : " + ex);
    		replyBuffer = null;
    	}
    	return replyBuffer;
    }
    
    /**
     * Builds frame 0x0E for one platform. There is no try/catch, so if header and ender exceed the
     * 4 spare bytes the exception reaches the caller.
     */
    public byte[] createResetPlatBuffer(int platId)
    {
        byte[] replyBuffer = new byte[RESET_PLAT_RESULT_BUFFER_SIZE];
        int position = 0;
        byte[] Header = SortCommonDefines.REPLY_HEADER;
        System.arraycopy(Header, 0, replyBuffer, position, Header.length);
        position += Header.length;
        byte[] Command = {(byte) 0x0E};
        System.arraycopy(Command, 0, replyBuffer, position, Command.length);
        position += Command.length;
        // Only the low 8 bits of platId are sent; 300 becomes 44.
        byte[] platformId = {(byte) platId};
        System.arraycopy(platformId, 0, replyBuffer, position, platformId.length);
        position += platformId.length;
        byte[] timeStampBuffer = createSystemTimeToBuffer();
        System.arraycopy(timeStampBuffer, 0, replyBuffer, position, timeStampBuffer.length);
        position += timeStampBuffer.length;
        byte[] finalByte = {(byte) 0x01};
        System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
        position += finalByte.length;
        byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
        System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
        position += replayEnder.length;
	
        return replyBuffer;
    }
    
    /**
     * Builds sort frame 0x07 addressed by car id, listing every target slot as a two-byte value. A
     * non-numeric car id makes parseInt throw, and the catch logs it and returns null.
     */
    public byte[] createSortCmdWithCarID(SortInfo sortInfo)
    {
    	int slotsNum = sortInfo.getSlotsList().size();
    	// Example: three slots give 28 + 2*3 = 34 bytes.
    	int bufferLen = SORT_CMD_CONSTANT_BUFFER_SIZE + 2 * slotsNum;
    	byte[] replyBuffer = new byte[bufferLen];
    	try
    	{
    		int position = 0;
    		byte[] Header = SortCommonDefines.REPLY_HEADER;
    		System.arraycopy(Header, 0, replyBuffer, position, Header.length);
    		position += Header.length;
    		
    		byte[] Command = {(byte) 0x07};
    		System.arraycopy(Command, 0, replyBuffer, position, Command.length);
    		position += Command.length;
    		
    		int carId = Integer.parseInt(sortInfo.getCarId());
    		byte[] carIdBuf = new byte[2];
    		FrameUtils.getInstance().setShortBigEndian(0, carId, carIdBuf);
    		System.arraycopy(carIdBuf, 0, replyBuffer, position, carIdBuf.length);
    		position += carIdBuf.length;
    		
    		// obr is sent as a single byte, low 8 bits only.
    		int obr = sortInfo.getObr();
    		byte[] obrBuf = {(byte) obr};
    		System.arraycopy(obrBuf, 0, replyBuffer, position, obrBuf.length);
    		position += obrBuf.length;
    		
            byte[] siteCodeBuf = new byte[2];
            int siteCodeValue = sortInfo.getSiteCodeValue();
            FrameUtils.getInstance().setShortBigEndian(0, siteCodeValue, siteCodeBuf);
            System.arraycopy(siteCodeBuf, 0, replyBuffer, position, siteCodeBuf.length);
            position += siteCodeBuf.length;
            
            // The count is one byte, so 256 slots would be announced as 0 while all 512 slot bytes
            // are still written.
            byte[] slotsNumBuffer = {(byte) slotsNum};
            System.arraycopy(slotsNumBuffer, 0, replyBuffer, position, slotsNumBuffer.length);
            position += slotsNumBuffer.length;
            
            for (int slot : sortInfo.getSlotsList())
            {
                byte[] slotBuf = new byte[2];
                FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
                System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
                position += slotBuf.length;
            }
            
            // A null or non-numeric sort mode falls back to 0 instead of failing the whole frame;
            // a numeric one keeps only its low 8 bits.
            int sortMode = 0;
            try
            {
            	sortMode = Integer.parseInt(sortInfo.getSortMode());
            }
            catch(Exception ex)
            {
            	sortMode = 0x00;
            }
            byte[] sortModeBuf = {(byte) sortMode};
            System.arraycopy(sortModeBuf, 0, replyBuffer, position, sortModeBuf.length);
            position += sortModeBuf.length;
            
            byte[] svrErrorCodeBuff = {(byte) sortInfo.getErrorCodeSVR()};
            System.arraycopy(svrErrorCodeBuff, 0, replyBuffer, position, svrErrorCodeBuff.length);
            position += svrErrorCodeBuff.length;
            
            byte[] timeStampBuffer = createSystemTimeToBuffer();
            System.arraycopy(timeStampBuffer, 0, replyBuffer, position, timeStampBuffer.length);
            position += timeStampBuffer.length;
            
            // Every frame built here ends with 0x01 just before the ender.
            byte[] finalByte = {(byte) 0x01};
            System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
            position += finalByte.length;
            
            byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
            System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
            position += replayEnder.length;
    	}
    	catch(Exception ex)
    	{
    		LogUtil.LogError(logger, "[SortCommandManager.createSortInfoBuffer] Create Sort Info Buffer Error -- Exception : " + ex);
    		replyBuffer = null;
    	}
    	
    	return replyBuffer;
    }
    
    /**
     * Builds frame 0x12 marking one slot as locked with status byte 0x01; createSlotSoftUnLock has
     * the same layout with 0x13 and status 0.
     */
    public byte[] createSlotSoftLock(int slotId)
    {
    	int bufferLen = SLOT_SOFT_LOCK_CONSTANT_SIZE;
    	byte[] replyBuffer = new byte[bufferLen];
    	int position = 0;
    	byte[] Header = SortCommonDefines.REPLY_HEADER;
    	System.arraycopy(Header, 0, replyBuffer, position, Header.length);
    	position += Header.length;
    	
    	byte[] Command = {(byte) 0x12};
		System.arraycopy(Command, 0, replyBuffer, position, Command.length);
		position += Command.length;
		
		byte[] slotIdBuf = new byte[2];
		// The slot id occupies two bytes, so ids above 65535 cannot be expressed.
		FrameUtils.getInstance().setShortBigEndian(0, slotId, slotIdBuf);
		System.arraycopy(slotIdBuf, 0, replyBuffer, position, slotIdBuf.length);
		position += slotIdBuf.length;
		
		byte[] slotLockStatus = {(byte) 0x01};
		System.arraycopy(slotLockStatus, 0, replyBuffer, position, slotLockStatus.length);
		position += slotLockStatus.length;
		
		byte[] timeStampBuffer = createSystemTimeToBuffer();
		System.arraycopy(timeStampBuffer, 0, replyBuffer, position, timeStampBuffer.length);
		position += timeStampBuffer.length;
		
		byte[] finalByte = {(byte) 0x01};
		System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
		position += finalByte.length;
		
		byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
		System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
		position += replayEnder.length;
		
		return replyBuffer;
    }
    
    /**
     * Mirror of createSlotSoftLock with command 0x13 and status 0, same 17-byte length and no
     * exception handling.
     */
    public byte[] createSlotSoftUnLock(int slotId)
    {
        int bufferLen = SLOT_SOFT_LOCK_CONSTANT_SIZE;
        byte[] replyBuffer = new byte[bufferLen];
        int position = 0;
        byte[] Header = SortCommonDefines.REPLY_HEADER;
        System.arraycopy(Header, 0, replyBuffer, position, Header.length);
        position += Header.length;
        
        byte[] Command = {(byte) 0x13};
        System.arraycopy(Command, 0, replyBuffer, position, Command.length);
        position += Command.length;
        
        byte[] slotIdBuf = new byte[2];
        FrameUtils.getInstance().setShortBigEndian(0, slotId, slotIdBuf);
        System.arraycopy(slotIdBuf, 0, replyBuffer, position, slotIdBuf.length);
        position += slotIdBuf.length;
        
        int slotUnlock = 0;
        byte[] slotLockStatus = {(byte) slotUnlock};
        System.arraycopy(slotLockStatus, 0, replyBuffer, position, slotLockStatus.length);
        position += slotLockStatus.length;
        
        byte[] timeStampBuffer = createSystemTimeToBuffer();
        System.arraycopy(timeStampBuffer, 0, replyBuffer, position, timeStampBuffer.length);
        position += timeStampBuffer.length;
        
        byte[] finalByte = {(byte)0x01};
        System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
        position += finalByte.length;
        
        byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
        System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
        position += replayEnder.length;
        
        return replyBuffer;
    }
    
    /**
     * Builds sort frame 0x04 for a parcel seen at a platform, with plat mode fixed to
     * PLAT_MODE_SCANNED. It is laid out like createSortCmdWithCarID, except that plat id, mode,
     * barcode length and barcode bytes replace car id and obr.
     */
    public byte[] createSortCmdWithPlat(SortInfo sortInfo)
    {
    	String barcode = sortInfo.getBarcode();
    	// A null barcode is sent as the 8-character placeholder NoneCode, so the length field and
    	// buffer size stay consistent.
    	barcode = (barcode == null) ? "NoneCode" : barcode;
    	
    	int slotsNum = sortInfo.getSlotsList().size();
    	int barcodeLen = barcode.length();
    	
    	// Example: barcode ABC123 (6 characters) and two slots give 28 + 6 + 4 = 38 bytes.
    	int bufferLen = SORT_CMD_CONSTANT_BUFFER_SIZE + barcodeLen + 2 * slotsNum;
    	byte[] replyBuffer = new byte[bufferLen];
    	try
    	{
    		int position = 0;
    		byte[] Header = SortCommonDefines.REPLY_HEADER;
    		System.arraycopy(Header, 0, replyBuffer, position, Header.length);
    		position += Header.length;
    		
    		byte[] Command = {(byte) 0x04};
    		System.arraycopy(Command, 0, replyBuffer, position, Command.length);
    		position += Command.length;
    		
    		// A non-numeric plat id throws here, and the catch logs and returns null.
    		byte[] platId = {(byte) Integer.parseInt(sortInfo.getPlatId())};
    		System.arraycopy(platId, 0, replyBuffer, position, platId.length);
    		position += platId.length;
    		
    		byte[] platMode = {PLAT_MODE_SCANNED};
    		System.arraycopy(platMode, 0, replyBuffer, position, platMode.length);
    		position += platMode.length;
    		
    		// The length byte and buffer size count characters, while getBytes uses the platform
    		// default charset. A barcode must encode as one byte per character; otherwise later
    		// fields run past the end and the catch returns null.
    		byte[] barcodeLenBuf = {(byte) barcodeLen};
    		System.arraycopy(barcodeLenBuf, 0, replyBuffer, position, barcodeLenBuf.length);
    		position += barcodeLenBuf.length;
    		
    		byte[] barcodeBuf = barcode.getBytes();
    		System.arraycopy(barcodeBuf, 0, replyBuffer, position, barcodeBuf.length);
    		position += barcodeBuf.length;
    		
            byte[] siteCodeBuf = new byte[2];
            int siteCodeValue = sortInfo.getSiteCodeValue();
            FrameUtils.getInstance().setShortBigEndian(0, siteCodeValue, siteCodeBuf);
            System.arraycopy(siteCodeBuf, 0, replyBuffer, position, siteCodeBuf.length);
            position += siteCodeBuf.length;
            
            byte[] slotsNumBuf = {(byte) slotsNum};
            System.arraycopy(slotsNumBuf, 0, replyBuffer, position, slotsNumBuf.length);
            position += slotsNumBuf.length;
            
            for (int slot : sortInfo.getSlotsList())
            {
                byte[] slotBuf = new byte[2];
                FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
                System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
                position += slotBuf.length;
            }
    		
            int sortMode = 0;
            try
            {
            	sortMode = Integer.parseInt(sortInfo.getSortMode());
            }
            catch(Exception ex)
            {
            	sortMode = 0x00;
            }
            byte[] sortModeBuf = {(byte) sortMode};
            System.arraycopy(sortModeBuf, 0, replyBuffer, position, sortModeBuf.length);
            position += sortModeBuf.length;
            
            byte[] svrErrorCodeBuff = {(byte) sortInfo.getErrorCodeSVR()};
            System.arraycopy(svrErrorCodeBuff, 0, replyBuffer, position, svrErrorCodeBuff.length);
            position += svrErrorCodeBuff.length;
            
            byte[] scannedTimeBuffer = createSystemTimeToBuffer();
            System.arraycopy(scannedTimeBuffer, 0, replyBuffer, position, scannedTimeBuffer.length);
            position += scannedTimeBuffer.length;
    		
            byte[] finalByte = {(byte) 0x01};
            System.arraycopy(finalByte, 0, replyBuffer, position, finalByte.length);
            position += finalByte.length;
            
            byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
            System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
            position += replayEnder.length;
    	}
    	catch(Exception ex)
    	{
    		LogUtil.LogError(logger, "[SortProtocolCreator.createSortInfoWithPlat] Create Sort Info Buffer Error -- Exception : " + ex);
    		replyBuffer = null;
    	}
    	
    	return replyBuffer;
    }
    
    /**
     * Builds the JSON sort request for a scanned parcel, wrapping its single barcode in the
     * billCodes list and taking sortMode from MachineParams rather than from the SortInfo.
     */
    @SuppressWarnings("unchecked")
    public String createSortInfoResult(SortInfo sortInfo)
    {
    	JSONObject requestObj = new JSONObject();
    	List<String> barcodeList = new ArrayList<String>();
        barcodeList.add(sortInfo.getBarcode());
        
        requestObj.put("sortingId", sortInfo.getSortingId());
    	requestObj.put("trayCode", sortInfo.getTrayCode());
    	requestObj.put("trayStatus", sortInfo.getCarStatus());
    	requestObj.put("billCodes", barcodeList);
    	requestObj.put("pipeline", sortInfo.getSorterPipeline());
    	// sortingId was already put above; this put replaces it with the same value, so the JSON
    	// holds one sortingId key.
    	requestObj.put("sortingId", sortInfo.getSortingId());
    	requestObj.put("turnNumber", sortInfo.getTurnNumber());
    	// A SortInfo without a scanned timestamp throws NullPointerException here, and nothing in
    	// this method catches it.
    	requestObj.put("requestTime", sortInfo.getTimestampScanned().getTime());
        requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
    	
    	return requestObj.toString();
    }
    
    /**
     * Builds the JSON sort-completion report. A null result or an empty sortInfos list yields null
     * instead of a string.
     */
    @SuppressWarnings("unchecked")
	public String createSortResult(SortResult sortResult)
    {
    	if(sortResult == null || sortResult.getSortInfos().size() == 0)
    		return null;
    	
    	// Only the first SortInfo is reported; any further entries in the result are ignored.
    	SortInfo sortInfo = (SortInfo) sortResult.getSortInfos().get(0);
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("sortingId", sortInfo.getSortingId());
    	
    	requestObj.put("trayCode", sortInfo.getTrayCode());
    	requestObj.put("billCode", sortInfo.getBarcode());
    	requestObj.put("pipeline", sortInfo.getSorterPipeline());
    	requestObj.put("sortTime", Timestamp.valueOf(sortInfo.getTimePacketOff()));
    	requestObj.put("turnNumber", sortInfo.getTurnNumber());
    	requestObj.put("sortPortCode", sortInfo.getSortPortCode());
    	requestObj.put("parcelCode", sortInfo.getParcelCode());
    	requestObj.put("sortSource", sortInfo.getSortSource());
    	requestObj.put("sortCode", sortInfo.getSortCode());
        requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
    	
    	return requestObj.toString();
    }
    
    /**
     * switchTime is the time this JSON is built, not a time taken from the SorterStatus.
     */
    public String createMachineStatusResult(final SorterStatus sorterStatus)
    {
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("pipeline", sorterStatus.getPipeline());
    	long now = System.currentTimeMillis();
    	requestObj.put("switchTime", now);
    	requestObj.put("status", sorterStatus.getStatus());
        requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
    	
    	return requestObj.toString();
    }
    

    /**
     * Reuses the machine-status keys: pipeline holds the plat id and status holds the car id, with
     * switchTime stamped when the JSON is built.
     */
    public String createUploadWeightResult(final PacketOnInfo packetOnInfo)
    {
    	JSONObject requestObj = new JSONObject();
    	requestObj.put("pipeline", packetOnInfo.getPlatId());
    	long now = System.currentTimeMillis();
    	requestObj.put("switchTime", now);
    	requestObj.put("status", packetOnInfo.getCarId());
        requestObj.put("sortMode", MachineParams.getInstance().getSortMode());
    	
    	return requestObj.toString();
    }
    
    /**
     * Joins the last character of the pipeline with the car id zero-padded to at least three
     * digits. For example, L2 and 7 give 2007, and car id 1234 keeps all four digits.
     */
    public String createTrayCode(String sorterPipeline, String carId)
    {
    	String trayCode = null;
    	try
    	{
    		// 最后一字符
    		sorterPipeline = sorterPipeline.substring(sorterPipeline.length() - 1);
    		// 格式化为3位
    		String strCarId = String.format("%03d", Integer.valueOf(carId));
    		
    		trayCode = sorterPipeline + strCarId;
    	}
    	catch(Exception ex)
    	{
    		// If the substring already succeeded, sorterPipeline holds only the last character
    		// here, so L2 with car id x gives 2000. A null pipeline gives null000, and an empty
    		// one gives 000.
    		trayCode = sorterPipeline + "000";
    	}
    	
    	return trayCode;
    }
    
    /**
     * Joins the full pipeline with the dropped slot id padded to three digits. For example, L2 and
     * slot 15 give L2015, and slot -5 gives L2-05.
     */
    public String createSortPortCode(SortInfo sortInfo)
    {
    	String sortPortCode = null;
    	try
    	{
    		String sorterPipeline = sortInfo.getSorterPipeline();
    		int droppedSlotId = sortInfo.getDroppedSlotId();
    		// 格式化为3位
    		String strDroppedSlotId = String.format("%03d", Integer.valueOf(droppedSlotId));
    		
    		sortPortCode = sorterPipeline + strDroppedSlotId;
    	}
    	catch(Exception ex)
    	{
    		sortPortCode = sortInfo.getSorterPipeline() + "000";
    	}
    	
    	return sortPortCode;
    }
    
    /**
     * Joins the pipeline with the plat id padded to two digits. For example, L2 and 3 give L203,
     * and a null or empty plat id is treated as 0, giving L200.
     */
    public String createParcelCode(String SorterPipeline, String PlatId)
    {
    	String ParcelCode = null;
    	try
    	{
    		String platIdCode = PlatId;
    		if(platIdCode == null || platIdCode.equals(""))
    		{
    			platIdCode = "0";
    		}
    		// 格式化为2位
    		String platId = String.format("%02d", Integer.valueOf(platIdCode));
    		
    		ParcelCode = SorterPipeline + platId;
    	}
    	catch(Exception ex)
    	{
    		// A non-numeric plat id such as A falls back to the 00 suffix.
    		ParcelCode = SorterPipeline + "00";
    	}
    	
    	return ParcelCode;
    }
    
    /**
     * Writes the current epoch milliseconds into 8 bytes with FrameUtils' big-endian long setter;
     * the three sort and lock frame builders use this for their timestamp field.
     */
    public byte[] createSystemTimeToBuffer()
    {
    	byte[] timeBuffer = new byte[8];
    	long now = System.currentTimeMillis();
    	FrameUtils.getInstance().setLongBigEndian(0, now, timeBuffer);
    	
    	return timeBuffer;
    }
    
    
  // 发送分拣计划到PLC
  public void doSendTshSlotsToPLC(List<Integer> tshSlots, int tshValue) 
  {
      // Builds frame 0xF0 holding the tsh value and a two-byte entry per slot, then writes the
      // same array to every channel FrameChannelManager lists. A null list sends nothing, and any
      // exception is logged without its details.
      try 
      {     
    	  if(tshSlots == null) return;
    	  
    	  int factualSize = tshSlots.size();
          // Example: five slots give 20 + 10 = 30 bytes.
          int bufferSize =  TSH_SLOTS_SEND_BUFFER_SIZE + 2 * factualSize;
          byte[] replyBuffer = new byte[bufferSize];
          
          int position = 0;
          byte[] Header = SortCommonDefines.REPLY_HEADER;
          System.arraycopy(Header, 0, replyBuffer, position, Header.length);
          position += Header.length;
          
          byte[] Command = {(byte) 0xF0};
          System.arraycopy(Command, 0, replyBuffer, position, Command.length);
          position += Command.length;
          
          // tshValue and the slot count are single bytes; only their low 8 bits are sent.
          byte[] tshVlaueBuf = {(byte) tshValue};
          System.arraycopy(tshVlaueBuf, 0, replyBuffer, position, tshVlaueBuf.length);
          position += tshVlaueBuf.length;
          
          int slotCount = tshSlots.size();
          byte[] slotCountBuf = {(byte) slotCount};
          System.arraycopy(slotCountBuf, 0, replyBuffer, position, slotCountBuf.length);
          position += slotCountBuf.length;
          
          for (int slot: tshSlots) 
          {
              byte[] slotBuf = new byte[2];  
              FrameUtils.getInstance().setShortBigEndian(0, slot, slotBuf);
              System.arraycopy(slotBuf, 0, replyBuffer, position, slotBuf.length);
              position += slotBuf.length;
          }
          
          // As in createMachineParams, the timestamp comes from FrameUtils, not from this class's
          // createSystemTimeToBuffer.
          byte[] timeBuffer = FrameUtils.getInstance().createSystemTimeToBuffer();
          System.arraycopy(timeBuffer, 0, replyBuffer, position, timeBuffer.length);
          position += timeBuffer.length;
          
          byte[] serialByte = {0x01};
          System.arraycopy(serialByte, 0, replyBuffer, position, serialByte.length);
          position += serialByte.length;
          
          byte[] replayEnder = SortCommonDefines.REPLY_ENDER;
          System.arraycopy(replayEnder, 0, replyBuffer, position, replayEnder.length);
          position += replayEnder.length;
          
          // All channels receive the very same byte array; an exception on one channel skips the
          // channels after it.
          Channel[] channels = FrameChannelManager.getInstance().getChannelList();
          for(Channel tmpChannel : channels)
          {
              FrameChannelManager.getInstance().commitResponse(tmpChannel, replyBuffer, false);
          }
      } 
      catch (Exception ex) 
      {
          LogUtil.LogError(logger, "[SortProtocolCreator.doSendTshSlotsToPLC] Send sort plan items error:");
      }
  }

    public void init()
    {
    	
    }
    
    public void shutdown()
    {
    	
    }
    
    /**
     * Echoes a received frame back on the given channel after overwriting its first two bytes with
     * 0x02 and 0x01. The caller's array is modified in place, and a null array or one shorter than
     * 2 bytes is dropped silently.
     */
    public void sendContentEchoToPLC(byte[] content, Channel channel)
    {
        if(content == null || content.length < 2) return;
        content[0] = 0x02;
        content[1] = 0x01;
        
        Channel tmpChannel = channel;
        FrameChannelManager.getInstance().commitResponse(tmpChannel, content, false);
    }
    
    /**
     * Wraps a JSON string in an HTTP 1.1 200 response and echoes every cookie from the request's
     * Cookie header. The body bytes use the platform default charset.
     */
    public HttpResponse createHttpResponse(final HttpRequest request, final String strResponseJson)
    {
    	HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        // The buffer starts at the body's byte length, so writing the body fills it without
        // growing.
        ChannelBuffer responseContent = new DynamicChannelBuffer(strResponseJson.getBytes().length);
        responseContent.writeBytes(strResponseJson.getBytes());

        String cookieString = request.getHeader("Cookie");
        if (cookieString != null)
        {
        	CookieDecoder cookieDecoder = new CookieDecoder();
            Set<Cookie> cookies = cookieDecoder.decode(cookieString);
            if(!cookies.isEmpty())
            {
                // Echo the request cookies back to the client.
                for (Cookie cookie : cookies)
                {
                	// true selects server-side encoding, and a fresh encoder per cookie keeps each
                	// header to that one cookie.
                	CookieEncoder cookieEncoder = new CookieEncoder(true);
                	cookieEncoder.addCookie(cookie);
                	// Each request cookie goes out in its own Set-Cookie header built by the encoder.
                	response.addHeader("Set-Cookie", cookieEncoder.encode());
                }
            }
        }
        
        // These headers are set after the cookie loop; the status is set again to OK, the same
        // value the constructor gave.
        response.setHeader("Content-Type", "application/json");
        response.setHeader("Content-Encoding", "UTF-8");
        response.setStatus(HttpResponseStatus.OK);
        response.setContent(responseContent);
        
        return response;
    }
}
