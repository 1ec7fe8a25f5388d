/*
 * Turns a PLC sort-info frame into a SortInfo and hands it to
 * SortControllerManager.onSortInfoMessage. It first links the channel to the sorter found by the
 * peer's IP. It then goes on only when the car-status byte is 1 and the trigger byte is 1. Next it
 * reads a count-prefixed list of length-prefixed barcodes and picks one by priority. After that it
 * reads a fixed-width trailer of PLC id, uuid, turn and plat numbers and ASCII dimensions. If no
 * valid barcode remains, the barcode is set to "NoRead". Any exception along the way is logged and
 * nothing is dispatched.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.SortInfo;

import java.net.InetSocketAddress;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * A singleton with no instance fields, so the shared instance keeps no state between frames or
 * threads.
 */
public class SortInfoDecoder implements Decoder {

    protected final static Logger                   logger                     = Logger.getLogger(SortInfoDecoder.class);

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * makes that creation happen once, even when several threads call at the same time.
     */
    private static class DecoderHolder {
        private static final SortInfoDecoder INSTANCE = new SortInfoDecoder();
    }

    public static SortInfoDecoder getInstance() {
        return DecoderHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SortInfoDecoder() {}

    /**
     * 名字
     */
    public static final String  NAME                     = "SortInfo";

    private static final String INVALID_READ_BARCODE     = "Invalid-Code";
    /**
     * Only this status value lets decoding go on. Zero and every other value return early.
     */
    public static final int     CAR_HAS_PACKET           = 1;
    public static final int     CAR_HAS_NO_PACKET        = 0;
    private static final int    TRIGGER_TO_GET_SLOT      = 1;

    /**
     * CAR ID position
     */
    private static final int    CAR_ID_POSITION          = 3;
    /**
     * Frame layout: car id from index 3, status at 5, trigger at 6, obr at 7, barcode count at 8,
     * and barcode entries from 9.
     */
    private static final int    CAR_STATUS_POSITION      = 5;
    private static final int    TRIGGER_STATUS_POSITION  = 6;
    private static final int    OBR_NUM_POSITION         = 7;

    /**
     * Barcode number position
     */
    private static final int    BARCODE_NUMBER_POSITION  = 8;

    /*
     * (非 Javadoc)
     * 
     * @see com.brameto.common.decoder.Decoder#doDecode(org.jboss.netty.channel.Channel, java.lang.Object)
     */
    @Override
    public void doDecode(Channel connection, Object message) {
        try {
            if (!(message instanceof byte[])) {
                return;
            }

            byte[] content = (byte[]) (byte[]) message;
            // The sorter of this PLC's address (etc/simba-plc-config.xml) answers to this channel.
            CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByIP(
                    ((InetSocketAddress) connection.getRemoteAddress()).getAddress().getHostAddress());
            // With no sorter matching the peer address, the channel is not recorded, but the frame
            // is still decoded.
            if (crossSorterInfo != null) {
                crossSorterInfo.setSorterChannel(connection);
            }
            // The car id becomes a decimal string. If the two bytes are combined big-endian, 0x01
            // 0x2C gives "300".
            int carIdInt = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
            String carIdStr = String.valueOf(carIdInt);

            int carStatus = content[CAR_STATUS_POSITION];
            if (carStatus != CAR_HAS_PACKET) {

                return;
            }

            int trriggerStatus = content[TRIGGER_STATUS_POSITION];
            if (trriggerStatus != TRIGGER_TO_GET_SLOT) {

                return;
            }

            // The SortInfo is created only after both early returns, so frames for empty cars or
            // without the trigger never produce one.
            SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();
            sortInfo.setCarId(carIdStr);

            int obr = content[OBR_NUM_POSITION];
            // Any obr outside 1 to 3 becomes 1. For example, 0 or 7 is stored as 1.
            if (obr != 1 && obr != 2 && obr != 3) {

                obr = 1;
            }

            sortInfo.setObr(obr);

            // The count is a signed byte, so zero or a negative count skips the loop.
            int barcodeNumber = content[BARCODE_NUMBER_POSITION];
            int barcodePosition = BARCODE_NUMBER_POSITION + 1;
            String invalidBarcode = INVALID_READ_BARCODE;
            boolean isErrorMsg = false;
            String validBarCode = "";
            int priorLevel = 0;

            // Each entry is one length byte followed by that many UTF-8 bytes. barcodePosition
            // moves past both.
            for (int i = 0; i < barcodeNumber; i++) {

                int barcodeLen = content[barcodePosition];

                // A signed byte is at most 127, so only negative raw lengths fail this check. The
                // position does not advance on failure, so every later iteration rereads the same
                // byte and fails too. isErrorMsg then skips the trailer.
                if (!(barcodeLen >= 0 && barcodeLen <= 128)) {

                    isErrorMsg = true;
                    continue;
                }

                barcodePosition++;
                // A slice running past the array end throws IndexOutOfBoundsException. The outer
                // catch then aborts the whole frame.
                String barcode = new String(content, barcodePosition, barcodeLen, "UTF-8");

                if (BarcodeManager.getInstance().checkBarcodeValid(barcode)) {

                    int curPriority = 0;
                    // A barcode starting with "yt", in any case, scores 100. Any other barcode
                    // scores its length, and only a strictly higher score replaces the current
                    // choice. So "123456789012" (score 12) is replaced by a later "YT12" (score
                    // 100), and a later "yt9" (also 100) does not replace "YT12".
                    if (barcode.toLowerCase().startsWith("yt")) {
                        curPriority = 100;
                    }
                    else {
                        curPriority = barcode.length();
                    }
                    // 选择barcode
                    if (curPriority > priorLevel) {
                        sortInfo.setBarcode(barcode);
                        priorLevel = curPriority;
                    }

                    // 保存barcode
                    sortInfo.getBarcodeList().add(barcode);

                    // Ends up holding the last valid barcode, which is what the error log prints.
                    validBarCode = barcode;
                }
                else {

                    invalidBarcode = barcode;
                }

                barcodePosition += barcodeLen;
            }

            String plcId = "NoDefine";
            String uuid = "NoDefine";
            int turnNumber = 0;
            int platId = 0;

            // Trailer, starting at barcodePosition: a 1-byte length, a 10-byte PLC id, a 32-byte
            // uuid, a turn byte, a plat byte, then 4, 4, 4 and 8 ASCII digits. That is 65 bytes in
            // all.
            if (isErrorMsg == false) {

                int plcIdLenPosition = barcodePosition;
                int plcIdPosition = plcIdLenPosition + 1;
                int plcIdLen = content[plcIdLenPosition];

                byte[] plcIdBuffer = new byte[10];
                // A frame shorter than the trailer makes arraycopy throw, and the outer catch
                // drops the frame.
                System.arraycopy(content, plcIdPosition, plcIdBuffer, 0, 10);
                try {
                    plcId = new String(plcIdBuffer, "UTF-8");
                    sortInfo.setPlcId(plcId);
                }
                catch (Exception e) {
                    plcId = "Parse-PLCID-Error";
                }

                plcIdPosition += 10;
                byte[] guidBuffer = new byte[32];
                System.arraycopy(content, plcIdPosition, guidBuffer, 0, 32);
                try {
                    uuid = new String(guidBuffer, "UTF-8");
                    sortInfo.setUuid(uuid);
                }
                catch (Exception e) {
                    uuid = "Parse-uuid-Error";
                }

                int turnNumberPosition = plcIdPosition + 32;
                turnNumber = content[turnNumberPosition];
                sortInfo.setTurnNumber(String.valueOf(turnNumber));

                int platIdPosition = turnNumberPosition + 1;
                platId = content[platIdPosition];
                sortInfo.setPlatId(String.valueOf(platId));

                int LengthPos = platIdPosition + 1;
                byte[] lengthBuffer = new byte[4];
                System.arraycopy(content, LengthPos, lengthBuffer, 0, 4);
                // Dimensions are ASCII decimal text, so "0350" parses to 350. A space or any other
                // non-digit byte makes parseInt throw NumberFormatException, and the whole frame
                // is dropped.
                String length = new String(lengthBuffer, "UTF-8");
                int iLenght = Integer.parseInt(length);
                sortInfo.setLength(iLenght);

                int widthPos = LengthPos + 4;
                byte[] widthBuffer = new byte[4];
                System.arraycopy(content, widthPos, widthBuffer, 0, 4);
                String width = new String(widthBuffer, "UTF-8");
                int iwidth = Integer.parseInt(width);
                sortInfo.setWidth(iwidth);

                int heightPos = widthPos + 4;
                byte[] heightBuffer = new byte[4];
                System.arraycopy(content, heightPos, heightBuffer, 0, 4);
                String height = new String(heightBuffer, "UTF-8");
                int iheight = Integer.parseInt(height);
                sortInfo.setHeight(iheight);

                int volumePos = heightPos + 4;
                byte[] volumeBuffer = new byte[8];
                System.arraycopy(content, volumePos, volumeBuffer, 0, 8);
                // Eight digits reach at most 99,999,999, so the volume always fits in an int. For
                // example, "00012000" gives 12000.
                String volume = new String(volumeBuffer, "UTF-8");
                int ivolume = Integer.parseInt(volume);
                sortInfo.setVolume(ivolume);

            }
            else {

                // On this path the trailer is not read, so the PLC id stays "NoDefine" and the
                // turn and plat numbers stay 0. The uuid is not set.
                LogUtil.LogError(logger, "[SortInfoDecoder.doDecode] parse barcode info error first barcode: " + validBarCode + "");
            }

            // These setters run on both paths. After a successful parse they rewrite the same
            // values, and on the error path they store the defaults.
            sortInfo.setPlcId(plcId);
            sortInfo.setTurnNumber(String.valueOf(turnNumber));
            sortInfo.setPlatId(String.valueOf(platId));

            // Runs before the empty check, so the check sees the list as this call leaves it.
            BarcodeManager.getInstance().createSortInfoBarcodeList(sortInfo);

            // With no barcode in the list, both the barcode and the list get "NoRead", and error
            // code 3 is recorded.
            if (sortInfo.getBarcodeList().size() == 0) {
                sortInfo.setBarcode("NoRead");
                sortInfo.getBarcodeList().add("NoRead");
                sortInfo.setErrorCodeSVR(3);
            }

            // Reached only when no exception occurred above, so each decoded frame is dispatched
            // at most once.
            SortControllerManager.getInstance().onSortInfoMessage(sortInfo);

        } catch (Exception ex) {

            // Every failure ends here, including short frames and unparsable dimensions. Only the
            // exception's toString is logged.
            LogUtil.LogError(logger, "[SortInfoDecoder.doDecode] Do decode sort info error : " + ex.toString() + "]");
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.brameto.common.decoder.Decoder#getName()
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Replaces the chosen barcode with all list entries joined by commas, with no trailing comma.
     * For example, [A, B, C] gives "A,B,C", and an empty list gives "".
     */
    public void handleMultiBarcodes(SortInfo sortInfo) {
        String barcodes = "";
        List<String> barcodeList = sortInfo.getBarcodeList();
        for (int i = 0; i < barcodeList.size(); i++) {
            if (i < barcodeList.size() - 1) {
                barcodes += barcodeList.get(i) + ",";
            }
            else {
                barcodes += barcodeList.get(i);
            }
        }

        sortInfo.setBarcode(barcodes);
    }

    public void sendSortInfoToClient(SortInfo sortInfo) {

    }

}
