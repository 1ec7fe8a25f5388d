/*
 * Runs the server's frame handling end to end: a PLC connection sends hand-built binary frames,
 * and the tests wait for reply frames and check database rows, recorded upstream HTTP requests,
 * pad JSON messages and LED output. Each frame starts with the bytes 0x01 0x02 and a type byte,
 * and most then carry a car or slot number as two big-endian bytes at offsets 3 and 4, which
 * forCar and the await filters read. Barcodes and parcel ids include RUN, so rows and requests
 * left by earlier runs do not match this run's checks. Tests that assert an upstream request is
 * absent call clearReceived first.
 */
package com.brameto.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The frame decoders of 006's FrameDecoderManager, driven by a PLC on the frame port.
 */
public class FrameJobsTest extends SimbaTestSupport {
	/**
	 * The current time in milliseconds modulo 100000000, as text of up to eight digits.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L);

	/** A sort request (0x06) for a car with one or more barcodes read by the OBR. */
	static byte[] sortRequest(int carId, String... barcodes) {
		// Each barcode becomes a length followed by its text, so "JD1" adds the length 3 and then
		// "JD1".
		Object[] parts = new Object[barcodes.length * 2];
		for (int i = 0; i < barcodes.length; i++) {
			parts[2 * i] = barcodes[i].length();
			parts[2 * i + 1] = barcodes[i];
		}
		// The car id is split into a high and a low byte, so car 201 gives 0 and 201, and car 300
		// gives 1 and 44; the byte just before the barcodes is their count.
		return bytes(bytes(0x01, 0x02, 0x06, carId >> 8, carId & 0xFF, 1, 1, 1, barcodes.length), bytes(parts),
				bytes(10, "PLC0000001", guid(carId), 1, 1, "0100", "0050", "0030", "00150000"));
	}

	/** The 32-character parcel id the PLC sends with the sort request of a car. */
	static String guid(int carId) {
		// With RUN "12345678" and car 204 this is 12345678204, left-padded with zeros to 32
		// digits; RUN is below 100000000, so the product fits easily in a long.
		return String.format("%032d", Long.parseLong(RUN) * 1000 + carId);
	}

	static byte[] packetOff(int carId, int slot) {
		// The dropped slot sits at offsets 8 and 9, split into high and low bytes like the car id.
		return bytes(0x01, 0x02, 0x08, carId >> 8, carId & 0xFF, 0, 0, 0, slot >> 8, slot & 0xFF, 0, 3, "PLC", 1);
	}

	static byte[] packetOn(int carId, int platId, int mode, String barcode) {
		return bytes(0x01, 0x02, 0x03, carId >> 8, carId & 0xFF, platId, mode, barcode.length(), barcode, 3, "PLC");
	}

	static byte[] platScanned(int platId, String barcode) {
		return bytes(0x01, 0x02, 0x05, platId, 3, barcode.length(), barcode, 3, "PLC");
	}

	/** The slots of a sort command (0x07) to a car: car, obr, site code value, count, slots. */
	static int firstSlotOfSortCmd(byte[] frame) {
		// Reads the two bytes at offset 9, which follow the car, obr, site code value and count
		// fields.
		return u16(frame, 9);
	}

	private static boolean forCar(byte[] frame, int carId) {
		return u16(frame, 3) == carId;
	}

	/**
	 * Sends a sort request, then reports a drop into the first slot of the resulting sort command
	 * and waits for the drop echo; it fails the test if either reply does not arrive within ten
	 * seconds.
	 */
	private static byte[] sortAndDrop(Plc plc, int carId, String barcode) throws Exception {
		plc.send(sortRequest(carId, barcode));
		byte[] sort = plc.await(0x07, f -> forCar(f, carId), 10000);
		assertNotNull("sort command for car " + carId, sort);
		plc.send(packetOff(carId, firstSlotOfSortCmd(sort)));
		assertNotNull("packet-off echo", plc.await(0x08, f -> forCar(f, carId), 10000));
		return sort;
	}

