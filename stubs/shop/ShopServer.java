// Stand-in for the shop's HTTP API server (api.store.example/index.php, its image host and help pages), which can't be had here.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's API as the client uses it: GET /index.php?action=..., always HTTP 200, UTF-8 JSON with
 * string scalars and the errorCode/errorMsg envelope. State lives in memory; the data comes from the
 * classpath resource /shop/shop.json. Any *.png path answers a generated solid-colour PNG.
 */
public class ShopServer {
	static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
	static final int IMAGE_SIZE = 120;
	private static final int[] COLORS = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292,
			0x7986CB, 0xAED581, 0xFFD54F, 0x90A4AE, 0xA1887F };

	/** an answer with a non-zero errorCode */
	static class ShopError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;
		final JSONObject extra;

		ShopError(String code, String msg) {
			this(code, msg, null);
		}

		ShopError(String code, String msg, JSONObject extra) {
			super(msg);
			this.code = code;
			this.extra = extra;
		}
	}

	/** page / pagesize of a request over a list of the given size */
	static class Page {
		final int page, size, total, count;

		Page(Map<String, String> p, int total) {
			this.page = Math.max(1, toInt(p.get("page"), 1));
			int s = toInt(p.get("pagesize"), 16);
			this.size = s <= 0 ? 16 : s;
			this.total = total;
			this.count = (total + size - 1) / size;
		}

		<T> List<T> slice(List<T> list) {
			int from = (page - 1) * size;
			if (from >= list.size()) {
				return Collections.emptyList();
			}
			return list.subList(from, Math.min(list.size(), from + size));
		}

		JSONObject json(String currentKey, String countKey, String totalKey) throws JSONException {
			JSONObject o = new JSONObject();
			o.put(currentKey, String.valueOf(page));
			o.put(countKey, String.valueOf(count));
			o.put(totalKey, String.valueOf(total));
			return o;
		}
	}

	private final JSONObject data;
	private final Catalog catalog;
	private final Account account;
	private final Cart cart;
	private HttpServer server;
	private ExecutorService executor;
	private int port;

	public ShopServer() throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream("/shop/shop.json");
		if (in == null) {
			throw new IOException("classpath resource /shop/shop.json not found");
		}
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			data = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
			catalog = new Catalog(data);
			account = new Account(catalog);
			cart = new Cart(catalog, account);
		} catch (JSONException e) {
			throw new IOException("bad /shop/shop.json: " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
		port = server.getAddress().getPort();
		return port;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return port;
	}

	public synchronized String getVerifyCode(String mobile) {
		return account.codes.get(mobile);
	}

	public synchronized List<Map<String, String>> getFeedbacks() {
		return new ArrayList<Map<String, String>>(account.feedbacks);
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = new ShopServer();
		int port = s.start();
		System.out.println("shop server on 127.0.0.1:" + port);
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path == null) {
			path = "";
		}
		if (path.equals("/index.php")) {
			String body = answer(query(exchange.getRequestURI().getRawQuery()));
			send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} else if (path.toLowerCase().endsWith(".png")) {
			send(exchange, 200, "image/png", png(path));
		} else if (path.equals("/help/trade.html") || path.equals("/help/community.html")) {
			send(exchange, 200, "text/html; charset=utf-8", page(path.equals("/help/trade.html") ? "trade" : "community")
					.getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		if (raw == null) {
			return p;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return p;
	}

	// ---------------------------------------------------------------- API

	private synchronized String answer(Map<String, String> p) {
		try {
			return api(p).toString();
		} catch (ShopError e) {
			try {
				JSONObject r = e.extra == null ? new JSONObject() : new JSONObject(e.extra.toString());
				r.put("errorCode", e.code);
				r.put("errorMsg", e.getMessage());
				return r.toString();
			} catch (JSONException x) {
				throw new IllegalStateException(x);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"errorCode\":\"500\",\"errorMsg\":\"服务器内部错误\"}";
		}
	}

	private Object api(Map<String, String> p) throws JSONException {
		String action = param(p, "action", "");
		if (action.length() == 0) {
			throw new ShopError("1", "缺少请求参数");
		}
		String code = md5(action + "," + p.get("timestamp") + "," + com.dangdang.tv.config.DangDangSetting.ENCODE_STR
				+ "," + p.get("udid"));
		if (!code.equals(p.get("time_code"))) {
			throw new ShopError("101", "请求校验失败，请检查设备时间后重试");
		}
		switch (action) {
		case "get_timestamp":
			return getTimestamp();
		case "list_cms_info":
			return catalog.listCmsInfo(p);
		case "list_category":
			return catalog.listCategory(p);
		case "all_search":
			return catalog.allSearch(p);
		case "list_isbn_product":
			return catalog.listIsbnProduct(p);
		case "get_product":
			return catalog.getProduct(p);
		case "get_product_contenthtml":
			return catalog.getProductContenthtml(p);
		case "get_review_info":
			return catalog.getReviewInfo(p);
		case "list_promo":
			return catalog.listPromo(p);
		case "list_bang_1st":
			return catalog.listBang1st(p);
		case "list_bang_2nd":
			return catalog.listBang2nd(p);
		case "get_province":
			return catalog.getProvince(p);
		case "get_city":
			return catalog.getCity(p);
		case "get_town":
			return catalog.getTown(p);
		case "list_shop_fare":
			return catalog.listShopFare(p);
		case "login_user":
			return account.loginUser(p);
		case "logout_user":
			return account.logoutUser(p);
		case "reg1":
			return account.reg1(p);
		case "reg2":
			return account.reg2(p);
		case "list_reco":
			return account.listReco(p);
		case "get_address":
			return account.getAddress(p);
		case "add_address":
			return account.addAddress(p);
		case "modify_address":
			return account.modifyAddress(p);
		case "delete_address":
			return account.deleteAddress(p);
		case "default_address":
			return account.defaultAddressAction(p);
		case "add_feedback":
			return account.addFeedback(p);
		case "add_wishlist":
			return account.addWishlist(p);
		case "list_wishlist":
			return account.listWishlist(p);
		case "delete_wishlist":
			return account.deleteWishlist(p);
		case "add_cart":
			return cart.addCart(p);
		case "list_cart":
			return cart.listCart(p);
		case "multi_update_cart":
			return cart.multiUpdateCart(p);
		case "get_order_flow":
			return cart.getOrderFlow(p);
		case "save_address":
			return cart.saveAddress(p);
		case "list_ship_date_type_new":
			return catalog.listShipDateTypeNew(p);
		case "submit_ship_date_type":
			return cart.submitShipDateType(p);
		case "list_invoice_type":
			return catalog.listInvoiceType(p);
		case "submit_invoice":
			return cart.submitInvoice(p);
		case "submit_order_flow":
			return cart.submitOrderFlow(p);
		case "list_type_order":
			return cart.listTypeOrder(p);
		case "get_order":
			return cart.getOrder(p);
		case "cancel_order":
			return cart.cancelOrder(p);
		default:
			throw new ShopError("102", "不支持的请求：" + action);
		}
	}

	private JSONObject getTimestamp() throws JSONException {
		JSONObject server = data.getJSONObject("server");
		JSONObject r = ok();
		r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
		r.put("version", server.optString("version"));
		r.put("updateMsg", server.optString("update_msg"));
		return r;
	}

	static JSONObject ok() {
		JSONObject r = new JSONObject();
		try {
			r.put("errorCode", "0");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return r;
	}

	static String param(Map<String, String> p, String key, String def) {
		String v = p.get(key);
		return v == null ? def : v;
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder(32);
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- terms pages

	private synchronized String page(String key) {
		JSONObject t = data.optJSONObject("terms").optJSONObject(key);
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(html(t.optString("title")))
				.append("</title></head><body><h2>").append(html(t.optString("title"))).append("</h2>");
		JSONArray ps = t.optJSONArray("paragraphs");
		for (int i = 0; ps != null && i < ps.length(); i++) {
			b.append("<p>").append(html(ps.optString(i))).append("</p>");
		}
		b.append("</body></html>");
		return b.toString();
	}

	// ---------------------------------------------------------------- images

	/** a solid square in a colour taken from the image's name (size suffix _b/_m/_x left out) */
	static byte[] png(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(?i)\\.png$", "")
				.replaceFirst("_[bmx]$", "");
		int rgb = COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length];
		int w = IMAGE_SIZE, h = IMAGE_SIZE;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.writeByte(8); // bit depth
		d.writeByte(2); // colour type: RGB
		d.writeByte(0);
		d.writeByte(0);
		d.writeByte(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(body.length);
		d.write(t);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}
}
