/*
 * Drives the HTTP port of a running server over real connections, using a simulated PLC where the
 * route must reach one. Replies are checked through their JSON status and statusCode fields, or,
 * for cookies and the ignored route, at the HTTP and socket level.
 */
package com.brameto.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The HTTP services of 002's HttpServiceManager, started by 006's ServerManager on the HTTP port.
 */
public class HttpJobsTest extends SimbaTestSupport {

	@Test
	public void complementInfoSendsTheUpstreamDecisionToThePipelinesPlc() throws Exception {
		try (Plc plc = new Plc()) {
			// The timestamped barcode keeps each run distinct. The first command frame carrying
			// 601 at offset 3 must show first slot 18 before any complement is posted.
			plc.send(FrameJobsTest.sortRequest(601, "ZZ" + System.currentTimeMillis()));
			byte[] first = plc.await(0x07, f -> u16(f, 3) == 601, 10000);
			assertEquals(18, FrameJobsTest.firstSlotOfSortCmd(first));
			JSONObject reply = new JSONObject(http("POST", HTTP_PORT, "/wcs/v2/complement_info",
					"{\"sortingId\":\"s601\",\"trayCode\":\"601\",\"billCode\":\"B601\",\"pipeline\":\"P1\","
							+ "\"sortSource\":\"1\",\"sortCode\":\"S7\",\"sortPortCode\":[\"A1-007\"]}"));
			assertEquals("success", reply.getString("status"));
			// A second frame with the same 601 must follow the POST, now with first slot 7,
			// showing that the upstream decision replaced the earlier plan.
			byte[] decided = plc.await(0x07, f -> u16(f, 3) == 601, 10000);
			assertNotNull(decided);
			assertEquals(7, FrameJobsTest.firstSlotOfSortCmd(decided));
		}
	}

	@Test
	public void complementInfoForATrayWithNoSortInfoAnswersTheParameterError() throws Exception {
		// No sort request was ever sent for tray 999999, so there is no sort info to complete. The
		// route answers fail, with statusCode given as the string "400".
		JSONObject reply = new JSONObject(http("POST", HTTP_PORT, "/wcs/v2/complement_info",
				"{\"sortingId\":\"s9\",\"trayCode\":\"999999\",\"billCode\":\"B9\",\"pipeline\":\"P1\","
						+ "\"sortSource\":\"1\",\"sortCode\":\"S7\",\"sortPortCode\":[\"A1-007\"]}"));
		assertEquals("fail", reply.getString("status"));
		assertEquals("400", reply.getString("statusCode"));
	}

	@Test
	public void aRequestWithTwoCookiesGetsBothBack() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + "/wcs/v2/sort_mode").openConnection();
		connection.setRequestMethod("POST");
		connection.setReadTimeout(5000);
		// Two cookies in one request header must come back as two separate Set-Cookie headers, not
		// as one joined value.
		connection.setRequestProperty("Cookie", "a=1; b=2");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write("{\"pipeline\":\"P1\"}".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		assertEquals(2, connection.getHeaderFields().get("Set-Cookie").size());
	}

	@Test
	public void sortModeAnswersTheCurrentSortMode() throws Exception {
		JSONObject reply = new JSONObject(http("POST", HTTP_PORT, "/wcs/v2/sort_mode", "{\"pipeline\":\"P1\"}"));
		assertEquals("success", reply.getString("status"));
		// The expected remark is read from tt_basic_config at test time, so the test holds for
		// whatever sortMode is configured.
		assertEquals(queryValue("select basicValue from tt_basic_config where basicKey='sortMode'"), reply.getString("remark"));
	}

	@Test
	public void aRequestThatIsNotJsonGetsTheParameterError() throws Exception {
		// A form-encoded body does not parse as JSON, so the route gives the same fail and 400
		// answer as a bad parameter.
		JSONObject reply = new JSONObject(http("POST", HTTP_PORT, "/wcs/v2/sort_mode", "pipeline=P1"));
		assertEquals("fail", reply.getString("status"));
		assertEquals("400", reply.getString("statusCode"));
	}

	@Test
	public void theErrorRouteIgnoresTheRequest() throws Exception {
		// A raw socket shows that no byte at all comes back. A read returning -1 (connection
		// closed) and a read timing out after 2000 ms both count as no answer.
		try (Socket socket = new Socket(HOST, HTTP_PORT)) {
			socket.setSoTimeout(2000);
			OutputStream out = socket.getOutputStream();
			out.write(("POST /wcs/v2/ErrorHttpService HTTP/1.1\r\nHost: x\r\nContent-Length: 2\r\n\r\n{}")
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = socket.getInputStream();
			boolean answered;
			try {
				answered = in.read() >= 0;
			} catch (SocketTimeoutException e) {
				answered = false;
			}
			assertTrue(!answered);
		}
	}
}
