package com.brameto.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brameto.server.components.SorterParams;
import com.brameto.server.task.SortPlanTask;

import java.sql.Timestamp;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The background tasks that 006's ServerManager and SlotManager start.
 */
public class TaskJobsTest extends SimbaTestSupport {
	private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L);

	private static void insertPendingSortResult(String barcode) throws Exception {
		update("insert into tt_packet_off_info(barcode, carId, platId, droppedSlot, boxCode, turnNumber, obrNo, errorCodeSVR,"
				+ " packetOffTime, uploadFlag, uploadNum) values (?, '11', '1', 5, 'BX-TEST', 1, 1, 0, ?, 0, 0)",
				barcode, new Timestamp(System.currentTimeMillis()).toString());
	}

	@Test
	public void sortResultOfferTaskUploadsPendingResultsWithTheToken() throws Exception {
		String barcode = "UP" + RUN;
		insertPendingSortResult(barcode);
		assertTrue(eventually(() -> "1".equals(queryValue("select uploadFlag from tt_packet_off_info where barcode=?", barcode))));
		JSONObject upload = upstreamRequests("/tads-sort-itf/expressSort/uploadSortResult").stream()
				.filter(r -> r.getString("body").contains(barcode)).findFirst().get();
		assertTrue(upload.getString("token").length() > 20);
	}

	@Test
	public void whenUpstreamDoesNotAnswerResultsStayPendingAndParcelsGoToTheNoPlanTrashSlot() throws Exception {
		String barcode = "DOWN" + RUN;
		String port = SorterParams.getInstance().getServerPort();
		SorterParams.getInstance().setServerPort("9");
		try (Plc plc = new Plc()) {
			insertPendingSortResult(barcode);
			assertTrue(eventually(() -> "1".equals(queryValue("select uploadNum from tt_packet_off_info where barcode=?", barcode))));
			assertEquals("0", queryValue("select uploadFlag from tt_packet_off_info where barcode=?", barcode));
			plc.send(FrameJobsTest.sortRequest(401, "JD" + RUN + "401"));
			byte[] sort = plc.await(0x07, f -> u16(f, 3) == 401, 10000);
			assertEquals(18, FrameJobsTest.firstSlotOfSortCmd(sort));
		} finally {
			SorterParams.getInstance().setServerPort(port);
		}
	}

	@Test
	public void boxPackOfferTaskUploadsSealedBoxes() throws Exception {
		String boxCode = "BOX" + RUN;
		update("insert into tt_slot_pack_info(slotId, chuteCode, boxCode, boxType, createTime, mailCount) values ('5', 'C005', ?, '1', ?, 2)",
				boxCode, new Timestamp(System.currentTimeMillis()).toString());
		assertTrue(eventually(() -> "1".equals(queryValue("select uploadFlag from tt_slot_pack_info where boxCode=?", boxCode))));
		assertTrue(upstreamRequests("/services/smartDistribution/addBox").stream().anyMatch(r -> r.getString("body").contains(boxCode)));
	}

	@Test
	public void dataClearTaskDeletesRecordsOlderThanTheRestoreDays() throws Exception {
		String barcode = "OLD" + RUN;
		Calendar old = Calendar.getInstance();
		old.add(Calendar.DATE, -40);
		update("insert into tt_packet_on_info(barcode, platId, carId, recordTime) values (?, '1', '1', ?)", barcode,
				new Timestamp(old.getTimeInMillis()));
		update("insert into tt_packet_on_info(barcode, platId, carId) values (?, '1', '1')", barcode + "NEW");
		int hour = SorterParams.getInstance().getDeleteDataTime();
		SorterParams.getInstance().setDeleteDataTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		try {
			long end = System.currentTimeMillis() + 40000;
			while (queryValue("select id from tt_packet_on_info where barcode=?", barcode) != null && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			assertEquals(null, queryValue("select id from tt_packet_on_info where barcode=?", barcode));
			assertNotNull(queryValue("select id from tt_packet_on_info where barcode=?", barcode + "NEW"));
		} finally {
			SorterParams.getInstance().setDeleteDataTime(hour);
		}
	}

	@Test
	public void dataRestoreTaskWritesAPacketOffWhoseFirstInsertFailed() throws Exception {
		String barcode = "JD" + RUN + "402";
		update("create table if not exists test_fail_once (barcode varchar(128)) engine=MyISAM");
		update("drop trigger if exists test_fail_once_trigger");
		update("create trigger test_fail_once_trigger before insert on tt_packet_off_info for each row begin"
				+ " if exists (select 1 from test_fail_once where barcode = new.barcode) then"
				+ " delete from test_fail_once where barcode = new.barcode;"
				+ " signal sqlstate '45000' set message_text = 'first insert fails'; end if; end");
		update("insert into test_fail_once values (?)", barcode);
		try (Plc plc = new Plc()) {
			plc.send(FrameJobsTest.sortRequest(402, barcode));
			assertNotNull(plc.await(0x07, f -> u16(f, 3) == 402, 10000));
			plc.send(FrameJobsTest.packetOff(402, 5));
			assertTrue(eventually(() -> "5".equals(queryValue("select droppedSlot from tt_packet_off_info where barcode=?", barcode))));
			assertEquals(null, queryValue("select barcode from test_fail_once where barcode=?", barcode));
		} finally {
			update("drop trigger if exists test_fail_once_trigger");
			update("drop table if exists test_fail_once");
		}
	}

	@Test
	public void boxInfoAllocTaskGivesASealedSlotANewBoxAndUnlocksIt() throws Exception {
		try (Plc plc = new Plc()) {
			plc.send(FrameJobsTest.sortRequest(403, "DPK" + RUN + "403"));
			assertNotNull(plc.await(0x07, f -> u16(f, 3) == 403, 10000));
			plc.send(FrameJobsTest.packetOff(403, 8));
			assertNotNull(plc.await(0x08, f -> u16(f, 3) == 403, 10000));
			Thread.sleep(500);
			plc.send(0x01, 0x02, 0x09, 0, 8);
			assertNotNull(plc.await(0x09, f -> u16(f, 3) == 8, 10000));
			assertNotNull(plc.await(19, f -> u16(f, 3) == 8, 10000));
		}
	}

	@Test
	public void slotStatusTaskReloadsTheTrashSlots() throws Exception {
		update("insert into tt_trash_slots(typeId, slotId) values (3, 16)");
		try (Plc plc = new Plc()) {
			long end = System.currentTimeMillis() + 15000;
			String slots = "";
			while (!slots.contains("16,") && System.currentTimeMillis() < end) {
				Thread.sleep(1000);
				plc.send(0x01, 0x02, 0xF0);
				slots = trashSlots(plc.await(0xF0, f -> f[3] == 3, 5000));
			}
			assertTrue(slots, slots.contains("16,"));
		} finally {
			update("delete from tt_trash_slots where slotId=16");
		}
	}

	@Test
	public void sortPlanTaskStoresTheUpstreamPlanWhileTheMachineIsStopped() throws Exception {
		update("delete from tt_sort_plan_info");
		int requestTime = SorterParams.getInstance().getSortPlanRequestTime();
		SorterParams.getInstance().setNeedSortPlan(true);
		SorterParams.getInstance().setSortPlanRequestTime(1);
		SortPlanTask task = new SortPlanTask();
		try (Plc plc = new Plc()) {
			task.start();
			Thread.sleep(2500);
			assertEquals(null, queryValue("select id from tt_sort_plan_info"));
			plc.send(0x01, 0x02, 0x01, 0x02);
			assertTrue(eventually(() -> "5".equals(queryValue("select currChuteCode from tt_sort_plan_info where pkgLableName='JD'"))));
			assertEquals(5, queryColumn("select id from tt_sort_plan_info").size());
			plc.send(0x01, 0x02, 0x01, 0x01);
		} finally {
			task.interrupt();
			SorterParams.getInstance().setNeedSortPlan(false);
			SorterParams.getInstance().setSortPlanRequestTime(requestTime);
		}
	}

	@Test
	public void sorterStatusTaskDropsThePlcsAfterAMinuteWithoutHeartbeat() throws Exception {
		try (Plc plc = new Plc(false)) {
			assertNotNull(plc.await(20));
			assertTrue(plc.closedWithin(75000));
		}
	}
}
