/*
 * Stand-in for the upstream web API that SimbaServer (006_brameto) calls through its Web*Cmd
 * commands: /AutoSort/* (sort, drop, box batch, chute print, chute lock), /services/smartDistribution/*
 * (addScan, addBox), /services/sortScheme/* (sort plan), /sysconfig/* (barcode rules) and
 * /tads-sort-itf/expressSort/* (line codes, line info, barcode rule, time, sort result upload).
 *
 * Start: java stubs/UpstreamApi.java [port] [routesFile]      (defaults 9080 and stubs/routes.txt)
 * The routes file has lines "barcodePrefix chuteCode" ("#" starts a comment); it is re-read on every
 * request, so it can be edited while the stand-in runs. The longest matching prefix wins.
 *
 * Keeps: every request it gets (method, path, Token header, body). GET /received returns them as a
 * JSON array of {"method","path","token","body"}; DELETE /received clears them. Box codes carry the
 * start time of the stand-in, so they stay unique across restarts. Unknown paths get 404, a known
 * path with the wrong method 405.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpstreamApi {
	private static final String BOX_PREFIX = "BX";
	private static final String BOX_REGEX = "^" + BOX_PREFIX + ".*-\\d+-\\d{4}$";

	private static final List<Map<String, Object>> received = new ArrayList<>();
	private static final Map<String, Integer> boxSeq = new HashMap<>();
	private static final String START = Long.toString(System.currentTimeMillis() / 1000 % 100000000L);
	private static Path routesFile;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9080;
		routesFile = Path.of(args.length > 1 ? args[1] : "stubs/routes.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", UpstreamApi::handle);
		server.start();
		System.out.println("UpstreamApi listening on port " + port + ", routes from " + routesFile.toAbsolutePath());
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/received")) {
				if (method.equals("GET")) {
					reply(ex, 200, json(received));
				} else if (method.equals("DELETE")) {
					int n = received.size();
					received.clear();
					reply(ex, 200, json(obj("cleared", n)));
				} else {
					reply(ex, 405, json(obj("error", "use GET or DELETE")));
				}
				return;
			}
			String token = ex.getRequestHeaders().getFirst("Token");
			received.add(obj("method", method, "path", path, "token", token == null ? "" : token, "body", body));
			String want = wantedMethod(path);
			if (want == null) {
				reply(ex, 404, json(obj("error", "unknown path " + path)));
			} else if (!want.equals(method)) {
				reply(ex, 405, json(obj("error", path + " takes " + want)));
			} else {
				reply(ex, 200, json(answer(path, body, token)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, json(obj("error", String.valueOf(e))));
		}
	}

	private static String wantedMethod(String path) {
		if (path.startsWith("/services/sortScheme/getSortSchemeByMachineCode/")
				|| path.startsWith("/sysconfig/findConfigContentByConfigName/")) {
			return "GET";
		}
		switch (path) {
			case "/AutoSort/Sort": case "/AutoSort/DropChute": case "/AutoSort/CreateBatch":
			case "/AutoSort/ChutePrint": case "/AutoSort/LockChute": case "/AutoSort/ModifyChuteStatus":
			case "/services/smartDistribution/addScan": case "/services/smartDistribution/addBox":
			case "/tads-sort-itf/expressSort/uploadSortResult": case "/tads-sort-itf/expressSort/getLineInfo":
			case "/tads-sort-itf/expressSort/lineStarOrStop": case "/tads-sort-itf/expressSort/getWblcodeRule":
			case "/tads-sort-itf/expressSort/asyncTime":
				return "POST";
			default:
				return null;
		}
	}

	/** Works out the answer of one known path from the request, in the form its command parses. */
	private static Map<String, Object> answer(String path, String body, String token) throws IOException {
		Map<String, Integer> routes = loadRoutes();
		if (path.startsWith("/services/sortScheme/getSortSchemeByMachineCode/")) {
			return sortPlan(path.substring(path.lastIndexOf('/') + 1), routes);
		}
		if (path.startsWith("/sysconfig/findConfigContentByConfigName/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals("packageCode")) {
				return obj("code", 200, "configContent", barcodeRegex(routes));
			}
			if (name.equals("boxCode")) {
				return obj("code", 200, "configContent", BOX_REGEX);
			}
			return obj("code", 404, "message", "no config named " + name);
		}
		// The expressSort calls that send a Token header are refused without one.
		boolean needsToken = path.startsWith("/tads-sort-itf/") && !path.endsWith("/asyncTime");
		if (needsToken && (token == null || token.isEmpty())) {
			return obj("status", "0", "message", "Token认证失败");
		}
		String chute = field(body, "ChuteCode");
		switch (path) {
			case "/AutoSort/Sort":
				return sort(array(body, "Barcodes"), routes);
			case "/AutoSort/DropChute":
				return chute == null ? depponError("missing ChuteCode") : obj("Code", 200, "Message", "OK");
			case "/AutoSort/CreateBatch": {
				// Without a ChuteCode the request is for every chute of the routing table.
				List<String> chutes = new ArrayList<>();
				if (chute != null) {
					chutes.add(chute);
				} else {
					routes.values().stream().distinct().sorted().forEach(c -> chutes.add(String.valueOf(c)));
				}
				String machine = field(body, "MachineCode");
				List<Map<String, Object>> boxes = new ArrayList<>();
				for (String c : chutes) {
					int seq = boxSeq.merge(c, 1, Integer::sum);
					String boxCode = BOX_PREFIX + (machine == null ? "" : machine) + START + "-" + c + "-" + String.format("%04d", seq);
					boxes.add(obj("ChuteCode", c, "BoxCode", boxCode, "desc", destination(c, routes)));
				}
				return obj("Code", 200, "Message", "OK", "BoxCodeList", boxes);
			}
			case "/AutoSort/ChutePrint": {
				String boxCode = field(body, "BoxCode");
				if (chute == null || boxCode == null || boxCode.isEmpty()) {
					return depponError("missing ChuteCode or BoxCode");
				}
				return obj("Code", 200, "Message", destination(chute, routes));
			}
			case "/AutoSort/LockChute":
				return chute == null || field(body, "Status") == null ? depponError("missing ChuteCode or Status")
						: obj("Code", 200, "Message", "OK");
			case "/AutoSort/ModifyChuteStatus":
				return body.contains("\"ChuteCode\"") ? obj("Code", 200, "Message", "OK") : depponError("missing ChuteCode");
			case "/services/smartDistribution/addScan":
				return upload(field(body, "packageCode"), "packageCode");
			case "/services/smartDistribution/addBox":
				return upload(field(body, "boxCode"), "boxCode");
			case "/tads-sort-itf/expressSort/uploadSortResult":
				return field(body, "wblCode") == null ? obj("status", "0", "message", "missing wblCode")
						: obj("status", "1", "message", "success");
			case "/tads-sort-itf/expressSort/lineStarOrStop": {
				String org = field(body, "orgCode");
				return org == null ? obj("status", "0", "message", "missing orgCode")
						: obj("status", "1", "data", List.of(org + "-01"));
			}
			case "/tads-sort-itf/expressSort/getLineInfo":
				return field(body, "lineCode") == null ? obj("status", "0", "message", "missing lineCode") : lineInfo(routes);
			case "/tads-sort-itf/expressSort/getWblcodeRule":
				return field(body, "lineCode") == null ? obj("status", "0", "message", "missing lineCode")
						: obj("status", "1", "data", obj("rule", barcodeRegex(routes)));
			case "/tads-sort-itf/expressSort/asyncTime":
				return obj("status", 1, "data", obj("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			default:
				throw new IllegalStateException(path);
		}
	}

	/**
	 * One answer for both parsers of /AutoSort/Sort: "Code", "Barcode", "ChuteCode", "Message" are read
	 * by WebSortCodeCmd; "code", "chuteCode"[], "siteCode"[], "sortMode" by WebSortInfoCmd. Without a
	 * route: Code 987 (no route) and code 200 without chuteCode (WebSortInfoCmd's "no chute" branch).
	 */
	private static Map<String, Object> sort(List<String> barcodes, Map<String, Integer> routes) {
		if (barcodes.isEmpty()) {
			return obj("Code", 400, "code", 400, "Message", "no barcode");
		}
		for (String barcode : barcodes) {
			Integer chute = route(barcode, routes);
			if (chute != null) {
				String c = String.valueOf(chute);
				return obj("Code", 200, "code", 200, "Message", "OK", "Barcode", barcode, "ChuteCode", chute,
						"chuteCode", List.of(c), "siteCode", List.of(c), "sortMode", "1");
			}
		}
		return obj("Code", 987, "code", 200, "Message", "无路由信息", "Barcode", barcodes.get(0));
	}

	private static Map<String, Object> sortPlan(String machineCode, Map<String, Integer> routes) {
		int planId = (routes.toString().hashCode() & 0x7fffffff) % 1000000;
		List<Object> items = new ArrayList<>();
		for (Map.Entry<String, Integer> r : routes.entrySet()) {
			String c = String.valueOf(r.getValue());
			items.add(obj("id", items.size() + 1, "pkgLabelName", r.getKey(), "boxSiteCode", r.getKey(),
					"currChuteCode", c, "siteCode", r.getKey(), "subType", "0", "chuteCode1", c));
		}
		return obj("code", 200, "data", obj("id", planId, "name", "routes-" + planId, "machineCode", machineCode,
				"siteName", "stub", "sortMode", "1", "siteNo", "0", "receFlag", 0, "yn", 1, "sortSchemeDetailList", items));
	}

	private static Map<String, Object> lineInfo(Map<String, Integer> routes) {
		List<Object> sortInfos = new ArrayList<>();
		for (Integer chute : new java.util.TreeSet<>(routes.values())) {
			String c = String.valueOf(chute);
			sortInfos.add(obj("sortCode", c, "destOrgName", destination(c, routes), "sortCodetype", "正常", "complementCode", c));
		}
		return obj("status", "1", "data", obj("maxTimes", "3", "warnWeight", "30", "warnSum", "50", "sortInfos", sortInfos));
	}

	private static Map<String, Object> upload(String key, String name) {
		return key == null ? obj("code", 400, "message", "missing " + name) : obj("code", 200, "message", "OK");
	}

	private static Map<String, Object> depponError(String message) {
		return obj("Code", 400, "Message", message);
	}

	// ---- routing table ----

	private static Map<String, Integer> loadRoutes() throws IOException {
		Map<String, Integer> routes = new LinkedHashMap<>();
		for (String line : Files.readAllLines(routesFile, StandardCharsets.UTF_8)) {
			String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
			if (parts.length == 2) {
				routes.put(parts[0], Integer.parseInt(parts[1]));
			}
		}
		return routes;
	}

	private static Integer route(String barcode, Map<String, Integer> routes) {
		String best = null;
		for (String prefix : routes.keySet()) {
			if (barcode.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : routes.get(best);
	}

	/** The prefixes routed to a chute, e.g. "JD,SF"; "" for a chute no route uses. */
	private static String destination(String chute, Map<String, Integer> routes) {
		List<String> prefixes = new ArrayList<>();
		routes.forEach((p, c) -> { if (String.valueOf(c).equals(chute)) prefixes.add(p); });
		return String.join(",", prefixes);
	}

	private static String barcodeRegex(Map<String, Integer> routes) {
		List<String> quoted = new ArrayList<>();
		for (String p : routes.keySet()) {
			quoted.add(p.replaceAll("\\W", "\\\\$0"));
		}
		return "^(" + String.join("|", quoted) + ")\\w*$";
	}

	// ---- small JSON helpers ----

	private static final String STR = "\"((?:\\\\.|[^\"\\\\])*)\"";

	/** Top-level value of a key as text (string unescaped, number/boolean as written); null if absent or null. */
	static String field(String body, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:" + STR + "|([^,}\\]\\s]+))").matcher(body);
		if (!m.find()) {
			return null;
		}
		if (m.group(1) != null) {
			return unescape(m.group(1));
		}
		return m.group(2).equals("null") ? null : m.group(2);
	}

	/** Elements of a flat array of strings or numbers under a key; empty if absent. */
	static List<String> array(String body, String key) {
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\\[((?:" + STR + "|[^\\]\"])*)\\]").matcher(body);
		if (m.find()) {
			Matcher e = Pattern.compile(STR + "|([^,\\s]+)").matcher(m.group(1));
			while (e.find()) {
				out.add(e.group(1) != null ? unescape(e.group(1)) : e.group(2));
			}
		}
		return out;
	}

	static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				b.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				default: b.append(n);
			}
		}
		return b.toString();
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object v) {
		if (v == null) {
			return "null";
		}
		if (v instanceof Number || v instanceof Boolean) {
			return v.toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (v instanceof List) {
			b.append('[');
			for (Object o : (List<?>) v) {
				b.append(b.length() > 1 ? "," : "").append(json(o));
			}
			return b.append(']').toString();
		}
		b.append('"');
		for (char c : v.toString().toCharArray()) {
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
