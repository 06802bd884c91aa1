/*
 * Stand-in for the app's server, which can't be had (see README): a small HTTP server holding its
 * state in memory, seeded from seed.json. Each method name the app's AsyncHttpClient calls is a
 * path; the request is a form POST; the reply is {"state","message","content"}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	/** One method of the contract; what it returns becomes "content". */
	public interface Endpoint {
		Object handle(Call c) throws Exception;
	}

	/** Ends a call with state "faild" and this message. */
	public static class Faild extends RuntimeException {
		public Faild(String message) {
			super(message);
		}
	}

	/** A reply sent as it is, for the methods that don't answer in the usual shape. */
	public static class Raw {
		final Object body;

		public Raw(Object body) {
			this.body = body;
		}
	}

	/** One request: its parameters and, where the method needs one, its user. */
	public static class Call {
		public final Backend b;
		public final Map<String, String> p;
		public Map<String, Object> user;
		public String message = "操作成功";
		/** This server's address as the client reached it, ending in '/'. */
		public final String base;

		Call(Backend b, Map<String, String> p, String base) {
			this.b = b;
			this.p = p;
			this.base = base;
		}

		public String p(String name) {
			return p.get(name);
		}

		/** The parameter, which must be given. */
		public String need(String name) {
			String v = p.get(name);
			if (v == null || v.trim().isEmpty()) throw new Faild("参数" + name + "不能为空");
			return v.trim();
		}

		public double num(String name) {
			try {
				return Double.parseDouble(need(name));
			} catch (NumberFormatException e) {
				throw new Faild("参数" + name + "格式不正确");
			}
		}

		public String userId() {
			return str(user, "id");
		}
	}

	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/** Tables of rows, as seed.json gives them and the endpoints change them. */
	public final Map<String, List<Map<String, Object>>> db;
	/** Verification codes last sent, by mobile. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Files this server serves by GET, by lower-case path (no leading '/'). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Added to the clock, so that tests can let time pass. */
	public long clockOffset;

	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Set<String> needUser = new HashSet<String>();
	private HttpServer server;
	private ExecutorService executor;

	public Backend() {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			db = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, List<Map<String, Object>>>>() {}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
		Accounts.register(this);
		Maps.register(this);
		Rides.register(this);
		Places.register(this);
		Trips.register(this);
		Profile.register(this);
		Wallet.register(this);
		Owners.register(this);
		Vehicles.register(this);
	}

	/** A method anyone may call. */
	public void on(String method, Endpoint e) {
		endpoints.put(method.toLowerCase(), e);
	}

	/** A method for a logged-in user on the device the account is bound to. */
	public void onUser(String method, Endpoint e) {
		on(method, e);
		needUser.add(method.toLowerCase());
	}

	public int start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor = Executors.newFixedThreadPool(4));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public static void main(String[] args) throws Exception {
		int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend listening on http://127.0.0.1:" + port + "/");
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1).toLowerCase();
			byte[] file;
			synchronized (this) {
				file = files.get(path);
			}
			if (file != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8", file);
				return;
			}
			Map<String, String> p = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) p.putAll(parseForm(query));
			Call c = new Call(this, p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(call(path, c)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private synchronized Object call(String method, Call c) throws Exception {
		Endpoint e = endpoints.get(method);
		if (e == null) return reply("faild", "没有这个接口: " + method, null);
		if (needUser.contains(method)) {
			c.user = find("users", "id", c.p("UserID"));
			if (c.user == null || !str(c.user, "equipmentid").equals(String.valueOf(c.p("EquipmentID")))) {
				return reply("login", "您的账号已在其他终端登陆，请重新登陆", null);
			}
		}
		try {
			Object content = e.handle(c);
			if (content instanceof Raw) return ((Raw) content).body;
			return reply("success", c.message, content == null ? new LinkedHashMap<String, Object>() : content);
		} catch (Faild f) {
			return reply("faild", f.getMessage(), null);
		}
	}

	private static Map<String, Object> reply(String state, String message, Object content) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("state", state);
		r.put("message", message);
		if (content != null) r.put("content", content);
		return r;
	}

	// ---- helpers for the endpoints ----

	public List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = db.get(name);
		if (t == null) db.put(name, t = new ArrayList<Map<String, Object>>());
		return t;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (value != null && str(row, key).equals(String.valueOf(value))) return row;
		}
		return null;
	}

	public List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (str(row, key).equals(String.valueOf(value))) rows.add(row);
		}
		return rows;
	}

	/** Adds the row with the next id of its table (ids count up from 10001). */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		long max = 10000;
		for (Map<String, Object> r : table(table)) max = Math.max(max, (long) num(r, "id"));
		row.put("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** Serves a plain page of this title and text at the (lower-case) path. */
	public void page(String path, String title, String text) {
		files.put(path, ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
	}

	public static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public static double num(Map<String, Object> row, String key) {
		String s = str(row, key);
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** A row of the given keys and values, in order. */
	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A copy of the row holding only these keys. */
	public static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) m.put(k, str(row, k));
		return m;
	}

	/** Distance in km between two bd09ll points. */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((r2 - r1) / 2), 2)
				+ Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The page that PageNum (page size) and CurrentPage (from 1) ask for; past the end: faild. */
	public static <T> List<T> page(List<T> all, Call c) {
		int size = c.p("PageNum") == null ? 10 : Integer.parseInt(c.p("PageNum"));
		int page = c.p("CurrentPage") == null ? 1 : Integer.parseInt(c.p("CurrentPage"));
		int from = (page - 1) * size;
		if (all.isEmpty() || from >= all.size() || from < 0) throw new Faild("没有更多数据了");
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
