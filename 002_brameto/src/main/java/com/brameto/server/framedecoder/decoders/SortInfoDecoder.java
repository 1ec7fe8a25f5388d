/*
 * Decodes a SortInfo frame from a cross sorter PLC into a SortInfo and passes it to
 * SortControllerManager. It first identifies the sorter by remote IP and records the channel on
 * it. Only a loaded car with the slot trigger set is processed, and the car must have a packet-on
 * record, found by tray code. It then walks the variable-length barcode list, the PLC id, the turn
 * number and the plat id, each offset following the previous length. Any decoding error is logged
 * and nothing is forwarded.
 */
package com.brameto.server.framedecoder.decoders;

import com.brameto.common.decoder.Decoder;
import com.brameto.common.log.LogUtil;
import com.brameto.common.utils.FrameUtils;
import com.brameto.server.components.BarcodeManager;
import com.brameto.server.components.PlatManager;
import com.brameto.server.components.SortControllerManager;
import com.brameto.server.components.SortInfoManager;
import com.brameto.server.components.SortProtocolCreator;
import com.brameto.server.components.SorterManager;
import com.brameto.server.components.data.CrossSorterInfo;
import com.brameto.server.components.data.PacketOnInfo;
import com.brameto.server.components.data.SortInfo;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/*Frame Define, byte positions:
3-4    -------------------	2  car id
5      -------------------	1  car status
6      -------------------	1  trigger status
7      -------------------	1  obr
8      -------------------	1  barcode count
then for each barcode: 1 byte length, followed by the barcode
then 1 byte PLCID length, followed by the PLCID
then 1 byte turn number
then 1 byte plat id
*/

public class SortInfoDecoder implements Decoder {
	public static final String NAME = "SortInfo";

	private static final int CAR_ID_POSITION = 3;
	private static final int CAR_STATUS_POSITION = 5;
	private static final int TRIGGER_STATUS_POSITION = 6;
	private static final int OBR_NUM_POSITION = 7;
	private static final int BARCODE_NUMBER_POSITION = 8;
	private static final String INVALID_READ_BARCODE = "Invalid-Code";

	protected static final Logger logger = Logger
			.getLogger(SortInfoDecoder.class);

	public static final int CAR_HAS_NO_PACKET = 0;
	public static final int CAR_HAS_PACKET = 1;
	private static final int TRIGGER_TO_GET_SLOT = 1;

	private static class DecoderHolder {
		private static final SortInfoDecoder INSTANCE = new SortInfoDecoder();
	}

	public static SortInfoDecoder getInstance() {
		return DecoderHolder.INSTANCE;
	}

	private SortInfoDecoder() {
	}

