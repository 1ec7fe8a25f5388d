/*
 * Stand-in for a ColorLight LED screen that SimbaServer drives through WebColorLightCmd (006): it
 * POSTs a display program (JSON, "Programs" -> "Program" -> "Pages" ...) to
 * http://<tt_screen_config.IP>/api/program/Multi-Line.vsn and only needs an HTTP answer (it never
 * reads the body).
 *
 * Start: java stubs/LedScreen.java [port]      (default 9091, as in etc/simba-schema.sql)
 * Answers: POST /api/program/Multi-Line.vsn -> 200 {"success":true} (400 for an empty body).
 * Keeps: every posted body. GET /received returns them as a JSON array of strings; DELETE /received
 * clears them. Other paths get 404, other methods 405.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LedScreen {
	private static final String PROGRAM_PATH = "/api/program/Multi-Line.vsn";
	private static final List<String> received = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LedScreen::handle);
		server.start();
		System.out.println("LedScreen listening on port " + port);
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals(PROGRAM_PATH)) {
			if (!method.equals("POST")) {
				reply(ex, 405, "{\"success\":false}");
			} else if (body.isBlank()) {
				reply(ex, 400, "{\"success\":false}");
			} else {
				received.add(body);
				reply(ex, 200, "{\"success\":true}");
			}
		} else if (path.equals("/received") && method.equals("GET")) {
			StringBuilder b = new StringBuilder("[");
			for (String s : received) {
				b.append(b.length() > 1 ? "," : "").append(quote(s));
			}
			reply(ex, 200, b.append(']').toString());
		} else if (path.equals("/received") && method.equals("DELETE")) {
			int n = received.size();
			received.clear();
			reply(ex, 200, "{\"cleared\":" + n + "}");
		} else if (path.equals("/received")) {
			reply(ex, 405, "{\"error\":\"use GET or DELETE\"}");
		} else {
			reply(ex, 404, "{\"error\":\"unknown path\"}");
		}
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default: b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return b.append('"').toString();
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
