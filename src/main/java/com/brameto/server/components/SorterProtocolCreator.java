/*
 * Builds every outgoing message for the sorter: binary frames for the PLC, and JSON strings for
 * the Luolai event service and the WMS. Each binary builder allocates a fixed-size array and then
 * copies in REPLY_HEADER, a command byte, the fields, usually the 8-byte ddHHmmss time from
 * createSystemTimeToBuffer, and REPLY_ENDER, moving a running offset forward. The size constants
 * match the layouts field by field, and together they imply that header plus ender take 4 bytes.
 * The JSON builders catch their own exceptions and still return whatever object was built.
 * createSlotLightBuffer also rewrites the prior light state stored in the SlotInfo, so the order
 * of calls for a slot matters. getDate and getMd5Val match an MD5 code against upcoming dates
 * salted with the configured slot package address.
 */
package com.brameto.server.components;

import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.data.OrderInfo;
import com.brameto.server.components.data.SlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.components.data.UploadReturnSkuInfo;
import com.brameto.server.controllers.luolai.LuolaiCommonParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SorterProtocolCreator
{
   /**
    * Holder idiom: the single instance is created when getInstance first touches this class.
    */
   private static class SorterProtocolCreatorHolder
   {
      private final static SorterProtocolCreator INSTANCE = new SorterProtocolCreator();
   }

   private final static Logger logger = Logger.getLogger(SorterProtocolCreator.class);
   /**
    * Written as the ScanMode byte in every plat sort frame.
    */
   private final static byte PLAT_MODE_SCANNED = 3;

   /**
    * 15 = header+ender 4 + command 1 + plat id 1 + time 8 + state 1.
    */
   private final static int RESET_PLAT_RRESULT_BUFFER_SIZE = 15;
   /**
    * 23 = header+ender 4 + command 1 + car id 2 + split 2 + 3-byte zero-slot filler + error 1 + id
    * length 1 + time 8 + end 1; each slot adds 2 bytes, and the plc id adds its own length.
    */
   private final static int SORT_INFO_CARID_CONSTANT_BUFFER_SIZE = 23;
   /**
    * 28 = header+ender 4 + command, plat, scan mode and barcode size 4 + slots command 1 + 3-byte
    * zero-slot filler + error 1 + weight 2 + volume 4 + time 8 + end 1; the barcode and 2 bytes
    * per slot come on top.
    */
   private final static int SORT_INFO_PLAT_CONSTANT_BUFFER_SIZE = 28;

   /**
    * 8 = header+ender 4 + command 1 + slot id 2 + state 1.
    */
   private final static int SLOT_LIGHT_OFF_BUFFER_SIZE = 8;

   // Luolai (003): WMS message header id and slot light frame size
   private static final int WMS_ORDER_FINISH_HEADER_ID = 31;
   private static final int SLOT_LIGHT_BUFFER_SIZE=0x14;

   public static SorterProtocolCreator getInstance()
   {
      return SorterProtocolCreatorHolder.INSTANCE;
   }
   private SorterProtocolCreator()
   {
   }

   /**
    * create a timestamp of the current system time
    */
   public Timestamp createCurrentTimeStamp()
   {
      // Used as the millisecond timestamp in the JSON builders and as the opTime value in the WMS
      // messages.
      return new Timestamp(System.currentTimeMillis());
   }

   /**
    * create the reset plat buffer
    * <p>
    * [SimbaStx][T_Sor_ResetPlat][PlatId][CurSysTime][RePlatState][SimbaEtx]
    * @param platId the id of the plat to reset
    * @return
    * the reset plat buffer
    */
   public byte[] createResetPlatBuffer(int platId)
   {
      // There is no try block here; the layout always fits the 15-byte constant, so the frame
      // needs no error path.
      byte[] replyBuffer = new byte[SorterProtocolCreator.RESET_PLAT_RRESULT_BUFFER_SIZE];

      int offSet = 0;
      // [SimbaStx]
      byte[] bStartBuf = CommonDefines.REPLY_HEADER;
      System.arraycopy(bStartBuf, 0, replyBuffer, offSet, bStartBuf.length);
      offSet += bStartBuf.length;

      /*
       * [T_Sor_ResetPlat 0x0E ]
       */
      byte[] typeBuf = { 14 };
      System.arraycopy(typeBuf, 0, replyBuffer, offSet, typeBuf.length);
      offSet += typeBuf.length;



      // Only the low 8 bits of platId are sent, so 300 goes out as 44.
      byte[] bSorterIDBuf = new byte[1];
      bSorterIDBuf[0] = (byte) platId;
      System.arraycopy(bSorterIDBuf, 0, replyBuffer, offSet, bSorterIDBuf.length);
      offSet += bSorterIDBuf.length;

      // [CurSysTime]
      byte[] pTempBuf = this.createSystemTimeToBuffer();
      System.arraycopy(pTempBuf, 0, replyBuffer, offSet, pTempBuf.length);
      offSet += pTempBuf.length;

      // [RePlatState]
      byte[] pState = new byte[1];
      // The RePlatState byte is always 1.
      pState[0] = (byte)1;
      System.arraycopy(pState, 0, replyBuffer, offSet, pState.length);
      offSet += pState.length;

      // [SimbaEtx]
      byte[] pTtxBuf = CommonDefines.REPLY_ENDER;
      System.arraycopy(pTtxBuf, 0, replyBuffer, offSet, pTtxBuf.length);
      offSet += pTtxBuf.length;

      return replyBuffer;
   }

   /**
    * create the sort info buffer addressed by car id
    * <p>
    * [SimbaStx][Command][CarID][Split][SlotCount][Slots][ErrorCode][PlcIdLength][PlcId][CurSysTime][End][SimbaEtx]
    *
    * @param sortInfo
    * the sort information to write
    *
    * @return
    * the sort info buffer, or null on error
    */
   public byte[] createSortInfoWithCarID(SortInfo sortInfo)
   {
      // the number of slots, 2 bytes each
      int iSlotsNumber = sortInfo.getSlotsList().size();
      // the plc id
      String sCarID = sortInfo.getPlcId();

      // calculate the size of buffer
      int bufferLen = SorterProtocolCreator.SORT_INFO_CARID_CONSTANT_BUFFER_SIZE + iSlotsNumber * 2 + sCarID.length();
      // For example, 2 slots and the plc id "P01" give 23 + 4 + 3 = 30 bytes.
      byte[] replyBuffer = new byte[bufferLen];
      // Any failure below, such as a non-numeric car id, turns the result into null instead of a
      // partial frame.
      try
      {
         int offSet = 0;
         // Add start flag
         byte[] bStartBuf = CommonDefines.REPLY_HEADER;
         System.arraycopy(bStartBuf, 0, replyBuffer, offSet, bStartBuf.length);
         offSet += bStartBuf.length;

         // command type, 1 byte
         byte[] typeBuf = { 7 };
         System.arraycopy(typeBuf, 0, replyBuffer, offSet, typeBuf.length);
         offSet += typeBuf.length;

         // car number without the machine name prefix
         String carId_sub = sortInfo.getCarId().replaceAll(sortInfo.getPlcmachinename() + "-", "");
         byte[] bCarIDBuf = new byte[2];
         // replaceAll treats machine name plus "-" as a regular expression, so car id "M1-012"
         // with machine name "M1" becomes "012" and then 12; a leftover that is not a number
         // throws NumberFormatException.
         int carIDNumber = Integer.parseInt(carId_sub);
         FrameUtils.getInstance().setShortBigEndian(0, carIDNumber, bCarIDBuf);
         System.arraycopy(bCarIDBuf, 0, replyBuffer, offSet, bCarIDBuf.length);
         offSet += bCarIDBuf.length;

         // Fixed split bytes written between the car id and the slot section.
         byte[] slotInfo_split = { -18, -18 };
         System.arraycopy(slotInfo_split, 0, replyBuffer, offSet, slotInfo_split.length);
         offSet += slotInfo_split.length;

         // With no target slots, a count of 1 followed by slot 0 is written, so the frame still
         // carries one slot entry.
         if(iSlotsNumber==0)
         {
            byte[] singleBag = {1,0,0};
            System.arraycopy(singleBag, 0, replyBuffer, offSet, singleBag.length);
            offSet += singleBag.length;
         }
         else
         {
            // Slots Number, 1 bytes
            byte[] iSlotsNumberBuf = new byte[1];
            // The count is cast to a byte, so only counts up to 255 survive intact.
            iSlotsNumberBuf[0] = (byte) iSlotsNumber;
            System.arraycopy(iSlotsNumberBuf, 0, replyBuffer, offSet, iSlotsNumberBuf.length);
            offSet += iSlotsNumberBuf.length;

            // Each slot number goes out as 2 bytes, in list order.
            for (Integer slotNum : sortInfo.getSlotsList())
            {
               int pair = slotNum;

               byte[] positionBuf = new byte[2];
               FrameUtils.getInstance().setShortBigEndian(0, pair, positionBuf);
               System.arraycopy(positionBuf, 0, replyBuffer, offSet, positionBuf.length);
               offSet += positionBuf.length;
            }
         }

         // Error code, 1 byte
         byte[] errorCode = { 0 };
         System.arraycopy(errorCode, 0, replyBuffer, offSet, errorCode.length);
         offSet += errorCode.length;

         // Length of plc id, 1 byte
         byte[] carIDLenBuf = { (byte) sCarID.length() };
         // The length byte uses the character count, while the bytes copied next come from
         // getBytes in the default charset.
         System.arraycopy(carIDLenBuf, 0, replyBuffer, offSet, carIDLenBuf.length);
         offSet += carIDLenBuf.length;

         // the content of plc id
         byte[] carIDBuf = sCarID.getBytes();
         System.arraycopy(carIDBuf, 0, replyBuffer, offSet, carIDBuf.length);
         offSet += carIDBuf.length;

         // Operator time, 8 bytes
         byte[] pTempBuf = this.createSystemTimeToBuffer();
         System.arraycopy(pTempBuf, 0, replyBuffer, offSet, pTempBuf.length);
         offSet += pTempBuf.length;

         // Write end flag
         byte[] endBuf = { 1 };
         System.arraycopy(endBuf, 0, replyBuffer, offSet, endBuf.length);
         offSet += endBuf.length;

         // Add end flag
         byte[] tBuf = CommonDefines.REPLY_ENDER;
         System.arraycopy(tBuf, 0, replyBuffer, offSet, tBuf.length);
         offSet += tBuf.length;
      }
      catch (Exception ex)
      {
         LoggerExecutor
               .getInstance()
               .execute(
                     new LogTask(new Log4jLogger(
                           SorterProtocolCreator.logger),
                           "[SortCommandManager.createSortInfoBuffer] Create Sort Info Buffer Error -- Exception : "
                                 + ex, 2));
         // Callers must check for null; the exception is only logged, at level 2.
         replyBuffer = null;
      }

      return replyBuffer;

   }

   /**
    * create the sort info buffer addressed by plat
    * <p>
    * [SimbaStx][Command][PlatId][ScanMode][BarcodeSize][Barcode][SlotsCommand][SlotCount][Slots][ErrorCode][Weight][Volume][CurSysTime][End][SimbaEtx]
    *
    * @param sortInfo
    * the sorterinfo information need to create a buffer
    *
    * @return
    * the sort info buffer, or null if the plat is unknown or on error
    */
   public byte[] createSortInfoWithPlat(SortInfo sortInfo)
   {
      // create the barcode
      String sBarcode = sortInfo.getBarcode();
      // A missing barcode is sent as the literal "NoneCode", and the size field and buffer length
      // use that text.
      if (null == sBarcode)
      {
         sBarcode = "NoneCode";
      }

      // map the plat id of the sort info
      String sPlatId = sortInfo.getPlatId();
      // An unknown plat makes this method return null before any buffer is allocated, without
      // logging.
      PlatInstance plat = PlatInstanceManager.getInstance().getPlatInstanceById(sPlatId);
      if (plat == null)
      {
         return null;
      }
      // The frame carries the plat's mapped id, not the id from sortInfo; it must parse as an
      // integer, and only its low byte is sent.
      sPlatId = plat.getMapPlatId();

      // read the slot number from slotsList
      int iSlotsNumber = sortInfo.getSlotsList().size();

      // read the length of barcode from barcode
      int barcodeLen = sBarcode.length();

      int bufferLen = SorterProtocolCreator.SORT_INFO_PLAT_CONSTANT_BUFFER_SIZE + barcodeLen + iSlotsNumber * 2;
      // For example, barcode "ABC123" with 1 slot gives 28 + 6 + 2 = 36 bytes.
      byte[] replyBuffer = new byte[bufferLen];
      try
      {
         int offSet = 0;
         // Add start flag
         byte[] bStartBuf = CommonDefines.REPLY_HEADER;
         System.arraycopy(bStartBuf, 0, replyBuffer, offSet, bStartBuf.length);
         offSet += bStartBuf.length;

         /*
          * [T_Sor_SortInfo_Plat]
          */
         byte[] typeBuf = { 4 };
         System.arraycopy(typeBuf, 0, replyBuffer, offSet, typeBuf.length);
         offSet += typeBuf.length;

         byte[] platId = { (byte) Integer.parseInt(sPlatId) };
         System.arraycopy(platId, 0, replyBuffer, offSet, platId.length);
         offSet += platId.length;

         // write the current mode of scan
         byte[] scanMode = { SorterProtocolCreator.PLAT_MODE_SCANNED };
         // The scan mode is always PLAT_MODE_SCANNED, whatever the sort source.
         System.arraycopy(scanMode, 0, replyBuffer, offSet, scanMode.length);
         offSet += scanMode.length;

         // [BarcodeSize]
         byte[] bTempBuf = new byte[1];
         bTempBuf[0] = (byte) sBarcode.length();
         System.arraycopy(bTempBuf, 0, replyBuffer, offSet, bTempBuf.length);
         offSet += bTempBuf.length;

         // [Barcode]
         byte[] bCodBuf = sBarcode.getBytes();
         System.arraycopy(bCodBuf, 0, replyBuffer, offSet, bCodBuf.length);
         offSet += bCodBuf.length;

         //slots command
         final byte[] slotsSplit = { 7 };
         System.arraycopy(slotsSplit, 0, replyBuffer, offSet, slotsSplit.length);
         offSet += slotsSplit.length;
         // Same zero-slot filler as in createSortInfoWithCarID: count 1 and slot 0.
         if(iSlotsNumber==0)
         {
            byte[] singleBag = {1,0,0};
            System.arraycopy(singleBag, 0, replyBuffer, offSet, singleBag.length);
            offSet += singleBag.length;
         }
         else
         {
            byte[] iSlotsNumberBuf = new byte[1];
            iSlotsNumberBuf[0] = (byte) iSlotsNumber;
            System.arraycopy(iSlotsNumberBuf, 0, replyBuffer, offSet, iSlotsNumberBuf.length);
            offSet += iSlotsNumberBuf.length;

            for (int yundaSlotId : sortInfo.getSlotsList())
            {
               byte[] yundaSlotIdbuf = new byte[2];
               FrameUtils.getInstance().setShortBigEndian(0, yundaSlotId, yundaSlotIdbuf);
               System.arraycopy(yundaSlotIdbuf, 0, replyBuffer, offSet, yundaSlotIdbuf.length);
               offSet += yundaSlotIdbuf.length;
            }
         }

         // The error byte here is fixed, unlike the 0 sent in the car-id frame.
         final byte[] errorCode = { -32 };
         System.arraycopy(errorCode, 0, replyBuffer, offSet, errorCode.length);
         offSet += errorCode.length;

         // Weight and volume are fixed filler bytes; the sortInfo weight is not written into this
         // frame.
         byte[] weight_spilt = { -18, -18 };
         System.arraycopy(weight_spilt, 0, replyBuffer, offSet, weight_spilt.length);
         offSet += weight_spilt.length;

         byte[] volume_split = { -17, -17, -17, -17 };
         System.arraycopy(volume_split, 0, replyBuffer, offSet, volume_split.length);
         offSet += volume_split.length;

         // [CurSysTime]
         byte[] pTempBuf = this.createSystemTimeToBuffer();
         System.arraycopy(pTempBuf, 0, replyBuffer, offSet, pTempBuf.length);
         offSet += pTempBuf.length;

         // Write end flag
         byte[] endBuf = { 1 };
         System.arraycopy(endBuf, 0, replyBuffer, offSet, endBuf.length);
         offSet += endBuf.length;

         // Add end flag
         byte[] tBuf = CommonDefines.REPLY_ENDER;
         System.arraycopy(tBuf, 0, replyBuffer, offSet, tBuf.length);
         offSet += tBuf.length;
      }
      catch (Exception ex)
      {
         LoggerExecutor
               .getInstance()
               .execute(
                     new LogTask(new Log4jLogger(
                           SorterProtocolCreator.logger),
                           "[SortCommandManager.createSortInfoWithPlat] Create Sort Info Buffer Error -- Exception : "
                                 + ex, 2));
         replyBuffer = null;
      }

      return replyBuffer;
   }

   /**
    * create the system time stamp buffer
    * Format: "ddHHmmss" sample: "01010802"
    * @return
    * the buffer of system time
    */
   public byte[] createSystemTimeToBuffer()
   {
      // A new formatter per call because SimpleDateFormat is not thread-safe. It gives day of
      // month, 24-hour hour, minutes and seconds, so the 5th at 14:03:09 gives "05140309", 8 ASCII
      // digit bytes.
      SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss");
      String sTime = sdf.format(new Date());
      byte[] btime = sTime.getBytes();
      return btime;
   }

   public void init()
   {

   }

   public void shutdown()
   {

   }

   /**
    * 格口投递扫描信息
    * @param sortInfo 下发信息
    * @return 扫描信息
    */
   public String createScanMsg(SortInfo sortInfo) {
      // Shape: {"ServiceName":"PlatScan","content":{productId, deviceId, method, event, timestamp,
      // paramsList:[one param object]}}; sendObj is filled only at the end, so any exception
      // earlier returns "{}".
      JSONObject sendObj = new JSONObject();
      JSONObject requestObj = new JSONObject();
      try {
         requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
         requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
         requestObj.put("method", "event");
         requestObj.put("event", "scanInfo");
         requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

         JSONObject param = new JSONObject();
         JSONArray paramsList = new JSONArray();
         JSONObject dataObj = sortInfo.getDataObj();
         String strWorkerNumber = dataObj.optString("workerNumber", null);
         // optString with a null default lets a missing workerNumber be sent as an empty string
         // instead of failing.
         if (strWorkerNumber == null) {
            strWorkerNumber = "";
         }

         double dweight = sortInfo.getWeight();

         param.put("inductionNo", sortInfo.getPlcPlatID());
         param.put("layerNo", sortInfo.getLayer());
         param.put("waybillNo", sortInfo.getBarcode());
         param.put("empNo", strWorkerNumber);
         // A null scanned timestamp throws here and yields "{}".
         param.put("scanTime", sortInfo.getTimestampScanned().getTime());
         param.put("weight", dweight);

         paramsList.put(param);
         requestObj.put("paramsList", paramsList);
         sendObj.put("ServiceName", "PlatScan");
         sendObj.put("content", requestObj);
      } catch (Exception ex) {
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
                           + ex, 2));
      }
      return sendObj.toString();
   }

   /**
    * 创建格口投递信息
    * @param sortInfo 下发信息
    * @return 格口投递信息
    */
   public String createDropMsg(SortInfo sortInfo) {
      JSONObject sendObj = new JSONObject();
      JSONObject requestObj = new JSONObject();
      try {
         requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
         requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
         requestObj.put("method", "event");
         requestObj.put("event", "packageInfo");
         requestObj.put("timestamp", sortInfo.getTimestampPacketOff().getTime());

         JSONArray paramList = new JSONArray();
         JSONObject param = new JSONObject();
         JSONArray chuteList = new JSONArray();

         // The mode is 1 unless LuolaiCommonParams reports "departure", which gives 2; a null mode
         // throws and the method returns "{}".
         int stoMode = 1; // 1上车 2 下车
         JSONObject dataObj = sortInfo.getDataObj();
         String stoStrMode = "none";
         String currentMode = LuolaiCommonParams.getInstance().getStoMode();
         if(currentMode.equals("departure")) {
            stoMode = 2;
         }

         String strWorkerNumber = dataObj.optString("workerNumber", null);
         if (strWorkerNumber == null) {
            strWorkerNumber = "";
         }
         String carId = sortInfo.getCarId();
         // A missing or empty car id becomes tray 0 instead of failing parseInt.
         if (carId == null || carId.equals("")) {
            carId = "0";
         }

         // Only the text after the first "-" is kept, so "M1-7" becomes tray 7, while "A-1-2"
         // keeps "1-2", which fails parseInt and gives "{}".
         if (carId.contains("-")) {
            carId = carId.substring(carId.indexOf("-") + 1);
         }

         double dweight = sortInfo.getWeight();

         param.put("mode", stoMode);
         param.put("inductionNo", sortInfo.getPlcPlatID());
         param.put("trayNo", Integer.parseInt(carId));
         param.put("layerNo", sortInfo.getLayer());
         param.put("chuteNo", sortInfo.getDroppedSlotId());
         // chuteCode is always an empty array.
         param.put("chuteCode", chuteList);

         param.put("bagCode", sortInfo.getPackCode());
         param.put("transportTaskNo", "");
         param.put("waybillNo", sortInfo.getBarcode());
         param.put("scanTime", sortInfo.getTimestampScanned().getTime());
         param.put("opTime", sortInfo.getTimestampPacketOff().getTime());
         param.put("logicChute", 0);
         param.put("landOnTrayTime", sortInfo.getTimestampPacketOn().getTime());
         param.put("empNo", strWorkerNumber);
         param.put("sourceCode", sortInfo.getSortSource());
         param.put("weight", dweight);
         // The planned slots list is put as-is next to the actual dropped slot in chuteNo.
         param.put("plannedChuteNo", sortInfo.getSlotsList());

         int resultCode = sortInfo.getServerErrorCode();
         // A positive rookie server error replaces the server error code; 0 or below keeps the
         // server code.
         if(sortInfo.getRookieServerError() > 0) {
            resultCode = sortInfo.getRookieServerError();
         }

         param.put("resultCode", resultCode);

         // cycleNum is half the turn count in integer division (5 gives 2), formatted to one
         // decimal through the default locale and parsed back.
         double turnNumber = Integer.parseInt(sortInfo.getTurnNumber())/2;
         String result = String.format("%.1f",turnNumber);
         turnNumber= Double.parseDouble(result);
         param.put("cycleNum", turnNumber);

         paramList.put(param);
         requestObj.put("paramsList", paramList);
         sendObj.put("ServiceName", "PackOff");
         sendObj.put("content", requestObj);
      } catch (Exception ex) {
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
                           + ex, 2));
      }
      return sendObj.toString();
   }

   /**
    * 上报格口关联关系，一个格口多个包
    * @param packageCode 上报包号
    * @param chuteNo 格口号
    * @return 格口投递信息
    */
   public String createPackageMsg(String packageCode,int chuteNo) {
      JSONObject sendObj = new JSONObject();
      // Reports the bag bound to a chute. empNo is always empty and opTime is the current
      // millisecond minus 1.
      JSONObject requestObj = new JSONObject();
      try {
         requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
         requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
         requestObj.put("method", "event");
         requestObj.put("event", "chuteBag");
         requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

         JSONObject param = new JSONObject();
         JSONArray paramsList = new JSONArray();
         String strWorkerNumber ="";

         param.put("chuteNo", chuteNo);
         param.put("bagCode", packageCode);
         param.put("empNo", strWorkerNumber);
         param.put("opTime", getInstance().createCurrentTimeStamp().getTime()-1);

         paramsList.put(param);
         requestObj.put("paramsList", paramsList);
         sendObj.put("ServiceName", "Package");
         sendObj.put("content", requestObj);
      } catch (Exception ex) {
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
                           + ex, 2));
      }
      return sendObj.toString();
   }

   /*** 创建回传的滑槽状态信息 */
   public String createSlotStatusMsg(int lockStatus,SlotInfo slot) {
      JSONObject sendObj = new JSONObject();
      JSONObject requestObj = new JSONObject();
      try {
         requestObj.put("productId", LuolaiCommonParams.getInstance().getProductID());
         requestObj.put("deviceId", LuolaiCommonParams.getInstance().getDeviceID());
         requestObj.put("method", "event");
         requestObj.put("event", "chuteStatus");
         requestObj.put("timestamp", getInstance().createCurrentTimeStamp().getTime());

         JSONObject param = new JSONObject();
         JSONArray paramsList = new JSONArray();

         // The slot id must parse as an integer, otherwise the method returns "{}".
         param.put("chuteNo", Integer.parseInt(slot.getSlotId()));
         param.put("status", lockStatus);
         // A null pack code throws on the comparison below, and the message comes back as "{}".
         String packageCode = slot.getPackCode();
         // 未绑定包码时给前端传空
         if (packageCode.equalsIgnoreCase("unbind")
               || packageCode.equalsIgnoreCase("none")) {
            packageCode = "";
         }
         param.put("bagCode", packageCode);
         param.put("opTime", getInstance().createCurrentTimeStamp().getTime());
         param.put("mailCount", slot.getMailCount());
         param.put("totalWeight", slot.getTotalWeight());
         param.put("opId", slot.getOpID());

         paramsList.put(param);
         requestObj.put("paramsList", paramsList);
         sendObj.put("ServiceName", "SlotStatus");
         sendObj.put("content", requestObj);
      } catch (Exception ex) {
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createSlotLockUnLockMsg] createSlotLockUnLockMsg Error -- Exception : "
                           + ex, 2));
      }
      return sendObj.toString();
   }

   /**
    * 批量上报滑槽回仓的SKU信息
    * @param uploadReturnSkuInfo 所有SKU信息
    * @return 上报SKU信息
    */
   public String createReturnSkuMsg(UploadReturnSkuInfo uploadReturnSkuInfo){
      JSONObject sendObj = new JSONObject();
      try {
         // HeaderID is 32, one above the order-finish header, so the WMS can tell the two message
         // kinds apart.
         sendObj.put("HeaderID", WMS_ORDER_FINISH_HEADER_ID+1);
         sendObj.put("Uuid", SlotManager.getInstance().createUUID());
         sendObj.put("ServiceName", "RejectSlotPackage");
         sendObj.put("Slot", uploadReturnSkuInfo.getSlotId());
         JSONArray Skus = new JSONArray();
         Map<String, UploadReturnSkuInfo> returnSkuMap = uploadReturnSkuInfo.getUploadReturnSkuMap();
         // One Sku object per map entry, each repeating the batch code of the outer info; an empty
         // map sends an empty Skus array.
         for(Map.Entry<String, UploadReturnSkuInfo> entry : returnSkuMap.entrySet()) {
            JSONObject skuObj = new JSONObject();
            UploadReturnSkuInfo skuInfo = entry.getValue();
            skuObj.put("Sku",skuInfo.getSkuBarcode());
            skuObj.put("Number",skuInfo.getSkuNum());
            skuObj.put("ItemName",skuInfo.getItemName());
            skuObj.put("BatchNumber",uploadReturnSkuInfo.getBatchCode());
            Skus.put(skuObj);
         }
         sendObj.put("Skus", Skus);
         sendObj.put("opTime", getInstance().createCurrentTimeStamp());
      } catch (Exception ex) {
         // Fields are put straight onto sendObj, so a failure part way returns the fields written
         // so far, still followed by "#".
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createDropMsg] createDropMsg Error -- Exception : "
                           + ex, 2));
      }
      // 添加结束符"#"
      return sendObj.toString() + "#";
   }

   /**
    * 	包港关闭信息
    * @param slotInfo 关闭包港信息
    * @return 关闭包港信息
    */
   public String createOrderFinishMsg(SlotInfo slotInfo) {
      String serviceName = "SlotPackage";
      JSONObject sendObj = new JSONObject();
      try {
         // Every sendObj field is put after the SKU loop, so an exception inside the loop returns
         // "{}#".
         String uuid = SlotManager.getInstance().createUUID();
         String lpn = slotInfo.getLpn();
         int lpnQty = slotInfo.getLpnQty();//此处指总件数
         int actLpnQty = slotInfo.getMailCount();
         int slotID = Integer.parseInt(slotInfo.getSlotId());

         JSONArray skuArray = new JSONArray();// SKU

         Map<String, OrderInfo> mapSku = slotInfo.getSkuMap();
         for (Map.Entry<String, OrderInfo> entry : mapSku.entrySet()) {
            JSONObject skuObj = new JSONObject();
            OrderInfo order = entry.getValue();
            skuObj.put("sku", order.getSkuBarcode());
            skuObj.put("ActSkuQty", order.getPackOffQty());

            // For example, 5 ordered and 7 packed off gives -2; that is logged, and the -2 is
            // still sent below because the value is not clamped.
            int lostSkuQty = order.getSkuQty() - order.getPackOffQty();
            if (lostSkuQty < 0) {
               LoggerExecutor.getInstance().execute(
                     new LogTask(
                           new Log4jLogger(logger),
                           "[SortCommandManager.createOrderFinishMsg] createOrderFinishMsg Error  sku:"
                                 +order.getSkuBarcode()+" lostQty="+lostSkuQty, 2));
            }
            skuObj.put("LostSkuQty", (order.getSkuQty() - order
                  .getPackOffQty()));
            skuArray.put(skuObj);
         }

         sendObj.put("HeaderID", WMS_ORDER_FINISH_HEADER_ID);
         sendObj.put("ServiceName", serviceName);
         sendObj.put("Uuid", uuid);
         sendObj.put("Lpn", lpn);
         sendObj.put("LpnQty", lpnQty);
         sendObj.put("ActLpnQty", actLpnQty);
         // Unlike the SKU loss, this one is clamped: LpnQty 10 with 12 mails gives 0, and with 7
         // mails gives 3.
         int lostLpnQty = (lpnQty - actLpnQty);
         if (lostLpnQty<0){
            lostLpnQty=0;
         }
         sendObj.put("LostLpnQty", lostLpnQty);
         sendObj.put("Slot", slotID);
         sendObj.put("Skus", skuArray);
         sendObj.put("opTime", getInstance().createCurrentTimeStamp());

      } catch (Exception ex) {
         LoggerExecutor.getInstance().execute(
               new LogTask(
                     new Log4jLogger(logger),
                     "[SortCommandManager.createOrderFinishMsg] createOrderFinishMsg Error -- Exception : "
                           + ex, 2));
      }
      return sendObj.toString() + "#";
   }

   /**
    * 根据滑槽在WMS中是否锁 和 是否有任务 显示不同的灯的状态
    * 需要先设置好SlotInfo中的影子状态
    * @param slotInfo：滑槽信息
    * @return 灯光状态信息
    */
   public byte[] createSlotLightBuffer(SlotInfo slotInfo){
      // There is no try block in this method, so a non-numeric slot id or a null prior colour
      // throws to the caller.
      int slotID = Integer.parseInt(slotInfo.getSlotId());
      int greenLightStatus = 0;
      int redLightStatus = 0;
      int yellowLightStatus = 0;
      // 滑槽在WMS中未锁定且非影子状态 根据LPN状态和任务显示绿、黄或红灯
      if ((slotInfo.getIsLocked() == 0 && slotInfo.getIsShadow()==0))
      {
         // LPN status 1 lights green and 2 lights yellow; otherwise red 1 only when a task is in
         // process, and if none of these hold, all lights stay 0 and the stored prior state is
         // left unchanged.
         if (slotInfo.getLpnStatus()==1){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light green",1));
            greenLightStatus = 1;
            slotInfo.setPriorLightColor("G");
            slotInfo.setPriorShadow(false);
         }
         else if (slotInfo.getLpnStatus()==2){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light yellow",1));
            yellowLightStatus = 1;
            slotInfo.setPriorLightColor("Y");
            slotInfo.setPriorShadow(false);
         }else if (slotInfo.getLpnTaskInProcess()>0){
            // Each normal branch records the colour it sent and clears the prior-shadow flag, so a
            // later shadow period can restore this colour.
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red stable",1));
            redLightStatus = 1;
            slotInfo.setPriorLightColor("R");
            slotInfo.setPriorShadow(false);
         }
      }
      // 滑槽被锁定且非影子状态 顶灯红灯(RS)
      else if (slotInfo.getIsLocked() == 1 && slotInfo.getIsShadow()==0)
      {
         LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red RS",1));
         redLightStatus = 2;
         slotInfo.setPriorLightColor("RS");
         slotInfo.setPriorShadow(false);
      }
      else if (slotInfo.getIsShadow()==1){
         // A shadow slot shows red 2 whatever its lock state, and leaves the stored prior colour
         // untouched so it can be restored later.
         LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light red RS coz cur slot is shadow",1));
         redLightStatus = 2;
         slotInfo.setPriorShadow(true);
      }
      else if (slotInfo.getIsShadow()==0 && slotInfo.isPriorShadow()){
         // Since isShadow 0 with isLocked 0 or 1 is handled above, this restore branch runs only
         // when isLocked is neither 0 nor 1; an unrecognised prior colour leaves all lights at 0.
         String priorColor = slotInfo.getPriorLightColor();
         if (priorColor.equalsIgnoreCase("G")){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light Green coz of prior is G",1));
            greenLightStatus = 1;
            slotInfo.setPriorLightColor("G");
            slotInfo.setPriorShadow(false);
         }
         else if (priorColor.equalsIgnoreCase("Y")){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light Yellow  coz of prior is Y",1));
            yellowLightStatus = 1;
            slotInfo.setPriorLightColor("Y");
            slotInfo.setPriorShadow(false);
         }
         else if (priorColor.equalsIgnoreCase("R")){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light R  coz of prior is R",1));
            redLightStatus = 1;
            slotInfo.setPriorLightColor("R");
            slotInfo.setPriorShadow(false);
         }
         else if (priorColor.equalsIgnoreCase("RS")){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),"send "+slotID+" light RS  coz of prior is RS",1));
            redLightStatus = 2;
            slotInfo.setPriorLightColor("RS");
            slotInfo.setPriorShadow(false);
         }
      }

      // The raw lock value is sent as-is in the lock byte.
      int slotStatus = slotInfo.getIsLocked();

      // 4 header+ender + command 1 + slot 2 + 3 light bytes + lock 1 + time 8 + final 1 = 20.
      int bufferLen = SLOT_LIGHT_BUFFER_SIZE; //0x14= 20
      //(H) (C)40 (slot)00 00 (greenlight)00 (redlight)00 (yellowlight)00 (istlockeds)00
      // (T)ddHHmmss (final)01 (E)

      byte[] replyBuffer = new byte[bufferLen];
      byte[] currentBuffer;
      int currentPosition = 0;
      // copy header
      currentBuffer = CommonDefines.REPLY_HEADER;
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;

      // copy command
      currentBuffer = new byte[] { 64 };
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                     currentBuffer.length);
      currentPosition += currentBuffer.length;

      // copy slot
      currentBuffer = new byte[2];
      int plcSlot = slotID;
      FrameUtils.getInstance().setShortBigEndian(0,plcSlot, currentBuffer);
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;

      //COPY GREEN
      currentBuffer = new byte[]{(byte) greenLightStatus};
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                     currentBuffer.length);
      currentPosition += currentBuffer.length;

      //COPY RED
      currentBuffer = new byte[]{(byte) redLightStatus};
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                     currentBuffer.length);
      currentPosition += currentBuffer.length;

      //COPY YELLOW
      currentBuffer = new byte[]{(byte) yellowLightStatus};
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                     currentBuffer.length);
      currentPosition += currentBuffer.length;

      // copy isSlotLocked
      currentBuffer = new byte[] { (byte) slotStatus };
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;

      // copy timestamp
      currentBuffer = createSystemTimeToBuffer();
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;

      // copy final result field [1byte]
      currentBuffer = new byte[] { 0x01 };
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;
      // copy ender field
      currentBuffer = CommonDefines.REPLY_ENDER;
      System.arraycopy(currentBuffer, 0, replyBuffer, currentPosition,
                   currentBuffer.length);
      currentPosition += currentBuffer.length;

      return replyBuffer;

   }

   // searches the upcoming days for the date whose md5 value matches md5Code
   public String getDate(String md5Code)
   {
      // Returns "" when no date matches.
      String resDate = "";
      int countTime = 1;
      // Tries tomorrow through 9999 days ahead, one MD5 each, starting each step from a fresh
      // Calendar at the current time.
      while (countTime < 10000)
      {
         SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
         Calendar c = Calendar.getInstance();
         c.add(Calendar.DATE, countTime);
         countTime++;
         String md5Val = this.getMd5Val(sf.format(c.getTime()));
         // The comparison ignores case, so upper-case codes also match the lower-case hex from
         // getMd5Val.
         if (md5Code.equalsIgnoreCase(md5Val))
         {
            resDate = sf.format(c.getTime());
            break;
         }
      }
      return resDate;
   }

   public String getMd5Val(String val)
   {
      String res = "";
      try
      {
         // The input is salted as "<plcSlotPackageAddress>-yyyy-MM-dd", so the same date gives a
         // different code under a different address.
         val = SorterParameter.getInstance().getPlcSlotPackageAddress() + "-" + val;
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         byte[] md5Bytes = md5.digest(val.getBytes());
         for (int i = 0; i < md5Bytes.length; i++)
         {
            // OR-ing the byte with 0xFFFFFF00 always gives 8 hex characters, and substring(6)
            // keeps the last two, zero-padded: byte 0x0A gives "ffffff0a" and then "0a".
            res += Integer.toHexString((0x000000FF & md5Bytes[i]) | 0xFFFFFF00).substring(6);
         }
         // keep the middle 16 hex characters
         if (res.length() == 32)
         {
            res = res.substring(8, 24);
         }
      }
      catch (NoSuchAlgorithmException e)
      {
         e.printStackTrace();
      }
      // If MD5 is unavailable, the empty string is returned after the stack trace is printed.
      return res;
   }

   public byte[] createSlotAutoLightOffBuffer(int slotId)
   {
      // Unlike the other frames, this one has no timestamp or end byte.
      byte[] replyBuffer = new byte[SorterProtocolCreator.SLOT_LIGHT_OFF_BUFFER_SIZE];
      int offSet = 0;
      // [SimbaStx]
      byte[] bStartBuf = CommonDefines.REPLY_HEADER;
      System.arraycopy(bStartBuf, 0, replyBuffer, offSet, bStartBuf.length);
      offSet += bStartBuf.length;

      byte[] typeBuf = { 38 };
      System.arraycopy(typeBuf, 0, replyBuffer, offSet, typeBuf.length);
      offSet += typeBuf.length;

      byte[] bSlotIdBuffer = new byte[2];
      FrameUtils.getInstance().setShortBigEndian(0, slotId, bSlotIdBuffer);
      System.arraycopy(bSlotIdBuffer, 0, replyBuffer, offSet, bSlotIdBuffer.length);
      offSet += bSlotIdBuffer.length;


      // Write current state
      byte[] pState = new byte[1];
      // The state byte is always 1.
      pState[0] = (byte)1;

      System.arraycopy(pState, 0, replyBuffer, offSet, pState.length);
      offSet += pState.length;

      // [SimbaEtx]
      byte[] pTtxBuf = CommonDefines.REPLY_ENDER;
      System.arraycopy(pTtxBuf, 0, replyBuffer, offSet, pTtxBuf.length);
      offSet += pTtxBuf.length;

      return replyBuffer;
   }
}
