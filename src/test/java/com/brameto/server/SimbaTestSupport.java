package com.brameto.server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;

/**
 * Starts the stand-ins of stubs/ and the program (as the README starts it, from the repo root)
 * once per test JVM, and talks to them over loopback as PLCs, pads and clients do.
 */
public abstract class SimbaTestSupport {
	public static final String HOST = "127.0.0.1";
	public static final int FRAME_PORT = 9000;
	public static final int JSON_PORT = 9001;
	public static final int HTTP_PORT = 9002;
	public static final int UPSTREAM_PORT = 9080;
	public static final int PEER_PORT = 9090;
	public static final int LED_PORT = 9091;

	private static boolean started;
	protected static Process peer;
	/** True while the program's net client is connected to the peer stand-in. */
	protected static volatile boolean peerConnected;

	@BeforeClass
	public static synchronized void startProgram() throws Exception {
		if (started) {
			return;
		}
		startStub("UpstreamApi", UPSTREAM_PORT);
		startStub("LedScreen", LED_PORT);
		startPeer();
		SimbaServer.main(new String[] { "debug" });
		waitForPort(FRAME_PORT);
		waitForPort(JSON_PORT);
		started = true;
	}

	/** Starts the net-client peer stand-in and follows what it prints. */
	protected static void startPeer() throws Exception {
		peerConnected = false;
		Process process = startStub("NetClientPeer", PEER_PORT);
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.startsWith("CONNECTED")) {
						peerConnected = true;
					} else if (line.startsWith("CLOSED")) {
						peerConnected = false;
					}
				}
			} catch (IOException e) {
			}
		}, "peer-stdout");
		reader.setDaemon(true);
		reader.start();
		peer = process;
	}

	/** Sends one line to the peer stand-in once the net client is connected to it. */
	protected static void peerSends(String line) throws Exception {
		if (!eventually(() -> peerConnected)) {
			throw new AssertionError("the net client did not connect to the peer");
		}
		OutputStream in = peer.getOutputStream();
		in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		in.flush();
	}

	protected static Process startStub(String name, int port) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("java", "stubs" + File.separator + name + ".java", String.valueOf(port));
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		if (!name.equals("NetClientPeer")) {
			builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		}
		Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		waitForPort(port);
		return process;
	}

	protected static void waitForPort(int port) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket(HOST, port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Polls until the condition holds or ten seconds pass; returns whether it held. */
	protected static boolean eventually(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (check.holds()) {
				return true;
			}
			Thread.sleep(100);
		}
		return check.holds();
	}

	protected interface Check {
		boolean holds() throws Exception;
	}

	// ---- database ----

	protected static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://" + HOST + ":3306/simba?useSSL=false", "simba", "simba");
	}

	/** The first column of the first row, or null. */
	protected static String queryValue(String sql, Object... params) throws Exception {
		List<String> values = queryColumn(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	protected static List<String> queryColumn(String sql, Object... params) throws Exception {
		try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<String> values = new ArrayList<String>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
			return values;
		}
	}

	protected static void update(String sql, Object... params) throws Exception {
		try (Connection connection = db(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			statement.executeUpdate();
		}
	}

	// ---- HTTP stand-ins ----

	/** What the HTTP stand-in on this port has received (GET /received). */
	protected static JSONArray received(int port) throws Exception {
		return new JSONArray(http("GET", port, "/received", null));
	}

	protected static void clearReceived(int port) throws Exception {
		http("DELETE", port, "/received", null);
	}

	protected static String http(String method, int port, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + ":" + port + path).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The bodies the LED screen stand-in received, one after the other. */
	protected static String led() throws Exception {
		StringBuilder bodies = new StringBuilder();
		JSONArray all = received(LED_PORT);
		for (int i = 0; i < all.length(); i++) {
			bodies.append(all.get(i)).append('\n');
		}
		return bodies.toString();
	}

	/** The requests the upstream stand-in received on this path. */
	protected static List<JSONObject> upstreamRequests(String path) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = received(UPSTREAM_PORT);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("path").startsWith(path)) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}

	protected static String verboseLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get("logs", "verbose.log")), StandardCharsets.UTF_8);
	}

	// ---- a PLC on the frame port: 2-byte length prefix both ways ----

	protected static class Plc implements AutoCloseable {
		private final Socket socket;
		private final DataOutputStream out;
		private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();

		/** A PLC that first sends a heartbeat (machine status "started"), as a live PLC keeps doing. */
		public Plc() throws IOException {
			this(true);
		}

		public Plc(boolean heartbeat) throws IOException {
			socket = new Socket(HOST, FRAME_PORT);
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte[] frame = new byte[in.readUnsignedShort()];
						in.readFully(frame);
						frames.add(frame);
					}
				} catch (IOException e) {
					frames.add(new byte[0]);
				}
			}, "plc-reader");
			reader.setDaemon(true);
			reader.start();
			if (heartbeat) {
				send(0x01, 0x02, 0x01, 1);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		public void send(int... bytes) throws IOException {
			byte[] payload = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				payload[i] = (byte) bytes[i];
			}
			send(payload);
		}

		public synchronized void send(byte[] payload) throws IOException {
			out.writeShort(payload.length);
			out.write(payload);
			out.flush();
		}

		/** The next reply frame (02 01 command ...) that matches, or null after the timeout. */
		public byte[] await(int command, Predicate<byte[]> match, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				byte[] frame = frames.poll(left, TimeUnit.MILLISECONDS);
				if (frame == null) {
					return null;
				}
				if (frame.length == 0) {
					frames.add(frame);
					return frame;
				}
				if (frame.length > 2 && frame[0] == 2 && frame[1] == 1 && (frame[2] & 0xFF) == command && match.test(frame)) {
					return frame;
				}
			}
			return null;
		}

		public byte[] await(int command) throws InterruptedException {
			return await(command, f -> true, 10000);
		}

		/** True once the server has closed the connection. */
		public boolean closedWithin(long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				byte[] frame = frames.poll(left, TimeUnit.MILLISECONDS);
				if (frame != null && frame.length == 0) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	// ---- a pad or video client on the JSON port: 4-byte length prefix both ways ----

	protected static class Pad implements AutoCloseable {
		private final Socket socket;
		private final DataOutputStream out;
		private final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<JSONObject>();

		public Pad() throws IOException {
			socket = new Socket(HOST, JSON_PORT);
			out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte[] message = new byte[in.readInt()];
						in.readFully(message);
						messages.add(new JSONObject(new String(message, StandardCharsets.UTF_8)));
					}
				} catch (Exception e) {
				}
			}, "pad-reader");
			reader.setDaemon(true);
			reader.start();
		}

		public synchronized void send(String json) throws IOException {
			byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}

		/** The next message whose key has the value, or null after the timeout. */
		public JSONObject await(String key, String value, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				JSONObject message = messages.poll(left, TimeUnit.MILLISECONDS);
				if (message == null) {
					return null;
				}
				if (value.equals(message.optString(key))) {
					return message;
				}
			}
			return null;
		}

		public JSONObject await(String serviceName) throws InterruptedException {
			return await("ServiceName", serviceName, 10000);
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	// ---- frame builders ----

	/** The slots of a trash-slot frame (0xF0), e.g. "18,". */
	protected static String trashSlots(byte[] frame) {
		String slots = "";
		for (int i = 0; i < frame[4]; i++) {
			slots += u16(frame, 5 + 2 * i) + ",";
		}
		return slots;
	}

	/** Unsigned 16-bit big-endian. */
	protected static int u16(byte[] frame, int position) {
		return ((frame[position] & 0xFF) << 8) | (frame[position + 1] & 0xFF);
	}

	protected static byte[] bytes(Object... parts) {
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof Integer) {
				buffer.write((Integer) part);
			} else if (part instanceof String) {
				byte[] text = ((String) part).getBytes(StandardCharsets.UTF_8);
				buffer.write(text, 0, text.length);
			} else {
				byte[] raw = (byte[]) part;
				buffer.write(raw, 0, raw.length);
			}
		}
		return buffer.toByteArray();
	}
}
