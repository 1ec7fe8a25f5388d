/*
 * Turns a PacketOn frame from a PLC into a PacketOnInfo record and passes it, with the channel, to
 * SortControllerManager. The sending cross sorter is found by the channel's remote IP, and frames
 * from unknown IPs are dropped. Barcode and PLC id are variable-length fields, so each later
 * offset is derived from the length bytes read before it. Any exception, such as one from a
 * truncated frame or a non-byte[] message, is logged and the frame is dropped. One shared instance
 * is served through a lazy holder class.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.PacketOnInfo;

import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * Decodes the PacketOn frame sent from PLC.
 * 
 * Byte positions:
 * 3-4 :         CarId (unsigned short, big endian)
 * 5 :           PlatId
 * 6 :           Plat mode
 * 7 :           Barcode length, 0 means there is no barcode
 * 8.. :         Barcode
 * next :        PlcId length, followed by PlcId
 * next 2 :      Weight (unsigned short, big endian)
 */
public class PacketOnDecoder implements Decoder {
	protected static final Logger logger = Logger
			.getLogger(PacketOnDecoder.class);

	private static final int CAR_ID_POSITION = 3;
	private static final int PLAT_ID_POSITION = 5;
	private static final int PLAT_MODE_POSITION = 6;
	private static final int BARCODE_LEN_POSITION = 7;
	private static final int BARCODE_POSITION = 8;

	/**
	 * Holder idiom: INSTANCE is created on the first call to getDecoderInstance, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class PacketOnDecoderHolder {
        private static final PacketOnDecoder INSTANCE = new PacketOnDecoder();
    }

	public static PacketOnDecoder getDecoderInstance() {
        return PacketOnDecoderHolder.INSTANCE;
    }

	private PacketOnDecoder() {
	}

	@Override
	public void doDecode(Channel channel, Object message) {
		try {
			// The message must be a byte[]; any other type throws ClassCastException, which the
			// catch at the end logs.
			byte[] content = (byte[]) (byte[]) message;

			// get From sorterInfo
			InetSocketAddress socketAddress = (InetSocketAddress) channel.getRemoteAddress();
			String clientIP = socketAddress.getAddress().getHostAddress();
			// When no cross sorter is configured for the IP, the frame is logged at debug level
			// and nothing is forwarded.
			CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByIP(clientIP);
            if (crossSorterInfo == null) {
				LogUtil.LogDebug(logger,
						"[SortInfoDecoder]: IP not found!  --" + clientIP );
                return;
            }

			// Get carId
            int carIdValue = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
			String carId = String.valueOf(carIdValue);

			//Get platId
			int platIdBinary = content[PLAT_ID_POSITION];
			String platId = String.valueOf(platIdBinary);

			//Get Mode
			int modeBinary = content[PLAT_MODE_POSITION];
			String mode = String.valueOf(modeBinary);

			//Get barcode length
			int barcodeLen = content[BARCODE_LEN_POSITION];
			String barcode = "none-barcode";
			// A length of 0 keeps the "none-barcode" placeholder, and the PLC id length byte then
			// sits directly at position 8.
			if(barcodeLen != 0) {
				barcode = new String(content, BARCODE_POSITION, barcodeLen, "UTF-8");
			}

			//Get PlcId length
			int plcIdLenPosition = BARCODE_POSITION + barcodeLen;
			int plcIdPosition = BARCODE_POSITION + barcodeLen + 1;
			int plcIdLen = content[plcIdLenPosition];
			String plcId = new String(content,plcIdPosition, plcIdLen, "UTF-8");

			// Get weight
			int weightPosition = plcIdPosition + plcIdLen;
			int weightValue =  FrameUtils.getInstance().getUnsignedShortBigEndian(weightPosition, content);

			DecimalFormat df =new DecimalFormat("#.00");
			df.format(weightValue/1000f);

			// SortInfoDecoder builds a tray code the same way, from sorter pipeline and car id, to
			// look up a packet-on record.
			String trayCode = SortProtocolCreator.getInstance().createTrayCode(
					crossSorterInfo.getSorterPipeline(), carId);
			String parcelCode = SortProtocolCreator.getInstance().createParcelCode(
					crossSorterInfo.getSorterPipeline(), platId);

			PacketOnInfo packetOnInfo = new PacketOnInfo();
			packetOnInfo.setParcelCode(parcelCode);
			packetOnInfo.setSorterPipeline(crossSorterInfo.getSorterPipeline());
			packetOnInfo.setCarId(carId);
			packetOnInfo.setTrayCode(trayCode);
			packetOnInfo.setPlatId(platId);
			packetOnInfo.setPlatMode(mode);
			packetOnInfo.setPlatModeValue(modeBinary);
			packetOnInfo.setWorkerNo("none");
			packetOnInfo.setPlcId(plcId);
			packetOnInfo.setBarcode(barcode);
			packetOnInfo.setContent(content);
			// The raw unsigned value is stored without scaling, so 2500 is stored as 2500.0.
			packetOnInfo.setWeight((double)weightValue);

			// The packet-on time is the server time at decoding; the frame carries no time field.
			Timestamp droppedTime = SortProtocolCreator.getInstance().createCurrentTimeStamp();
			packetOnInfo.setPacketOnTime(droppedTime);


			SortControllerManager.getInstance().onPacketOnMessage(packetOnInfo, channel);

		} catch (Exception ex) {
			// Only the exception message is logged, so an out-of-bounds read from a short frame
			// shows just its index text.
			LogUtil.LogError(logger, "PacketOn Decoder Error : exception info : "
					+ ex.getMessage());
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static final String NAME = "PacketOn";
}
