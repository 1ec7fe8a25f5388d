/*
 * Handles the frame a PLC sends when a package leaves a car into a slot. The frame is echoed back
 * first. The key "<machine name>-<car number>" is built from the channel's PLC address and used to
 * find the SortInfo stored for that car, which is then filled with OBR count, dimensions, weight,
 * deflection and drop time. The PLC slot is mapped to the real slot and trash-slot drops are
 * checked against the complement lookup before the record goes to SortControllerManager. The
 * stored SortInfo for the car is removed in every case, including early return and exceptions.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.command.ICommand;
import com.brameto.common.command.SQLCommandExecutor;
import com.brameto.common.decoder.Decoder;
import com.brameto.common.frameserver.FrameChannelManager;
import com.brameto.common.log.Log4jLogger;
import com.brameto.common.log.LogTask;
import com.brameto.common.log.LoggerExecutor;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.commands.CommandCreator;
import com.brameto.server.components.SlotManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SorterParameter;
import com.brameto.server.components.data.FactualSlotInfo;
import com.brameto.server.components.data.SortInfo;
import com.brameto.server.controllers.yunda.YundaCPModeManager;
import com.brameto.server.controllers.yunda.YundaCommonParams;
import com.brameto.server.framedecoder.FrameDecoderManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

public class PacketOffDecoder implements Decoder {
    public static final String NAME               = "PacketOff";
    
    /**
     * Holder idiom: INSTANCE is built the first time getDecoderInstance runs, and JVM class
     * initialisation makes that happen once.
     */
    private static class PacketOffDecoderHolder {
        private static final PacketOffDecoder INSTANCE = new PacketOffDecoder();
    }

    protected static final Logger logger = Logger.getLogger(PacketOffDecoder.class);

    /**
     * Frame offsets: car number is two bytes big-endian at 3, PLC slot number two bytes at 8, PLC
     * id length one byte at 11, PLC id text from 12. Everything after the PLC id is located
     * relative to its length.
     */
    private static final int DROPPED_SLOT_ID_POSITION = 8;
    private static final int DROPPED_CAR_ID_POSITION  = 3;
    private static final int DROPPED_PLC_ID_LEN_POSITION = 11;
    private static final int DROPPED_PLC_ID_POSITION     = 12;

    public static PacketOffDecoder getDecoderInstance() {
        return PacketOffDecoderHolder.INSTANCE;
    }

    private PacketOffDecoder() {

    }

    @Override
    public void doDecode(Channel connection, Object message) {
        
        // The raw frame is echoed to the PLC before any parsing, so the PLC gets its response even
        // when the car lookup fails or parsing throws.
        byte[] content = (byte[])message;
        
        // echo & commit the packet off message to the plc
        FrameChannelManager.getInstance().commitResponse(connection, content, false);

        // get dropped car id
        int carIdBinary = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_CAR_ID_POSITION, content);

        String localPlcAddress = FrameDecoderManager.getInstance().getIpAddressFromChannel(connection);
        
        // The map is keyed by the channel's IP address, so car 37 on a PLC named "L1" becomes
        // "L1-37". If the address has no entry, string concatenation gives "null-37".
        String carId =  SorterParameter.getInstance().getPlcmachinename().get(localPlcAddress) + 
        		"-"+String.valueOf(carIdBinary);

        // The finally block below removes the car's SortInfo after success, after the null return
        // and after any exception, so each drop frame consumes the record.
        try {
            // get dropped sort info
            SortInfo sortInfo = SortInfoManager.getInstance().getSortInfo(carId);
            
            // With no stored record there is nothing to complete; the finally block still runs,
            // and the removal is harmless.
            if (null == sortInfo) {
                logger.debug("[PacketOffDecoder] SortInfo is null! carId::" + carId);
                return;
            }
            
            //get dropped plc box id
            int plcIdLen = content[DROPPED_PLC_ID_LEN_POSITION];
            new String(content, DROPPED_PLC_ID_POSITION, plcIdLen, StandardCharsets.UTF_8);

            //get obr times
            int obrTimes = content[DROPPED_PLC_ID_POSITION + plcIdLen];

            // get dropped slot id
            int droppedSlotId = FrameUtils.getInstance().getUnsignedShortBigEndian(DROPPED_SLOT_ID_POSITION,
                                                                                   content);

            String droppedSlotIdKey = String.valueOf(droppedSlotId);
            // Dimensions start after the PLC id and the one OBR byte. With plcIdLen 5, the PLC id
            // is at 12..16 and OBR at 17. Then come length (4 bytes) at 18, width (2) at 22,
            // height (2) at 24, volume (4) at 26, weight (2) at 30 and deflection (2) at 32.
            int position = DROPPED_PLC_ID_POSITION + plcIdLen + 1;
            // dropped package volume
            long length = 0L;
            int width = 0;
            int height = 0;
            long volume = 0L; //cm^3
            long newWeight = 0l;
            // If a read throws, the catch swallows it. Fields not yet read stay 0, and position
            // stays at the offset that failed.
            try{
                length = FrameUtils.getInstance().getUnsignedIntBigEndian(position, content);//mm
                position += 4;
                width  = FrameUtils.getInstance().getUnsignedShortBigEndian(position, content);
                position += 2;
                height = FrameUtils.getInstance().getUnsignedShortBigEndian(position, content); //mm
                position += 2;
                volume = FrameUtils.getInstance().getUnsignedIntBigEndian(position, content);
                position += 4;
                newWeight = FrameUtils.getInstance().getUnsignedShortBigEndian(position, content);
                position += 2;
            }catch (Exception ex){

            }

            // The deflection is read from wherever position ended up, so it depends on how many
            // dimension reads succeeded.
            int droppedDeflection = FrameUtils.getInstance().getUnsignedShortBigEndian(position, content);
            // update sort info
            sortInfo.setDroppedDeflection(droppedDeflection);
            sortInfo.setObr(obrTimes);
            sortInfo.setDroppedSlotId(droppedSlotId);
            sortInfo.setLength(String.valueOf(length));
            sortInfo.setWidth(String.valueOf(width));
            sortInfo.setHeight(String.valueOf(height));
            sortInfo.setVolume(String.valueOf(volume));
            // A zero weight leaves the weight already on the record untouched. A nonzero weight is
            // divided by the configured unit, so 1250 with unit 100 gives "12.50".
            if (newWeight > 0){
                sortInfo.setWeight(String.valueOf(newWeight));
                int convertUnit = SorterParameter.getInstance().getPacketOffConvertUnit();
                sortInfo.setWeight(ConvertVolumeString(sortInfo.getWeight(), convertUnit));
            }

            // Millimetres become centimetres with two decimals, so 1234 becomes "123.40". Volume
            // is only reformatted, so 5000 becomes "5000.00".
            sortInfo.setLength(ConvertVolumeString(sortInfo.getLength(), 10));  //mm -> cm
            sortInfo.setWidth(ConvertVolumeString(sortInfo.getWidth(), 10));
            sortInfo.setHeight(ConvertVolumeString(sortInfo.getHeight(), 10));
            sortInfo.setVolume(ConvertVolumeString(sortInfo.getVolume(), 1)); //cm^3


            // A new SimpleDateFormat is made per call because that class holds mutable state and
            // is not thread-safe. The pattern gives 14 digits, from year down to second.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            sortInfo.setTimePacketOff(dateFormat.format(new Date()));

            //update factual slot info
            handlerFactualSlotContent(sortInfo, localPlcAddress, droppedSlotIdKey, carId);

            // This runs after the slot mapping, so the controller sees the real slot id, pipeline,
            // pack code and any error code set by the trash-slot check.
            SortControllerManager.getInstance().onPacketOffMessage(sortInfo);
        } catch (Exception ex) {
            // Failures are logged through LoggerExecutor at level 2 rather than thrown, so the
            // decoder's caller never sees them.
            LoggerExecutor.getInstance().execute(
                    new LogTask(new Log4jLogger(logger), "[PacketOffdecoder.doDecode]Catch an exception error :" + ex.getMessage(), 2));
        } finally {
            // clear the sort info for this car in local
            SortInfoManager.getInstance().removeSortInfo(carId);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Only drops into trash slots whose error code is still 0 are checked. No complement for the
     * barcode gives code 2. A cpFlag of "0" also gives code 2, after running a YundaComplement
     * command. Any other cpFlag, or none at all, gives code 1. Exceptions are logged and leave the
     * code as it was.
     */
    private void handlerDroppedTrashSlotsByComplemention(SortInfo sortInfo, int yundaSlotId, String carId)
    {
        try{
            if(!SlotManager.getInstance().droppedInTrashSlots(yundaSlotId))
            {
                //非废包口不需要查询面单补码
                return;
            }

            if(sortInfo.getDroppedErrorCode() == 0)
            {
                // This re-reads the record by car key; it is still stored here because removal
                // happens only in doDecode's finally block.
                SortInfo Info = SortInfoManager.getInstance().getSortInfo(carId);
                String barcode = Info.getBarcode();

                SortInfo ComplementResult = YundaCPModeManager.getInstance().getSortInfoByBarcode(barcode);
                if(ComplementResult != null )
                {
                    if(ComplementResult.getDataObj().has("cpFlag")) {
                        String videoscan = ComplementResult.getDataObj().getString("cpFlag");
                        if (videoscan.equals("0")) {
                            ComplementResult.setComplementResult("PLC");
                            ICommand command = CommandCreator.getInstance().createCommand("YundaComplement", sortInfo);
                            SQLCommandExecutor.getInstance().executeCmd(command);

                            sortInfo.setDroppedErrorCode(2);
                        } else
                        {
                            sortInfo.setDroppedErrorCode(1);
                        }
                    }
                    else
                    {
                        sortInfo.setDroppedErrorCode(1);
                    }
                }
                else
                {
                    sortInfo.setDroppedErrorCode(2);
                }

            }
        }
        catch(Exception e)
        {
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[PacketOffdecoder.handlerDroppedTrashSlotsByComplemention]Catch an exception error :" + e.getMessage(), 2));
        }
    }

    /**
     * If handlePlcAddress rejects the channel address, it is replaced by the configured
     * slot-packet address, and that address becomes the pipeline. If slot info is found, the pack
     * code comes from its bind UUID and the PLC slot number is replaced by the real slot id. If
     * the real slot id is not numeric, parseInt throws, the exception is logged, and the
     * trash-slot check is skipped.
     */
    private void handlerFactualSlotContent(SortInfo sortInfo, String plcAddress,
                                           String slotIdKey, String carId){
        try{
            if(!YundaCommonParams.getInstance().handlePlcAddress(plcAddress))
                plcAddress = SorterParameter.getInstance().getSlotPacketAddress(plcAddress);
            sortInfo.setPipeline(plcAddress);
            FactualSlotInfo slotInfo = SlotManager.getInstance().getSlotInfoFromPLC(slotIdKey, plcAddress);
            if(slotInfo != null){
                sortInfo.setPackCode(slotInfo.getBindUUID());
                int yundaSlotId = Integer.parseInt(slotInfo.getYundaSlotId());
                sortInfo.setDroppedSlotId(yundaSlotId);   //用实际的分拣口号码替换
                handlerDroppedTrashSlotsByComplemention(sortInfo, yundaSlotId, carId);
            }
            else{
                LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger),
                        "[PacketOffdecoder.handlerFactualSlotContent]Catch an exception error : slotinfo is null", 2));
            }
        }
        catch (Exception e){
            LoggerExecutor.getInstance().execute(new LogTask(new Log4jLogger(logger), "[PacketOffdecoder.handlerFactualSlotContent]Catch an exception error :" + e.getMessage(), 2));
        }
    }

    /**
     * Two decimal places by default.
     */
    private String ConvertVolumeString(String packageVolume, int units)
    {
        return ConvertVolumeString(packageVolume, units, 2);
    }

    /**
     * Parses the text as an int and divides by units with HALF_UP rounding. "7" with units 3 gives
     * "2.33", and "1235" with units 10 gives "123.50". Any parse failure returns "0", including
     * text above Integer.MAX_VALUE, decimal text or null.
     */
    private String ConvertVolumeString(String packageVolume, int units, int scale)
    {
        String ret = "0";
        try {
            int packageVolumeInt = Integer.parseInt(packageVolume);
            BigDecimal result = (BigDecimal.valueOf(packageVolumeInt)).divide(BigDecimal.valueOf(units), scale, RoundingMode.HALF_UP);
            ret = result.toPlainString();
        }
        catch (Exception e)
        {
            //donothing;
        }
        return ret;
    }

}