	@Override
	public void doDecode(Channel connection, Object message) {
		try {

			// Messages that are not byte arrays are ignored without logging.
			if (!(message instanceof byte[])) {
				return;
			}

			byte[] content = (byte[]) (byte[]) message;

			// get From sorterInfo
			InetSocketAddress socketAddress = (InetSocketAddress) connection.getRemoteAddress();
			String clientIP = socketAddress.getAddress().getHostAddress();
			CrossSorterInfo crossSorterInfo = SorterManager.getInstance().getCrossSorterByIP(clientIP);
			if (crossSorterInfo == null) {
				LogUtil.LogDebug(logger,
						"[SortInfoDecoder]: IP not found!  --" + clientIP);
				return;
			}
			// The channel is stored for every frame from a known IP, even when the checks below
			// drop the frame.
			crossSorterInfo.setSorterChannel(connection);

			// Get carNo
			int carIdInt = FrameUtils.getInstance().getUnsignedShortBigEndian(CAR_ID_POSITION, content);
			String carId = String.valueOf(carIdInt);
			// Get car status
			int carStatus = content[CAR_STATUS_POSITION];
            // Only car status 1, the same value as CAR_HAS_PACKET, continues; a trigger other than
            // TRIGGER_TO_GET_SLOT also ends handling quietly.
            if (carStatus != 1) {
                return;
            }

			// Get Trigger Status
			int triggerStatus = content[TRIGGER_STATUS_POSITION];

            if (triggerStatus != TRIGGER_TO_GET_SLOT) {
                return;
            }

			String trayCode = SortProtocolCreator.getInstance().createTrayCode(
					crossSorterInfo.getSorterPipeline(), carId);
			PacketOnInfo packetOnInfo = PlatManager.getInstance()
					.getPacketOnInfo(trayCode);
            // Without a packet-on record for this tray, no SortInfo is sent.
            if (packetOnInfo == null) {
				LogUtil.LogDebug(logger,
						"[SortInfoDecoder] not found trayCode Packet on info! trayCode"
								+ trayCode);
                return;
            }

			SortInfo sortInfo = SortInfoManager.getInstance().createSortInfo();

			// Get platId
			sortInfo.setPlatId(packetOnInfo.getPlatId());
			// Generate tray code
			sortInfo.setTrayCode(trayCode);
			// Set car id
			sortInfo.setCarId(carId);
			// Set sorter pipeline no
			sortInfo.setSorterPipeline(crossSorterInfo.getSorterPipeline());
			// Set sorter layer no
			sortInfo.setSorterLayer(crossSorterInfo.getSorterLayer());

			//Get Obr num: only 1 or 2 is accepted, anything else is taken as 1
			int obr = content[OBR_NUM_POSITION];
			// Example: an obr byte of 0 or 3 is stored as 1.
			if(obr != 1  && obr != 2) {
				obr = 1;
			}
			sortInfo.setObr(obr);

			int barcodeNumber = content[BARCODE_NUMBER_POSITION];
			// Get barcode values
			int barcodePosition = BARCODE_NUMBER_POSITION;
			barcodePosition++;
			for (int i = 0; i < barcodeNumber; i++) {
				int barcodeLen  = content[barcodePosition];
				barcodePosition++;
				String barcode = new String(content, barcodePosition, barcodeLen, "UTF-8");
				// Invalid barcodes are skipped but still advance the offset; setBarcode runs for
				// each valid one, so the last valid barcode becomes the main one.
				if(BarcodeManager.getInstance().checkBarcodeValid(barcode)) {
					sortInfo.setBarcode(barcode);
					sortInfo.getBarcodeList().add(barcode);
				}
				barcodePosition += barcodeLen;
			}

			//get PlcId length
			int plcIdLenPosition = barcodePosition++;
			int plcIdLen = content[plcIdLenPosition];
			//get PlcId
			byte[]  plcIdBuffer = new byte[plcIdLen];
			// The pre-increment moves plcIdLenPosition to the first PLC id byte, so
			// turnNumberPosition below is start plus length; with length 4 that is 20 + 4 = 24,
			// and the plat id is at 25.
			System.arraycopy(content, ++plcIdLenPosition, plcIdBuffer, 0, plcIdLen);
			String plcId = "NoDefine";
			try {
				plcId = new String(plcIdBuffer, "UTF-8");
			} catch (Exception re) {
				// A decoding failure stores this marker instead of dropping the whole frame.
				plcId = "Parse-PLCID-Error";
			}
			sortInfo.setPlcId(plcId);
			//get turn number

			int turnNumberPosition = plcIdLenPosition+plcIdLen;
			int turnNumber = content[turnNumberPosition];
			sortInfo.setTurnNumber(turnNumber);
			// get port number
			int platIdPosition = turnNumberPosition+1;
            int platId = content[platIdPosition];
			sortInfo.setPlatId(String.valueOf(platId));

			// A main barcode of "NoRead" marks the car unrecognized, adds "NoRead" to the list and
			// sets server error code 3.
			if (sortInfo.getBarcode().equals("NoRead")) {
				sortInfo.setCarStatus("unrecognized");
				sortInfo.setBarcode("NoRead");
				sortInfo.getBarcodeList().add("NoRead");
				sortInfo.setErrorCodeSVR(3);
			} else {
				sortInfo.setCarStatus("recognized");
			}
			SortControllerManager.getInstance().onSortInfoMessage(sortInfo);
		} catch (Exception ex) {
			// toString includes the exception class, unlike the other decoders, which log only the
			// message.
			LogUtil.LogError(logger,
					"[SortInfoDecoder.doDecode] Do decode sort info error : "
							+ ex.toString() + "]");
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

}