	@Test
	public void sortInfoAsksUpstreamForTheChuteAndSendsTheSortCommand() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(sortRequest(201, "JD" + RUN + "201"));
			byte[] sort = plc.await(0x07, f -> forCar(f, 201), 10000);
			assertNotNull(sort);
			// Byte 8 of the sort command is the slot count, so a single slot is expected.
			assertEquals(1, sort[8]);
			assertEquals(5, firstSlotOfSortCmd(sort));
			assertTrue(upstreamRequests("/AutoSort/Sort").stream().anyMatch(r -> r.getString("body").contains("JD" + RUN + "201")));
		}
	}

	@Test
	public void sortInfoWithoutARouteGoesToTheNoPlanTrashSlot() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(sortRequest(202, "ZZ" + RUN + "202"));
			byte[] sort = plc.await(0x07, f -> forCar(f, 202), 10000);
			assertNotNull(sort);
			// Slot 18 matches the no-plan trash slot that
			// trashSlotsRequestIsAnsweredWithTheTrashSlotsOfEachType expects.
			assertEquals(18, firstSlotOfSortCmd(sort));
		}
	}

	@Test
	public void sortInfoWithNoReadableBarcodeGoesToTheNoReadTrashSlot() throws Exception {
		try (Plc plc = new Plc()) {
			clearReceived(UPSTREAM_PORT);
			plc.send(sortRequest(203, "abc"));
			byte[] sort = plc.await(0x07, f -> forCar(f, 203), 10000);
			assertNotNull(sort);
			assertEquals(19, firstSlotOfSortCmd(sort));
			// No upstream request is expected, and clearReceived above keeps requests from earlier
			// tests out of this check.
			assertTrue(upstreamRequests("/AutoSort/Sort").isEmpty());
		}
	}

	@Test
	public void packetOffRecordsTheDropAndTellsUpstream() throws Exception {
		String barcode = "JD" + RUN + "204";
		try (Plc plc = new Plc()) {
			byte[] echo;
			plc.send(sortRequest(204, barcode));
			assertNotNull(plc.await(0x07, f -> forCar(f, 204), 10000));
			plc.send(packetOff(204, 5));
			echo = plc.await(0x08, f -> forCar(f, 204), 10000);
			assertNotNull(echo);
			// The row may be written after the echo is sent, so eventually polls the database
			// instead of reading it once.
			assertTrue(eventually(() -> "5".equals(queryValue("select droppedSlot from tt_packet_off_info where barcode=?", barcode))));
			assertTrue(upstreamRequests("/AutoSort/DropChute").stream().anyMatch(r -> r.getString("body").contains(guid(204))));
		}
	}

	@Test
	public void packetOffIntoATrashSlotIsRecordedButNotReportedUpstream() throws Exception {
		String barcode = "ZZ" + RUN + "205";
		try (Plc plc = new Plc()) {
			clearReceived(UPSTREAM_PORT);
			sortAndDrop(plc, 205, barcode);
			assertTrue(eventually(() -> "18".equals(queryValue("select droppedSlot from tt_packet_off_info where barcode=?", barcode))));
			assertTrue(upstreamRequests("/AutoSort/DropChute").isEmpty());
		}
	}

	@Test
	public void packetOnIsEchoedAndShownToThePads() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			Thread.sleep(300);
			plc.send(packetOn(206, 1, 1, "JD" + RUN + "206"));
			assertNotNull(plc.await(0x03, f -> forCar(f, 206), 10000));
			JSONObject info = pad.await("carId", "206", 10000);
			assertNotNull(info);
			assertEquals("PacketOnInfo", info.getString("ServiceName"));
		}
	}

	@Test
	public void platScanAsksUpstreamAndAPacketOnOfThatBarcodeIsRecorded() throws Exception {
		String barcode = "JD" + RUN + "207";
		try (Plc plc = new Plc()) {
			plc.send(platScanned(1, barcode));
			// The reply is matched by its barcode, read from offset 6 with its length in byte 5,
			// since this frame carries no car id.
			byte[] sort = plc.await(0x04, f -> new String(f, 6, f[5]).equals(barcode), 10000);
			assertNotNull(sort);
			// The slot follows the barcode, so its offset grows with the barcode length.
			assertEquals(5, u16(sort, 9 + barcode.length()));
			assertTrue(eventually(() -> queryValue("select platId from tt_scanned_info where barcode=?", barcode) != null));
			plc.send(packetOn(207, 1, 3, barcode));
			assertTrue(eventually(() -> "207".equals(queryValue("select carId from tt_packet_on_info where barcode=?", barcode))));
		}
	}

	@Test
	public void slotPackLocksTheSlotPrintsTheChuteAndRecordsTheBox() throws Exception {
		try (Plc plc = new Plc()) {
			// The parcel is dropped first so that packing slot 6 records a box with a mail count
			// of one.
			sortAndDrop(plc, 208, "JDV" + RUN + "208");
			clearReceived(UPSTREAM_PORT);
			plc.send(0x01, 0x02, 0x09, 0, 6);
			// A type 18 frame for slot 6 is expected before the type 0x09 echo.
			assertNotNull(plc.await(18, f -> u16(f, 3) == 6, 10000));
			assertNotNull(plc.await(0x09, f -> u16(f, 3) == 6, 10000));
			assertTrue(eventually(() -> !upstreamRequests("/AutoSort/ChutePrint").isEmpty()));
			// The newest row for slot 6 is read because rows from earlier runs stay in the table.
			assertTrue(eventually(() -> "1".equals(queryValue(
					"select mailCount from tt_slot_pack_info where slotId='6' order by id desc limit 1"))));
			assertEquals("C006", queryValue("select chuteCode from tt_slot_pack_info where slotId='6' order by id desc limit 1"));
		}
	}

	@Test
	public void slotUnlockUnlocksTheChuteAtThePlcAndUpstream() throws Exception {
		try (Plc plc = new Plc()) {
			clearReceived(UPSTREAM_PORT);
			plc.send(0x01, 0x02, 0x0A, 0, 7);
			// A type 19 frame for slot 7 is expected, then the type 0x0A echo.
			assertNotNull(plc.await(19, f -> u16(f, 3) == 7, 10000));
			assertNotNull(plc.await(0x0A, f -> u16(f, 3) == 7, 10000));
			assertTrue(eventually(() -> upstreamRequests("/AutoSort/LockChute").stream()
					.anyMatch(r -> r.getString("body").contains("\"ChuteCode\":\"7\""))));
		}
	}

	@Test
	public void machineStatusRunningIsStoredAsRunStatus() throws Exception {
		update("update tt_basic_config set basicValue='0' where basicKey='runStatus'");
		try (Plc plc = new Plc()) {
			// An 0x02 frame with value 2 is sent first; the next test shows that an 0x02 frame
			// with value 5 keeps a later 0x01 frame from writing runStatus.
			plc.send(0x01, 0x02, 0x02, 2);
			Thread.sleep(300);
			plc.send(0x01, 0x02, 0x01, 5);
			assertTrue(eventually(() -> "running".equals(queryValue("select basicValue from tt_basic_config where basicKey='runStatus'"))));
			// After 'kept' is set, a second identical 0x01 frame must leave it unchanged.
			update("update tt_basic_config set basicValue='kept' where basicKey='runStatus'");
			plc.send(0x01, 0x02, 0x01, 5);
			Thread.sleep(1000);
			assertEquals("kept", queryValue("select basicValue from tt_basic_config where basicKey='runStatus'"));
			// Sends a different status value before the connection closes.
			plc.send(0x01, 0x02, 0x01, 2);
		}
	}

	@Test
	public void machineErrorRunningKeepsARunningHeartbeatFromRewritingRunStatus() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(0x01, 0x02, 0x02, 5);
			Thread.sleep(500);
			update("update tt_basic_config set basicValue='kept' where basicKey='runStatus'");
			plc.send(0x01, 0x02, 0x01, 5);
			Thread.sleep(1000);
			assertEquals("kept", queryValue("select basicValue from tt_basic_config where basicKey='runStatus'"));
			plc.send(0x01, 0x02, 0x02, 2);
		}
	}

	@Test
	public void platStatusSetsThePlatformMode() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			// Sets the mode of platform 2, which the pad heartbeat below then reads back.
			plc.send(0x01, 0x02, 0x15, 2, 3, 1);
			Thread.sleep(500);
			pad.send("{\"ServiceName\":\"MesHeartBeat\",\"platId\":\"2\"}");
			JSONObject reply = pad.await("ToMes");
			assertNotNull(reply);
			assertEquals("MANUAL", reply.getString("mode"));
		}
	}

	@Test
	public void echoTimeIsBroadcastToThePads() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			Thread.sleep(300);
			long plcTime = System.currentTimeMillis() - 1500;
			// The 8-byte time follows the three header bytes, written big-endian by ByteBuffer's
			// default order.
			plc.send(bytes(bytes(0x01, 0x02, 0x11), java.nio.ByteBuffer.allocate(8).putLong(plcTime).array()));
			JSONObject echo = pad.await("EchoTime");
			assertNotNull(echo);
			assertEquals(plcTime, echo.getLong("plcTime"));
		}
	}

	@Test
	public void trashSlotsRequestIsAnsweredWithTheTrashSlotsOfEachType() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(0x01, 0x02, 0xF0);
			// Two 0xF0 replies come back, told apart by the trash type in byte 3; byte 4 is the
			// slot count and the slot number is at offset 5.
			byte[] noPlan = plc.await(0xF0, f -> f[3] == 2, 10000);
			byte[] noRead = plc.await(0xF0, f -> f[3] == 3, 10000);
			assertEquals(1, noPlan[4]);
			assertEquals(18, u16(noPlan, 5));
			assertEquals(1, noRead[4]);
			assertEquals(19, u16(noRead, 5));
		}
	}

	@Test
	public void errorPacketOffIsAcceptedWithoutReply() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(0x01, 0x02, 0x0B, 0, 1);
			// No reply within 1.5 seconds counts as success, and the 0xF0 exchange afterwards
			// shows the connection still answers.
			assertNull(plc.await(0x0B, f -> true, 1500));
			plc.send(0x01, 0x02, 0xF0);
			assertNotNull(plc.await(0xF0));
		}
	}

	@Test
	public void emergencyStopIsShownOnTheLedScreens() throws Exception {
		clearReceived(LED_PORT);
		try (Plc plc = new Plc()) {
			plc.send(0x01, 0x02, 0x33, 0, 1, 1, 0, 0, 0, 0, 0);
			// The first 0x33 frame must put the emergency-stop text on the LED screens, and the
			// frame with all zeros must bring back the other text.
			assertTrue(eventually(() -> led().contains("急停按下: 面板")));
			clearReceived(LED_PORT);
			plc.send(0x01, 0x02, 0x33, 0, 0, 0, 0, 0, 0, 0, 0);
			assertTrue(eventually(() -> led().contains("当前分拣方案")));
		}
	}

	@Test
	public void sortCmdTestRunsTheSelectedCommandTest() throws Exception {
		// The old row is removed so that a row from an earlier run cannot satisfy the check below.
		update("delete from tt_packet_off_info where barcode='JD0123456789-1-1-10'");
		try (Plc plc = new Plc()) {
			plc.send(0x01, 0x02, 0xFF, 3);
			assertTrue(eventually(() -> "88".equals(queryValue(
					"select droppedSlot from tt_packet_off_info where barcode='JD0123456789-1-1-10'"))));
		}
	}

	@Test
	public void aFrameWithABadHeaderGetsTheErrorReplyAndIsDropped() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(0x05, 0x05, 0x06, 0, 1);
			byte[] reply = plc.await(0xEE);
			// The error reply has the two header bytes swapped and ends with 0x0D 0x0A.
			assertArrayEquals(new byte[] { 0x02, 0x01, (byte) 0xEE, 0x01, 0x0D, 0x0A }, reply);
			assertTrue(plc.closedWithin(5000));
		}
	}

	@Test
	public void machineParametersAreSentToThePlcs() throws Exception {
		// No frame is sent first: the parameter frame of type 38 arrives on its own after the PLC
		// connects.
		try (Plc plc = new Plc()) {
			// The upstream's maxTimes 3 overrides maxTurnNumber 3 and maxScanNumber 4 (byte 8) of tt_basic_config.
			byte[] params = plc.await(38, f -> f[8] == 3, 10000);
			assertNotNull(params);
			assertEquals(3, params[7]);
		}
	}
}
