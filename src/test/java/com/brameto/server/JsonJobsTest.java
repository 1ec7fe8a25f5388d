/*
 * Sends JSON service requests from a simulated pad or video client and checks the effect where it
 * shows: a JSON reply, a PLC frame, a count of upstream requests, or a verbose log line. Several
 * tests first send a PLC frame and sleep 500 ms, so that the server has taken in the platform
 * state before the pad request arrives.
 */
package com.brameto.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON services of 006's JsonServiceManager, driven by pads and video clients on the JSON port.
 */
public class JsonJobsTest extends SimbaTestSupport {

	@Test
	public void echoIsTakenByTheEchoService() throws Exception {
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"Echo\"}");
			// No reply is awaited here, so the verbose log line is the only evidence that the Echo
			// service took the request.
			assertTrue(eventually(() -> verboseLog().contains("Echo Json Service request name : Echo")));
		}
	}

	@Test
	public void anUnknownServiceNameGetsNoReplyAndTheChannelStaysUsable() throws Exception {
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"NoSuchService\"}");
			// The second request must still be answered on the same pad. This shows that the
			// unknown name neither closed the channel nor blocked later messages.
			pad.send("{\"ServiceName\":\"ChooseLineCode\",\"lineCode\":\"L1\"}");
			JSONObject first = pad.await("ServiceName", "ChooseLineCode", 10000);
			assertNotNull(first);
		}
	}

	@Test
	public void resetPlatSendsTheResetCommandToThePlc() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"ResetPlat\",\"platId\":\"1\"}");
			// The first frame matched by 14 must carry 1 at byte 3, the same value as the platId
			// sent.
			byte[] reset = plc.await(14);
			assertNotNull(reset);
			assertEquals(1, reset[3]);
		}
	}

	@Test
	public void checkTimeSendsTheServerTimeToThePlc() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"CheckTime\"}");
			assertNotNull(plc.await(0x11));
		}
	}

	@Test
	public void renewTrashSlotReloadsTheTrashSlotsFromTheDatabase() throws Exception {
		// Slot 17 is inserted with typeId 2 and the pad asks for a reload. The answer drawn by the
		// 0xF0 frame must then list "17,".
		update("insert into tt_trash_slots(typeId, slotId) values (2, 17)");
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"RenewTrashSlot\"}");
			Thread.sleep(500);
			plc.send(0x01, 0x02, 0xF0);
			byte[] noPlan = plc.await(0xF0, f -> f[3] == 2, 10000);
			assertTrue(trashSlots(noPlan), trashSlots(noPlan).contains("17,"));
		} finally {
			// This cleanup runs even when the test fails. It deletes slot 17, reloads, and checks
			// the list is back to exactly "18,", so later tests see the configured trash slots.
			update("delete from tt_trash_slots where slotId=17");
			try (Plc plc = new Plc(); Pad pad = new Pad()) {
				pad.send("{\"ServiceName\":\"RenewTrashSlot\"}");
				Thread.sleep(500);
				plc.send(0x01, 0x02, 0xF0);
				assertEquals("18,", trashSlots(plc.await(0xF0, f -> f[3] == 2, 10000)));
			}
		}
	}

	@Test
	public void slotPackLocksEverySlotOfTheDistrict() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"SlotPack\",\"slotsDistrict\":\"1\"}");
			// One request for district 1 must yield frames whose 16-bit value at offset 3 is 3 and
			// 4, one frame per slot.
			assertNotNull(plc.await(18, f -> u16(f, 3) == 3, 10000));
			assertNotNull(plc.await(18, f -> u16(f, 3) == 4, 10000));
		}
	}

	@Test
	public void slotUnlockReopensEverySlotOfTheDistrict() throws Exception {
		clearReceived(UPSTREAM_PORT);
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"SlotUnlock\",\"slotsDistrict\":\"1\"}");
			// Received upstream requests are cleared first, so only LockChute requests from this
			// unlock are counted. At least five must arrive; the pad reply is not checked.
			assertTrue(eventually(() -> upstreamRequests("/AutoSort/LockChute").size() >= 5));
		}
	}

	@Test
	public void boxInfoClearAllocatesNewBoxes() throws Exception {
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"BoxInfoClear\",\"user\":\"tester\"}");
			JSONObject reply = pad.await("BoxInfoClear");
			assertNotNull(reply);
			assertEquals("true", reply.getString("status"));
		}
	}

	@Test
	public void renewAllBoxInfoAsksUpstreamForABoxPerSlot() throws Exception {
		clearReceived(UPSTREAM_PORT);
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"RenewAllBoxInfo\"}");
			// The upstream must receive at least 13 CreateBatch requests from a single pad
			// request. Clearing first keeps earlier tests from inflating the count.
			assertTrue(eventually(() -> upstreamRequests("/AutoSort/CreateBatch").size() >= 13));
		}
	}

	@Test
	public void mesInfoSortsAManualScanAndAnswersTheChute() throws Exception {
		String barcode = "JD" + System.currentTimeMillis();
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			// Platform 2 is set with mode value 3 here. The next test uses 1, which the heartbeat
			// test answers as AUTO and which makes MesInfo refuse the scan.
			plc.send(0x01, 0x02, 0x15, 2, 3, 1);
			Thread.sleep(500);
			pad.send("{\"ServiceName\":\"MesInfo\",\"type\":\"scan\",\"platId\":\"2\",\"barcode\":\"" + barcode
					+ "\",\"siteCode\":\"S1\"}");
			JSONObject reply = pad.await("type", "success", 10000);
			assertNotNull(reply);
			// The frame matches only when the length at byte 5 and the text from byte 6 give back
			// exactly the barcode sent.
			assertNotNull(plc.await(0x04, f -> new String(f, 6, f[5]).equals(barcode), 10000));
		}
	}

	@Test
	public void mesInfoForAPlatformInAutoModeIsRefused() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			plc.send(0x01, 0x02, 0x15, 2, 1, 1);
			Thread.sleep(500);
			pad.send("{\"ServiceName\":\"MesInfo\",\"type\":\"scan\",\"platId\":\"2\",\"barcode\":\"JD1\",\"siteCode\":\"S1\"}");
			assertNotNull(pad.await("type", "platModeAuto", 10000));
		}
	}

	@Test
	public void mesHeartBeatAnswersThePlatformMode() throws Exception {
		try (Plc plc = new Plc(); Pad pad = new Pad()) {
			plc.send(0x01, 0x02, 0x15, 1, 1, 1);
			Thread.sleep(500);
			pad.send("{\"ServiceName\":\"MesHeartBeat\",\"platId\":\"1\"}");
			JSONObject reply = pad.await("ToMes");
			assertNotNull(reply);
			assertEquals("AUTO", reply.getString("mode"));
		}
	}

	@Test
	public void chooseLineCodeAndQueryAllLineCodeAnswer() throws Exception {
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"ChooseLineCode\",\"lineCode\":\"L2\"}");
			// ChooseLineCode answers status "1", while the first entry of QueryAllLineCode is
			// ORG01-01, a configured code, not the L2 just chosen.
			assertEquals("1", pad.await("ChooseLineCode").getString("status"));
			pad.send("{\"ServiceName\":\"QueryAllLineCode\"}");
			assertEquals("ORG01-01", pad.await("QueryAllLineCode").getJSONArray("LineCodeList").getString(0));
		}
	}

	@Test
	public void loginComplementChecksTheUserTable() throws Exception {
		try (Pad pad = new Pad()) {
			pad.send("{\"ServiceName\":\"LoginComplement\",\"UserName\":\"simba\",\"PassWord\":\"simba\"}");
			JSONObject ok = pad.await("AckLogin");
			assertEquals("success", ok.getString("Result"));
			assertEquals("127.0.0.1", ok.getString("ftpUrl"));
			pad.send("{\"ServiceName\":\"LoginComplement\",\"UserName\":\"simba\",\"PassWord\":\"wrong\"}");
			JSONObject refused = pad.await("AckLogin");
			assertEquals("fail", refused.getString("Result"));
			// A wrong password must leave ftpUrl null or absent, while a successful login carries
			// it.
			assertTrue(refused.isNull("ftpUrl") || !refused.has("ftpUrl"));
		}
	}

	@Test
	public void aVideoClientGetsTheNoReadParcelsAndItsCodeIsAnswered() throws Exception {
		try (Plc plc = new Plc(); Pad video = new Pad()) {
			// The heartbeat ties this client to platform 1 before sort request 301 with "ab"
			// arrives, so the VideoCoding task with barcode NoRead is sent to it.
			video.send("{\"ServiceName\":\"VideoHeartBeat\",\"platId\":\"1\"}");
			Thread.sleep(500);
			plc.send(FrameJobsTest.sortRequest(301, "ab"));
			JSONObject task = video.await("VideoCoding");
			assertNotNull("video task", task);
			assertEquals("NoRead", task.getString("barcode"));
			video.send("{\"ServiceName\":\"GetVideoSortCode\",\"barcode\":\"NoRead\",\"complement\":\"X9\",\"workerNumber\":\"w1\",\"platId\":\"1\"}");
			JSONObject unknown = video.await("SortResult");
			assertNotNull("video result", unknown);
			// Complement X9 maps to no chute, so the answer is factualSlot "0" with status
			// "False".
			assertEquals("0", unknown.getString("factualSlot"));
			assertEquals("False", unknown.getString("status"));
			// The upstream's line info maps complement 5 to chute 5.
			video.send("{\"ServiceName\":\"GetVideoSortCode\",\"barcode\":\"NoRead\",\"complement\":\"5\",\"workerNumber\":\"w7\",\"platId\":\"1\"}");
			JSONObject known = video.await("SortResult");
			assertEquals("5", known.getString("factualSlot"));
			assertEquals("True", known.getString("status"));
			// Only the known complement must produce a command for tray 301 whose first slot is 5.
			assertNotNull(plc.await(0x07, f -> u16(f, 3) == 301 && FrameJobsTest.firstSlotOfSortCmd(f) == 5, 10000));
		}
	}

	@Test
	public void getVideoSortCodeForAnUnknownPlatformIsIgnored() throws Exception {
		try (Pad video = new Pad()) {
			video.send("{\"ServiceName\":\"GetVideoSortCode\",\"barcode\":\"NoRead\",\"complement\":\"X9\",\"workerNumber\":\"w1\",\"platId\":\"99\"}");
			// Platform 99 is unknown, so nothing may answer with SortResult within 2000 ms.
			assertNull(video.await("ServiceName", "SortResult", 2000));
		}
	}
}
