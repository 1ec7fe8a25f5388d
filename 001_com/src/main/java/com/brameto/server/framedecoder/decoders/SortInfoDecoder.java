/*
 * Decodes a car read frame from the PLC. It continues only when the car carries a package and the
 * read trigger is set. It fills a SortInfo from SortInfoManager.createSortInfo with the bare car
 * number, OBR count, every barcode that passes validation, the PLC id, the turn number and the
 * platform. A car with no valid barcode is marked "NoRead", and several barcodes are logged.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.data.SortInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class SortInfoDecoder implements Decoder {
    
    public static final String NAME               = "SortInfo";
    
    private static class DecoderHolder {
        private static final SortInfoDecoder INSTANCE = new SortInfoDecoder();
    }    

    protected static final Logger logger = Logger.getLogger(SortInfoDecoder.class);
    
    /**
     * Value of the status byte at offset 5 that means the car holds a package.
     */
    public static final int CAR_HAS_PACKET        = 1;
    public static final int CAR_HAS_NO_PACKET     = 0;

    private static final int CAR_ID_POSITION             = 3;
    private static final int CAR_STATUS_POSITION         = 5;
    private static final int TRIGGER_STATUS_POSITION     = 6;
    private static final int OBR_NUM_POSITION            = 7;
    /**
     * The barcode count byte at 8 is followed by length-prefixed barcodes, then a PLC id length
     * byte and PLC id, a turn-number byte and a platform byte. All single bytes are read as signed
     * Java bytes.
     */
    private static final int BARCODE_NUMBER_POSITION     = 8;

    private static final int TRIGGER_TO_GET_SLOT         = 1;

    private static final String INVALID_READ_BARCODE = "NoRead";
    
    public static  SortInfoDecoder getInstance() {
        return DecoderHolder.INSTANCE;
    }


    @Override
    public void doDecode(Channel connection, Object message) {

        try {
            // Any other message type is ignored silently.
            if (!(message instanceof byte[])) {
                return;
            }
            byte[] content = (byte[])message;

            // get car id
            int carIdInt = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
            String carIdStr = String.valueOf(carIdInt);


            // car status 1：有包裹 0：无包裹
            int carStatus = content[CAR_STATUS_POSITION];
            if (carStatus != CAR_HAS_PACKET) {
                return;
            }
            // trigger status 1：读包触发
            int triggerStatus = content[TRIGGER_STATUS_POSITION];
            if (triggerStatus != TRIGGER_TO_GET_SLOT) {
                return;
            }

            SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
            sortInfo.setCarId(carIdStr);

            // get obr num
            int obr = content[OBR_NUM_POSITION];
            // Any OBR value other than 1 or 2, such as 0 or 5, is stored as 1.
            if(obr != 1 && obr != 2) {
                obr  = 1;
            }

            sortInfo.setObr(obr);

            // get barcode number
            int barcodeNumber = content[BARCODE_NUMBER_POSITION];
            int barcodePosition = BARCODE_NUMBER_POSITION + 1;
            int MultiBarCodeNum = 0;

            // With two barcodes of lengths 12 and 10, the first length is at 9 and its text at
            // 10..21. The second length is at 22 and its text at 23..32. The PLC id length is then
            // at 33.
            for (int i = 0; i < barcodeNumber; i++) {
                int barcodeLen = content[barcodePosition];
                barcodePosition = barcodePosition + 1; // skip barcode length byte
                String barcode = new String(content, barcodePosition, barcodeLen, StandardCharsets.UTF_8);

                if (BarcodeManager.getInstance().checkBarcodeValid(barcode)){ //筛选出合规的Barcode
                    ++MultiBarCodeNum;
                    // Each valid barcode overwrites the single barcode field, so the last valid
                    // one is kept there, and the list holds all valid ones.
                    sortInfo.setBarcode(barcode);
                    sortInfo.getBarcodeList().add(barcode);
                }

                // The offset advances past rejected barcodes too, so later barcodes and fields are
                // still found.
                barcodePosition = barcodePosition + barcodeLen;
            }

            //get plc id
            int plcIdLenPosition = barcodePosition;
            int plcIdPosition = plcIdLenPosition + 1;
            int plcIdLen = (content[plcIdLenPosition]);
            byte[] plcIdBuffer = new byte[plcIdLen];
            System.arraycopy(content,plcIdPosition,plcIdBuffer,0,plcIdLen);
            String plcId = "NoDefine";
            try {
                plcId = new String(plcIdBuffer, StandardCharsets.UTF_8);
            }catch (Exception e){
                plcId = "Parse-PLCID-Error";
            }

            sortInfo.setPlcId(plcId);

            // The turn number byte sits directly after the PLC id, and the platform byte follows
            // it.
            int turnNumberPosition = plcIdPosition+plcIdLen;
            int turnNumber = (content[turnNumberPosition]);
            sortInfo.setTurnNumber(turnNumber);

            int platIdPosition = turnNumberPosition + 1;
            int platId = (content[platIdPosition]);
            sortInfo.setPlatId(String.valueOf(platId));

            // No valid barcode, including a count of zero, leaves the "NoRead" marker both as the
            // barcode and as the list's only entry.
            if (sortInfo.getBarcodeList().isEmpty()) {
                sortInfo.setBarcode(INVALID_READ_BARCODE);
                sortInfo.getBarcodeList().add(INVALID_READ_BARCODE);

            } else if (sortInfo.getBarcodeList().size() > 1) {
                printMultiLog(sortInfo);
                if (MultiBarCodeNum >= 2) {
                    printMultiLog(sortInfo);
                }
            }
        } catch (Exception ex) {
            // Reading past the end of a short frame throws; it is logged here along with other
            // failures, and the partly filled SortInfo is left as is.
            LogUtil.LogError(logger,"[SortInfoDecoder.doDecode] Do decode sort info error : " + ex.toString() + "]");

        }
    }


    @Override
    public String getName() {
        return NAME;
    }


    private void printMultiLog(SortInfo sortInfo) {

        List<String> barcodeList = sortInfo.getBarcodeList();

        LogUtil.LogDebug(logger, "[SortInfoDecoder.printMultiLog] WayBill Number > 1 , List : [" + barcodeList + "] ");
        return;
    }
}
