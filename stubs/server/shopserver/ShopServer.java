/*
 * Stand-in for the shop's backend: the /api/app_v1.php actions, the user-*.htm pages and the /upload/ files
 * that the app reaches under www.shop.example, api.shop.example, www.shopsite.example and www.store.example.
 * It listens on 127.0.0.1 and is reached as the JVM's http and https proxy:
 * plain requests come with absolute URIs, https comes as CONNECT and is answered with TLS under a self-signed
 * certificate (made by keytool into target/stub-tls.p12) that only the run trusts. State lives in memory and
 * is loaded from stubs/server/seed.json; SMS codes are printed to the log.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	public static final List<String> HOSTS = List.of("www.shop.example", "api.shop.example",
			"www.shopsite.example", "www.store.example");
	static final String SEED = "stubs/server/seed.json", KEYSTORE = "target/stub-tls.p12", PASS = "stubpass";
	static final byte[] PLACEHOLDER = placeholder();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final KeyStore keys;
	private final SSLContext tls;
	private final ServerSocket socket;
	private JsonObject data;
	private long loaded;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private volatile String lastCode;
	private volatile boolean down;
	private final List<String> cleartext = new ArrayList<>();

	/** Loads the seed and starts listening on 127.0.0.1 at a free port. */
	public ShopServer() throws Exception {
		reset();
		keys = keyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASS.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "shop-server");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Reloads the seed data and forgets uploads and SMS codes; the server answers again if it was down. */
	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8)).getAsJsonObject();
		loaded = now();
		uploads.clear();
		codes.clear();
		lastCode = null;
		down = false;
		cleartext.clear();
	}

	/** The shop data as loaded from the seed; a change holds until the next reset. */
	public synchronized JsonObject data() {
		return data;
	}

	/** The requests since the reset that came over plain http carrying a token or password. */
	public synchronized List<String> cleartext() {
		return new ArrayList<>(cleartext);
	}

	/** The last SMS code sent (null if none since the reset). */
	public String lastCode() {
		return lastCode;
	}

	/** While down, every request is answered with HTTP 503. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** A copy of the user whose mobile or username is the account, or null. */
	public synchronized JsonObject user(String account) {
		JsonObject u = account(account);
		return u == null ? null : u.deepCopy();
	}

	/** The bytes stored at an upload path such as "/upload/avatar/1.jpg", or null. */
	public synchronized byte[] upload(String path) {
		return uploads.get(URI.create(path).normalize().getPath());
	}

	/** Calls the dispatcher directly, as a request with these parameters would, and returns the answer's JSON. */
	public synchronized String api(String... keyValues) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.put(keyValues[i], keyValues[i + 1]);
		}
		return dispatch("/api/app_v1.php", p, new HashMap<>());
	}

	/** A socket factory that trusts this server's certificate (for HttpsURLConnection). */
	public SSLSocketFactory clientSocketFactory() throws Exception {
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("shop", keys.getCertificate("shop"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, tmf.getTrustManagers(), null);
		return c.getSocketFactory();
	}

	private static KeyStore keyStore() throws Exception {
		File f = new File(KEYSTORE);
		if (!f.exists()) {
			f.getAbsoluteFile().getParentFile().mkdirs();
			File tmp = new File(KEYSTORE + "." + UUID.randomUUID() + ".tmp");
			StringBuilder san = new StringBuilder("SAN=");
			for (String h : HOSTS) {
				san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
			}
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=www.shop.example", "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", tmp.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, PASS.toCharArray());
		}
		return ks;
	}

	// ---- HTTP: a plain front that also answers CONNECT with TLS ----

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "shop-server-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			Request r = read(s.getInputStream(), null);
			if (r == null) {
				return;
			}
			if (!r.method.equals("CONNECT")) {
				answer(r, s.getOutputStream());
				return;
			}
			String host = r.target.replaceFirst(":\\d+$", "");
			OutputStream out = s.getOutputStream();
			if (!HOSTS.contains(host)) {
				out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
			out.flush();
			try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true)) {
				ssl.setUseClientMode(false);
				Request inner = read(ssl.getInputStream(), host);
				if (inner != null) {
					answer(inner, ssl.getOutputStream());
				}
			}
		} catch (Exception e) {
			System.out.println("[shop-server] " + e);
		}
	}

	static class Request {
		String method, target, host, path;
		Map<String, String> headers = new HashMap<>(), params = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		byte[] body = new byte[0];
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(ISO_8859_1);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(ISO_8859_1);
	}

	/** Reads one request; the head byte by byte, so nothing after it (a TLS hello) is taken. */
	private static Request read(InputStream in, String tlsHost) throws IOException {
		String first = line(in);
		if (first == null || first.isEmpty()) {
			return null;
		}
		Request r = new Request();
		String[] parts = first.split(" ");
		r.method = parts[0];
		r.target = parts[1];
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int c = h.indexOf(':');
			r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
		}
		if (r.method.equals("CONNECT")) {
			return r;
		}
		if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
				b.write(in.readNBytes(n));
			}
			for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
			}
			r.body = b.toByteArray();
		} else {
			r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("content-length", "0")));
		}
		String query = null;
		if (r.target.startsWith("http://") || r.target.startsWith("https://")) {
			URI u = URI.create(r.target);
			r.host = u.getHost();
			r.path = u.getRawPath();
			query = u.getRawQuery();
		} else {
			r.host = tlsHost != null ? tlsHost : r.headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
			int q = r.target.indexOf('?');
			r.path = q < 0 ? r.target : r.target.substring(0, q);
			query = q < 0 ? null : r.target.substring(q + 1);
		}
		r.path = URI.create(r.path.isEmpty() ? "/" : r.path).normalize().getPath();
		formParams(query, r.params);
		String type = r.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			multipart(r, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			formParams(new String(r.body, UTF_8), r.params);
		}
		return r;
	}

	private static void formParams(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
			into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static void multipart(Request r, String boundary) {
		byte[] b = r.body, delim = ("--" + boundary).getBytes(ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0 && pos + delim.length + 1 < b.length && b[pos + delim.length] != '-') {
			int start = pos + delim.length + 2, next = indexOf(b, delim, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headEnd < 0) {
				return;
			}
			String head = new String(b, start, headEnd - start, UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
			Matcher m = PART_NAME.matcher(head);
			if (m.find()) {
				if (head.contains("filename=")) {
					r.files.put(m.group(1), content);
				} else {
					r.params.put(m.group(1), new String(content, UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] b, byte[] sub, int from) {
		outer: for (int i = from; i <= b.length - sub.length; i++) {
			for (int j = 0; j < sub.length; j++) {
				if (b[i + j] != sub[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void answer(Request r, OutputStream out) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		if (r.target.startsWith("http://") && (r.params.containsKey("www_token") || r.params.containsKey("password")
				|| r.params.containsKey("token_key"))) {
			synchronized (this) {
				cleartext.add(r.host + r.path + " " + r.params.get("action"));
			}
		}
		if (down) {
			status = 503;
			body = "down".getBytes(UTF_8);
		} else if (!HOSTS.contains(r.host)) {
			status = 502;
			body = ("unknown host " + r.host).getBytes(UTF_8);
		} else if (r.method.equals("GET") && r.path.startsWith("/upload/")) {
			synchronized (this) {
				body = uploads.get(r.path);
			}
			type = body == null ? "image/png" : URLConnection.guessContentTypeFromName(r.path);
			body = body == null ? PLACEHOLDER : body;
		} else if (r.method.equals("POST") && (r.path.equals("/api/app_v1.php") || r.path.matches("/user-\\w+\\.htm"))) {
			synchronized (this) {
				body = dispatch(r.path, r.params, r.files).getBytes(UTF_8);
			}
		} else {
			status = 404;
			body = "not found".getBytes(UTF_8);
		}
		System.out.println("[shop-server] " + r.method + " " + r.host + r.path
				+ (r.params.containsKey("action") ? " action=" + r.params.get("action") : "") + " -> " + status);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
				+ (type == null ? "application/octet-stream" : type) + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
		out.write(body);
		out.flush();
	}

	// ---- The shop ----

	/** A refusal: answered as {"code":"1","message":text}. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private String dispatch(String path, Map<String, String> p, Map<String, byte[]> files) {
		JsonObject answer = new JsonObject();
		try {
			JsonElement message = action(path.equals("/api/app_v1.php") ? p.getOrDefault("action", "") : path, p, files);
			answer.addProperty("code", "0");
			answer.add("message", message);
		} catch (Fail e) {
			answer.addProperty("code", "1");
			answer.addProperty("message", e.getMessage());
		}
		return gson.toJson(answer);
	}

	private JsonElement action(String action, Map<String, String> p, Map<String, byte[]> files) {
		switch (action) {
		case "mobile_home": {
			JsonObject home = data.getAsJsonObject("home");
			JsonArray brand = new JsonArray(), cate = new JsonArray(), more = new JsonArray();
			for (JsonObject b : list("brands").subList(0, 7)) {
				brand.add(o("img", "upload/brand/" + s(b, "logo"), "name", s(b, "name"), "brandid", s(b, "brandid")));
			}
			for (JsonObject c : where("cates", "parent", "0")) {
				cate.add(o("img", "upload/cate/" + s(c, "cateid") + ".jpg", "name", s(c, "name"), "cateid", s(c, "cateid")));
			}
			for (JsonElement id : home.getAsJsonArray("more")) {
				JsonObject it = item(id.getAsString());
				more.add(o("img", itemImg(it, "middle"), "name", s(it, "name"), "price", fmt(minPrice(it)), "itemid", s(it, "itemid")));
			}
			return o("carousel", home.get("carousel"), "item_hot", hots(true), "single", home.get("single"),
					"hot_single", home.get("hot_single"), "new_single", home.get("new_single"), "brand", brand,
					"cate", cate, "more", more);
		}
		case "item_hot":
			return o("item_hot_list", hots(true), "item_hot_next_list", hots(false));
		case "street": {
			JsonArray ids = data.getAsJsonObject("streets").getAsJsonArray(p.getOrDefault("streetid", ""));
			if (ids == null) {
				throw new Fail("街区不存在");
			}
			JsonArray out = new JsonArray();
			for (JsonElement id : ids) {
				JsonObject it = item(id.getAsString());
				out.add(o("itemid", s(it, "itemid"), "name", s(it, "name"), "price", fmt(minPrice(it)), "img", itemImg(it, "middle")));
			}
			return out;
		}
		case "brand_list": {
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject b : list("brands")) {
				out.add(o("brandid", s(b, "brandid"), "name", s(b, "name"), "name_ko", s(b, "name_ko"), "logo", s(b, "logo")));
			}
			return page("brand_list", out, p);
		}
		case "cate_list":
			return cateTree("0");
		case "item_list": {
			String cateid = p.getOrDefault("cateid", ""), brandid = p.getOrDefault("brandid", "");
			String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(), orderby = p.getOrDefault("orderby", "");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject it : list("items")) {
				if ((cateid.isEmpty() || cateChain(it).contains(cateid)) && (brandid.isEmpty() || s(it, "brandid").equals(brandid))
						&& (keyword.isEmpty() || words(it).contains(keyword))) {
					found.add(it);
				}
			}
			Comparator<JsonObject> by = Comparator.comparingLong(it -> orderby.equals("audit_rmbs_cache") ? minPrice(it)
					: orderby.equals("start_date") ? num(s(it, "start_date")) : num(s(it, "sells")));
			by = by.thenComparingLong(it -> num(s(it, "itemid")));
			found.sort("1".equals(p.get("type")) ? by : by.reversed());
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject it : found) {
				out.add(itemVo(it));
			}
			return page("item_list", out, p);
		}
		case "sku_json_read": {
			JsonObject it = item(p.getOrDefault("itemid", ""));
			JsonObject vo = itemVo(it), hot = hot(it);
			JsonArray skus = new JsonArray();
			for (JsonElement e : it.getAsJsonArray("skus")) {
				JsonObject sku = e.getAsJsonObject();
				skus.add(o("skuid", s(sku, "skuid"), "stocks", s(sku, "stocks"), "plat_0_stocks", s(sku, "stocks"),
						"weight", s(sku, "weight"), "sku_json", skuJson(it, sku), "audit_rmbs", s(sku, "audit_rmbs"),
						"audit_rmbs_fmt", fmt(num(s(sku, "audit_rmbs")))));
			}
			boolean isHot = hot != null && num(s(hot, "start")) <= now();
			vo.add("attr", it.get("attr"));
			vo.add("sku_list", skus);
			vo.addProperty("is_hot", isHot ? "1" : "0");
			vo.addProperty("sells", s(it, "sells"));
			vo.add("item_hot", isHot ? o("end_date", s(hot, "end")) : new JsonArray());
			vo.addProperty("market_rmbs_cache", s(it, "market_rmbs"));
			vo.addProperty("market_rmbs_cache_fmt", fmt(num(s(it, "market_rmbs"))));
			return vo;
		}
		case "item_message":
			return new JsonPrimitive(s(item(p.getOrDefault("itemid", "")), "message"));
		case "sku_list": {
			JsonArray out = new JsonArray();
			for (String id : p.getOrDefault("skuids", "").split(",")) {
				JsonObject it = skuItem(id);
				if (it != null) {
					JsonObject sku = sku(it, id);
					out.add(o("skuid", id, "name", s(it, "name"), "itemid", s(it, "itemid"), "shopid", s(it, "shopid"),
							"audit_rmbs", s(sku, "audit_rmbs"), "audit_rmbs_fmt", fmt(num(s(sku, "audit_rmbs"))),
							"market_rmbs", s(sku, "market_rmbs"), "market_rmbs_fmt", fmt(num(s(sku, "market_rmbs"))),
							"plat_0_stocks", s(sku, "stocks"), "stocks", s(sku, "stocks"), "sells", s(it, "sells"),
							"weight", s(sku, "weight"), "shop_skucode", "KR" + id, "name_cache", skuName(it, sku)));
				}
			}
			return out;
		}
		case "cart_read": {
			JsonObject cart = data.getAsJsonObject("carts").getAsJsonObject(s(user(p), "userid"));
			if (cart == null || cart.size() == 0) {
				throw new Fail("购物车是空的");
			}
			JsonObject out = new JsonObject();
			for (String id : cart.keySet()) {
				JsonObject it = skuItem(id), sku = it == null ? null : sku(it, id);
				long price = sku == null ? 0 : num(s(sku, "audit_rmbs"));
				out.add(id, o("skuid", id, "num", s(cart, id), "valid", sku != null && num(s(sku, "stocks")) > 0 ? "1" : "0",
						"audit_rmbs", String.valueOf(price), "audit_rmbs_fmt", fmt(price)));
			}
			return out;
		}
		case "cart_create": {
			JsonObject user = user(p), cart = new JsonObject();
			for (Map.Entry<String, JsonElement> e : json(p.get("cart")).entrySet()) {
				if (num(e.getValue().getAsString()) > 0) {
					cart.addProperty(e.getKey(), String.valueOf(num(e.getValue().getAsString())));
				}
			}
			data.getAsJsonObject("carts").add(s(user, "userid"), cart);
			return new JsonPrimitive("购物车已保存");
		}
		case "cart_delete":
			data.getAsJsonObject("carts").remove(s(user(p), "userid"));
			return new JsonPrimitive("购物车已清空");
		case "favorite_list": {
			JsonArray out = new JsonArray();
			for (JsonObject f : where("favorites", "userid", s(user(p), "userid"))) {
				JsonObject it = item(s(f, "itemid"));
				out.add(o("favid", s(f, "favid"), "itemid", s(it, "itemid"), "name", s(it, "name"), "shopid", s(it, "shopid"),
						"audit_rmbs_fmt", fmt(minPrice(it))));
			}
			return out;
		}
		case "favorite_create": {
			String userid = s(user(p), "userid"), itemid = s(item(p.getOrDefault("itemid", "")), "itemid");
			for (JsonObject f : where("favorites", "userid", userid)) {
				if (s(f, "itemid").equals(itemid)) {
					return new JsonPrimitive("已收藏");
				}
			}
			data.getAsJsonArray("favorites").add(o("favid", nextId("favorites", "favid"), "userid", userid, "itemid", itemid));
			return new JsonPrimitive("收藏成功");
		}
		case "favorite_cancel":
			remove("favorites", own("favorites", "favid", p.get("favid"), user(p), "收藏不存在"));
			return new JsonPrimitive("取消收藏成功");
		case "recv_addr_read": {
			JsonArray out = new JsonArray();
			for (JsonObject a : where("addresses", "userid", s(user(p), "userid"))) {
				JsonObject c = a.deepCopy();
				c.remove("userid");
				out.add(c);
			}
			return out;
		}
		case "recv_addr_child": {
			JsonArray out = new JsonArray();
			for (JsonObject r : where("regions", "parent", p.getOrDefault("recvid", ""))) {
				out.add(o("addrid", s(r, "addrid"), "name", s(r, "name")));
			}
			if (out.size() == 0) {
				throw new Fail("没有下级地区");
			}
			return out;
		}
		case "recv_addr_create":
		case "recv_addr_update": {
			JsonObject user = user(p);
			JsonObject a = action.equals("recv_addr_create")
					? o("recvid", nextId("addresses", "recvid"), "userid", s(user, "userid"))
					: own("addresses", "recvid", p.get("recvid"), user, "地址不存在");
			for (String k : new String[] { "name", "mobile", "country", "province", "city", "district", "town", "pre", "address", "postcode" }) {
				a.addProperty(k, p.getOrDefault(k, ""));
			}
			if (action.equals("recv_addr_create")) {
				data.getAsJsonArray("addresses").add(a);
				return new JsonPrimitive("添加成功");
			}
			return new JsonPrimitive("修改成功");
		}
		case "recv_addr_delete":
			remove("addresses", own("addresses", "recvid", p.get("recvid"), user(p), "地址不存在"));
			return new JsonPrimitive("删除成功");
		case "user_login": {
			JsonObject u = account(p.getOrDefault("account", ""));
			if (u == null || !s(u, "password").equals(p.getOrDefault("password", ""))) {
				throw new Fail("账号或密码错误");
			}
			return userVo(u);
		}
		case "plat_user_login": {
			String platid = p.getOrDefault("platid", ""), openid = p.getOrDefault("openid", "");
			if (openid.isEmpty() || !md5(md5(platid) + md5(openid)).substring(3, 23).equals(p.get("token_key"))) {
				throw new Fail("登录验证失败");
			}
			for (JsonObject u : where("users", "openid", openid)) {
				if (s(u, "platid").equals(platid)) {
					return userVo(u);
				}
			}
			JsonObject u = newUser(p.getOrDefault("username", ""), "", "", p.getOrDefault("avatar", ""));
			u.addProperty("platid", platid);
			u.addProperty("openid", openid);
			return userVo(u);
		}
		case "user_update": {
			JsonObject user = user(p);
			String name = p.getOrDefault("username", "").trim();
			JsonObject other = account(name);
			if (name.isEmpty() || (other != null && other != user)) {
				throw new Fail(name.isEmpty() ? "请输入新的昵称" : "昵称已被使用");
			}
			user.addProperty("username", name);
			return new JsonPrimitive("已成功更新昵称");
		}
		case "user_pass_update": {
			JsonObject user = user(p);
			if (!s(user, "password").equals(p.get("old_password"))) {
				throw new Fail("原密码错误");
			}
			if (!p.getOrDefault("password", "").matches("[0-9a-f]{32}")) {
				throw new Fail("新密码无效");
			}
			user.addProperty("password", p.get("password"));
			return new JsonPrimitive("密码修改成功");
		}
		case "user_avatar_upload": {
			JsonObject user = user(p);
			byte[] file = files.get("file");
			if (file == null || file.length == 0) {
				throw new Fail("请选择图片");
			}
			String path = "/upload/avatar/" + s(user, "userid") + ".jpg";
			uploads.put(path, file);
			user.addProperty("avatar", "." + path);
			return new JsonPrimitive("." + path);
		}
		case "order_list": {
			String userid = s(user(p), "userid"), status = p.getOrDefault("status", "");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject order : where("orders", "userid", userid)) {
				if (s(order, "status").equals(status)) {
					found.add(order);
				}
			}
			found.sort(Comparator.comparingLong((JsonObject order) -> num(s(order, "create_date")))
					.thenComparingLong(order -> num(s(order, "orderid"))).reversed());
			List<JsonElement> out = new ArrayList<>();
			for (JsonObject order : found) {
				out.add(orderVo(order));
			}
			return page("order_list", out, p);
		}
		case "order_read":
			return orderVo(own("orders", "orderid", p.get("orderid"), user(p), "订单不存在"));
		case "order_create": {
			JsonObject user = user(p);
			JsonObject addr = own("addresses", "recvid", p.get("recvid"), user, "请选择收货地址");
			JsonObject wanted = json(p.get("sku"));
			if (wanted.size() == 0) {
				throw new Fail("请选择商品");
			}
			JsonArray lines = new JsonArray();
			for (Map.Entry<String, JsonElement> e : wanted.entrySet()) {
				JsonObject it = skuItem(e.getKey());
				long n = num(e.getValue().getAsString());
				if (it == null) {
					throw new Fail("商品不存在或已下架");
				}
				JsonObject sku = sku(it, e.getKey());
				if (n <= 0 || n > num(s(sku, "stocks"))) {
					throw new Fail(s(it, "name") + " 库存不足");
				}
				lines.add(o("skuid", e.getKey(), "itemid", s(it, "itemid"), "shopid", s(it, "shopid"), "name", s(it, "name"),
						"sku_name", skuName(it, sku), "buy_num", String.valueOf(n), "audit_rmbs", s(sku, "audit_rmbs")));
			}
			String orderid = nextId("orders", "orderid");
			JsonObject order = o("orderid", orderid, "userid", s(user, "userid"),
					"shopid", s(lines.get(0).getAsJsonObject(), "shopid"), "status", "dealing",
					"create_date", String.valueOf(now()), "user_comment", p.getOrDefault("message", ""),
					"recvid", s(addr, "recvid"), "name", s(addr, "name"), "mobile", s(addr, "mobile"),
					"address", s(addr, "pre") + s(addr, "address"), "postcode", s(addr, "postcode"), "lines", lines);
			data.getAsJsonArray("orders").add(order);
			JsonObject cart = data.getAsJsonObject("carts").getAsJsonObject(s(user, "userid"));
			for (String id : wanted.keySet()) {
				if (cart != null) {
					cart.remove(id);
				}
			}
			return o("orderid", orderid);
		}
		case "order_cancel": {
			JsonObject order = own("orders", "orderid", p.get("orderid"), user(p), "订单不存在");
			if (!s(order, "status").equals("dealing")) {
				throw new Fail("只有处理中的订单可以取消");
			}
			order.addProperty("status", "cancel");
			return new JsonPrimitive("订单已取消");
		}
		case "/user-sendpass.htm": {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("\\d{11}")) {
				throw new Fail("请正确填写手机号");
			}
			if (account(mobile) != null) {
				throw new Fail("该手机号已注册");
			}
			return new JsonPrimitive(sms("reg:" + mobile, mobile));
		}
		case "/user-create.htm": {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("\\d{11}") || account(mobile) != null) {
				throw new Fail(account(mobile) != null ? "该手机号已注册" : "请正确填写手机号");
			}
			if (!p.getOrDefault("password", "").matches("[0-9a-f]{32}")) {
				throw new Fail("密码无效");
			}
			useCode("reg:" + mobile, p.get("verification"));
			JsonObject vo = userVo(newUser(mobile, mobile, p.get("password"), ""));
			vo.add("token", vo.remove("www_token"));
			return vo;
		}
		case "/user-sendscode.htm": {
			JsonObject u = account(p.getOrDefault("account", ""));
			if (u == null || s(u, "mobile").isEmpty()) {
				throw new Fail("账号不存在");
			}
			return new JsonPrimitive(sms("find:" + s(u, "userid"), s(u, "mobile")));
		}
		case "/user-findpwd.htm": {
			JsonObject u = account(p.getOrDefault("account", ""));
			if (u == null) {
				throw new Fail("账号不存在");
			}
			if (!p.getOrDefault("password", "").matches("[0-9a-f]{32}")) {
				throw new Fail("密码无效");
			}
			useCode("find:" + s(u, "userid"), p.get("verification"));
			u.addProperty("password", p.get("password"));
			return userVo(u);
		}
		default:
			throw new Fail("未知操作");
		}
	}

	// ---- helpers over the data ----

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String fmt(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/** An object from key/value pairs; a value is a JsonElement or is taken as a string. */
	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new JsonPrimitive(String.valueOf(kv[i + 1])));
		}
		return o;
	}

	private static JsonObject json(String text) {
		try {
			return JsonParser.parseString(text == null ? "" : text).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("参数错误");
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(key)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private List<JsonObject> where(String key, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : list(key)) {
			if (s(o, field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The record of key whose field is value and which belongs to user, else a refusal with that text. */
	private JsonObject own(String key, String field, String value, JsonObject user, String refusal) {
		for (JsonObject o : where(key, field, value == null ? "" : value)) {
			if (s(o, "userid").equals(s(user, "userid"))) {
				return o;
			}
		}
		throw new Fail(refusal);
	}

	private void remove(String key, JsonObject o) {
		data.getAsJsonArray(key).remove(o);
	}

	private String nextId(String key, String field) {
		long max = 0;
		for (JsonObject o : list(key)) {
			max = Math.max(max, num(s(o, field)));
		}
		return String.valueOf(max + 1);
	}

	private JsonObject user(Map<String, String> p) {
		String token = p.getOrDefault("www_token", "");
		List<JsonObject> u = where("users", "www_token", token);
		if (token.isEmpty() || u.isEmpty()) {
			throw new Fail("请先登录");
		}
		return u.get(0);
	}

	private JsonObject account(String account) {
		for (JsonObject u : list("users")) {
			if (!account.isEmpty() && (s(u, "mobile").equals(account) || s(u, "username").equals(account))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject newUser(String username, String mobile, String password, String avatar) {
		JsonObject u = o("userid", nextId("users", "userid"), "username", username, "email", "", "mobile", mobile,
				"password", password, "avatar", avatar, "www_token", UUID.randomUUID().toString().replace("-", ""),
				"platid", "", "openid", "");
		data.getAsJsonArray("users").add(u);
		return u;
	}

	private static JsonObject userVo(JsonObject u) {
		return o("username", s(u, "username"), "email", s(u, "email"), "mobile", s(u, "mobile"), "avatar", s(u, "avatar"),
				"www_token", s(u, "www_token"));
	}

	private String sms(String key, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		lastCode = code;
		System.out.println("[shop-server] SMS to " + mobile + ": verification code " + code);
		return "验证码已发送";
	}

	private void useCode(String key, String given) {
		if (given == null || !given.equals(codes.get(key))) {
			throw new Fail("验证码错误");
		}
		codes.remove(key);
	}

	private JsonObject item(String itemid) {
		List<JsonObject> it = where("items", "itemid", itemid);
		if (it.isEmpty()) {
			throw new Fail("商品不存在或已下架");
		}
		return it.get(0);
	}

	private JsonObject skuItem(String skuid) {
		for (JsonObject it : list("items")) {
			if (sku(it, skuid) != null) {
				return it;
			}
		}
		return null;
	}

	private static JsonObject sku(JsonObject item, String skuid) {
		for (JsonElement e : item.getAsJsonArray("skus")) {
			if (s(e.getAsJsonObject(), "skuid").equals(skuid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static long minPrice(JsonObject item) {
		long min = Long.MAX_VALUE;
		for (JsonElement e : item.getAsJsonArray("skus")) {
			min = Math.min(min, num(s(e.getAsJsonObject(), "audit_rmbs")));
		}
		return min;
	}

	private static String itemImg(JsonObject item, String size) {
		return "upload/item/" + s(item, "shopid") + "/" + s(item, "itemid") + "/read_1_" + size + ".jpg";
	}

	/** [{name: attribute name, optionid, value: option name}] of a SKU ([] for an item without options). */
	private static JsonArray skuJson(JsonObject item, JsonObject sku) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonElement> e : sku.getAsJsonObject("options").entrySet()) {
			JsonObject attr = item.getAsJsonObject("attr");
			String opt = e.getValue().getAsString();
			out.add(o("name", s(attr.getAsJsonObject("option"), e.getKey()), "optionid", opt,
					"value", s(attr.getAsJsonObject("name").getAsJsonObject(e.getKey()), opt)));
		}
		return out;
	}

	private static String skuName(JsonObject item, JsonObject sku) {
		StringBuilder b = new StringBuilder();
		for (JsonElement e : skuJson(item, sku)) {
			b.append(b.length() > 0 ? " " : "").append(s(e.getAsJsonObject(), "value"));
		}
		return b.toString();
	}

	private static JsonObject itemVo(JsonObject it) {
		return o("itemid", s(it, "itemid"), "name", s(it, "name"), "shopid", s(it, "shopid"),
				"reply_level_1", s(it, "reply_level_1"), "reply_level_2", s(it, "reply_level_2"),
				"reply_level_3", s(it, "reply_level_3"), "audit_rmbs_cache", String.valueOf(minPrice(it)),
				"audit_rmbs_cache_fmt", fmt(minPrice(it)));
	}

	private List<String> cateChain(JsonObject item) {
		List<String> chain = new ArrayList<>();
		for (String id = s(item, "cateid"); !id.equals("0") && !where("cates", "cateid", id).isEmpty() && !chain.contains(id);
				id = s(where("cates", "cateid", id).get(0), "parent")) {
			chain.add(id);
		}
		return chain;
	}

	/** What a keyword search looks in: the item's name, its categories' names and its brand's name. */
	private String words(JsonObject item) {
		StringBuilder b = new StringBuilder(s(item, "name"));
		for (String id : cateChain(item)) {
			b.append(' ').append(s(where("cates", "cateid", id).get(0), "name"));
		}
		for (JsonObject br : where("brands", "brandid", s(item, "brandid"))) {
			b.append(' ').append(s(br, "name"));
		}
		return b.toString().toLowerCase();
	}

	private JsonArray cateTree(String parent) {
		JsonArray out = new JsonArray();
		for (JsonObject c : where("cates", "parent", parent)) {
			out.add(o("cateid", s(c, "cateid"), "name", s(c, "name"), "child", cateTree(s(c, "cateid"))));
		}
		return out;
	}

	private static JsonObject page(String key, List<JsonElement> all, Map<String, String> p) {
		int size = (int) Math.max(1, num(p.getOrDefault("pagesize", "10"))), page = (int) Math.max(1, num(p.getOrDefault("page", "1")));
		JsonArray out = new JsonArray();
		for (JsonElement e : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
			out.add(e);
		}
		return o(key, out, "pages", String.valueOf((all.size() + size - 1) / size));
	}

	/** The hot entry of an item (start and end made absolute from the seed's offsets), or null. */
	private JsonObject hot(JsonObject item) {
		for (JsonObject h : where("hot", "itemid", s(item, "itemid"))) {
			return o("itemid", s(h, "itemid"), "start", String.valueOf(loaded + num(s(h, "start"))),
					"end", String.valueOf(loaded + num(s(h, "end"))));
		}
		return null;
	}

	/** Hot items on sale now (current) or starting later. */
	private JsonArray hots(boolean current) {
		JsonArray out = new JsonArray();
		long t = now();
		for (JsonObject h : list("hot")) {
			JsonObject it = item(s(h, "itemid")), hot = hot(it);
			long start = num(s(hot, "start")), end = num(s(hot, "end"));
			if (current ? start <= t && t < end : start > t) {
				long market = num(s(it, "market_rmbs")), price = minPrice(it);
				JsonObject vo = o("itemid", s(it, "itemid"), "img_url", "http://www.store.example/" + itemImg(it, "big"),
						"discount_rate_fmt", String.format("%.1f", price * 10.0 / market),
						"human_status_name", current ? "进行中" : "未开始",
						"start_date_fmt", new SimpleDateFormat("MM-dd HH:mm").format(new Date(start * 1000)),
						"end_date", String.valueOf(end),
						"item", o("name", s(it, "name"), "sku", o("discount_rmbs_fmt", fmt(price), "market_rmbs_fmt", fmt(market))));
				out.add(vo);
			}
		}
		return out;
	}

	private static JsonObject orderVo(JsonObject order) {
		long total = 0;
		JsonArray skus = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("lines")) {
			JsonObject line = e.getAsJsonObject().deepCopy();
			total += num(s(line, "audit_rmbs")) * num(s(line, "buy_num"));
			line.addProperty("audit_rmbs_fmt", fmt(num(s(line, "audit_rmbs"))));
			skus.add(line);
		}
		String status = s(order, "status");
		JsonObject vo = order.deepCopy();
		vo.remove("userid");
		vo.remove("lines");
		vo.remove("create_date");
		vo.addProperty("status_name", status.equals("dealing") ? "处理中" : status.equals("cancel") ? "已取消" : "已完成");
		vo.addProperty("create_date_fmt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(s(order, "create_date")) * 1000)));
		vo.addProperty("sum_total_rmbs", String.valueOf(total));
		vo.addProperty("sum_total_rmbs_fmt", fmt(total));
		vo.add("sku_list", skus);
		return vo;
	}

	/** A 64x64 PNG: a grey disc on a light grey square, the picture of every upload path that holds none. */
	private static byte[] placeholder() {
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(0);
			for (int x = 0; x < 64; x++) {
				int c = (x - 31.5) * (x - 31.5) + (y - 31.5) * (y - 31.5) < 400 ? 0x99 : 0xDD;
				raw.write(c);
				raw.write(c);
				raw.write(c);
			}
		}
		try {
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(ISO_8859_1));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
