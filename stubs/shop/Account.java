// Stand-in for the shop server's account side (part of the stub shop HTTP API server, see ShopServer):
// users, udid sessions, registration codes, address books, favourites, feedback and "guess you like".
package shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Account {
	static final int MAX_ADDRESSES = 5;

	static class Address {
		String id, provinceId, cityId, townId, detail, name, zip, mobile, tel;

		Address copy() {
			Address a = new Address();
			a.id = id;
			a.provinceId = provinceId;
			a.cityId = cityId;
			a.townId = townId;
			a.detail = detail;
			a.name = name;
			a.zip = zip;
			a.mobile = mobile;
			a.tel = tel;
			return a;
		}
	}

	static class OrderLine {
		String itemId, name;
		BigDecimal price;
		int count;
	}

	static class Order {
		String id, date, sendDate, status, shopId, shipType, invoiceTitle, invoiceContent;
		String sendCompany = "", sendCompanyTel = "";
		Address address;
		List<OrderLine> lines = new ArrayList<OrderLine>();
		BigDecimal total, fee, payable;
	}

	static class User {
		String custid, username, password, nickname, email, phone, custImg, viptype;
		String defaultAddress;
		String invoiceTitle = "";
		List<Address> addresses = new ArrayList<Address>();
		List<String> wishlist = new ArrayList<String>();
		List<Order> orders = new ArrayList<Order>();
	}

	final Catalog catalog;
	/** username → user */
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** udid → username */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** mobile → {password, code} of a registration waiting for its code */
	final Map<String, String[]> pending = new HashMap<String, String[]>();
	/** mobile → last code reg1 made */
	final Map<String, String> codes = new HashMap<String, String>();
	final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private int nextCustId = 50000, nextAddressId = 9000, nextOrderId = 3000000;

	Account(Catalog catalog) throws JSONException {
		this.catalog = catalog;
		JSONArray a = catalog.data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.custid = o.getString("custid");
			u.username = o.getString("username");
			u.password = o.getString("password");
			u.nickname = o.optString("nickname");
			u.email = o.optString("email");
			u.phone = o.optString("phone");
			u.custImg = o.optString("cust_img");
			u.viptype = o.optString("viptype", "0");
			nextCustId = Math.max(nextCustId, Integer.parseInt(u.custid));
			JSONArray as = o.optJSONArray("addresses");
			for (int j = 0; as != null && j < as.length(); j++) {
				JSONObject ao = as.getJSONObject(j);
				Address ad = new Address();
				ad.id = ao.getString("addr_id");
				ad.provinceId = ao.optString("province_id");
				ad.cityId = ao.optString("city_id");
				ad.townId = ao.optString("town_id");
				ad.detail = ao.optString("ship_address");
				ad.name = ao.optString("ship_name");
				ad.zip = ao.optString("ship_zip");
				ad.mobile = ao.optString("ship_mb");
				ad.tel = ao.optString("ship_tel");
				u.addresses.add(ad);
				nextAddressId = Math.max(nextAddressId, Integer.parseInt(ad.id));
			}
			u.defaultAddress = o.optString("default_address", u.addresses.isEmpty() ? null : u.addresses.get(0).id);
			JSONArray ws = o.optJSONArray("wishlist");
			for (int j = 0; ws != null && j < ws.length(); j++) {
				u.wishlist.add(ws.getString(j));
			}
			JSONArray os = o.optJSONArray("orders");
			for (int j = 0; os != null && j < os.length(); j++) {
				u.orders.add(loadOrder(u, os.getJSONObject(j)));
			}
			users.put(u.username, u);
		}
	}

	private Order loadOrder(User u, JSONObject o) throws JSONException {
		Order order = new Order();
		order.id = o.getString("order_id");
		nextOrderId = Math.max(nextOrderId, Integer.parseInt(order.id));
		order.date = o.getString("date");
		order.sendDate = o.optString("send_date");
		order.status = o.getString("status");
		order.shopId = o.optString("shop_id", catalog.ownShopId);
		order.address = address(u, o.getString("addr_id")).copy();
		order.shipType = shipType(o.optString("ship_date_type", "1"));
		order.sendCompany = o.optString("send_company");
		order.sendCompanyTel = o.optString("send_company_tel");
		if (o.has("invoice_title")) {
			order.invoiceTitle = o.getString("invoice_title");
			order.invoiceContent = o.optString("invoice_content");
		}
		JSONArray lines = o.getJSONArray("lines");
		Map<String, Integer> items = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < lines.length(); i++) {
			items.put(lines.getJSONObject(i).getString("product_id"), lines.getJSONObject(i).getInt("count"));
		}
		fillOrder(order, items);
		return order;
	}

	/** the order's lines, goods total, shipping fee and payable, from the catalogue's prices */
	void fillOrder(Order order, Map<String, Integer> items) {
		order.total = BigDecimal.ZERO.setScale(2);
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			OrderLine l = new OrderLine();
			l.itemId = e.getKey();
			l.name = catalog.itemName(e.getKey());
			l.price = catalog.itemPrice(e.getKey());
			l.count = e.getValue();
			order.lines.add(l);
			order.total = order.total.add(l.price.multiply(new BigDecimal(l.count)));
		}
		order.fee = catalog.shippingFee(catalog.shop(order.shopId), order.address.provinceId, order.total);
		order.payable = order.total.add(order.fee);
	}

	String shipType(String key) {
		String label = catalog.shipDateTypes.get(key);
		return catalog.data.optString("ship_name") + (label == null ? "" : "（" + label + "）");
	}

	String newOrderId() {
		return String.valueOf(++nextOrderId);
	}

	// ---------------------------------------------------------------- sessions

	User user(Map<String, String> p) {
		String name = sessions.get(ShopServer.param(p, "udid", ""));
		return name == null ? null : users.get(name);
	}

	User requireUser(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			throw new ShopServer.ShopError("9", "请先登录");
		}
		return u;
	}

	JSONObject loginUser(Map<String, String> p) throws JSONException {
		String username = ShopServer.param(p, "username", "").trim();
		String password = ShopServer.param(p, "password", "");
		if (username.length() == 0) {
			throw new ShopServer.ShopError("1", "登录名称未填写");
		}
		User u = users.get(username);
		if (u == null) {
			throw new ShopServer.ShopError("1", "该用户不存在");
		}
		if (!u.password.equals(password)) {
			throw new ShopServer.ShopError("1", "密码错误，请重新输入");
		}
		sessions.put(ShopServer.param(p, "udid", ""), u.username);
		JSONObject info = new JSONObject();
		info.put("custid", u.custid);
		info.put("cust_img", u.custImg);
		info.put("email", u.email);
		info.put("nickname", u.nickname);
		info.put("phone", u.phone);
		info.put("viptype", u.viptype);
		JSONObject r = ShopServer.ok();
		r.put("userinfo", info);
		return r;
	}

	JSONObject logoutUser(Map<String, String> p) {
		sessions.remove(ShopServer.param(p, "udid", ""));
		return ShopServer.ok();
	}

	private boolean registered(String mobile) {
		for (User u : users.values()) {
			if (u.username.equals(mobile) || u.phone.equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	JSONObject reg1(Map<String, String> p) {
		String mobile = ShopServer.param(p, "mobile", "").trim();
		String password = ShopServer.param(p, "password", "");
		if (!mobile.matches("1\\d{10}")) {
			throw new ShopServer.ShopError("1", "请输入正确的手机号");
		}
		if (registered(mobile)) {
			throw new ShopServer.ShopError("1", "该手机号已注册");
		}
		if (password.length() < 6 || password.length() > 20) {
			throw new ShopServer.ShopError("1", "密码长度应为6-20位");
		}
		if (!"1".equals(ShopServer.param(p, "contract", ""))) {
			throw new ShopServer.ShopError("1", "请先阅读并同意交易条款");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		pending.put(mobile, new String[] { password, code });
		codes.put(mobile, code);
		System.out.println("verify code for " + mobile + ": " + code);
		System.out.flush();
		return ShopServer.ok();
	}

	JSONObject reg2(Map<String, String> p) {
		String mobile = ShopServer.param(p, "mobile_verify", "").trim();
		String verify = ShopServer.param(p, "verify", "").trim();
		String[] reg = pending.get(mobile);
		if (reg == null) {
			throw new ShopServer.ShopError("1", "请先获取验证码");
		}
		if (verify.length() == 0) {
			throw new ShopServer.ShopError("1", "请输入激活码");
		}
		if (!reg[1].equals(verify)) {
			throw new ShopServer.ShopError("1", "验证码错误，请重新输入");
		}
		if (registered(mobile)) {
			throw new ShopServer.ShopError("1", "该手机号已注册");
		}
		pending.remove(mobile);
		User u = new User();
		u.custid = String.valueOf(++nextCustId);
		u.username = mobile;
		u.password = reg[0];
		u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
		u.email = "";
		u.phone = mobile;
		u.custImg = "";
		u.viptype = "0";
		users.put(u.username, u);
		return ShopServer.ok();
	}

	JSONObject addFeedback(Map<String, String> p) {
		Map<String, String> got = new LinkedHashMap<String, String>(p);
		String content = ShopServer.param(p, "content", "");
		try {
			// the client encodes the content once more itself
			content = java.net.URLDecoder.decode(content, "UTF-8");
		} catch (Exception e) {
			// keep it as it came
		}
		if (content.trim().length() == 0) {
			throw new ShopServer.ShopError("1", "反馈内容不能为空");
		}
		got.put("content", content);
		feedbacks.add(Collections.unmodifiableMap(got));
		return ShopServer.ok();
	}

	// ---------------------------------------------------------------- guess you like

	JSONObject listReco(Map<String, String> p) throws JSONException {
		User u = requireUser(p);
		Set<String> owned = new HashSet<String>();
		final Set<String> liked = new HashSet<String>();
		List<String> seen = new ArrayList<String>(u.wishlist);
		for (Order o : u.orders) {
			for (OrderLine l : o.lines) {
				seen.add(l.itemId);
			}
		}
		for (String id : seen) {
			JSONObject prod = catalog.product(id);
			if (prod != null) {
				owned.add(prod.optString("id"));
				liked.add(catalog.topCid(prod.optString("cid")));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject prod : catalog.products.values()) {
			if (!owned.contains(prod.optString("id")) && !"0".equals(catalog.stock(prod))) {
				list.add(prod);
			}
		}
		// goods of the categories the user already likes first, each group by sales
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				boolean lx = liked.contains(catalog.topCid(x.optString("cid")));
				boolean ly = liked.contains(catalog.topCid(y.optString("cid")));
				if (lx != ly) {
					return lx ? -1 : 1;
				}
				return Integer.compare(y.optInt("sales"), x.optInt("sales"));
			}
		});
		if (list.isEmpty()) {
			throw new ShopServer.ShopError("1", "未找到符合条件的商品");
		}
		ShopServer.Page page = new ShopServer.Page(p, list.size());
		JSONArray items = new JSONArray();
		for (JSONObject prod : page.slice(list)) {
			items.put(catalog.ddItem(prod));
		}
		JSONObject r = ShopServer.ok();
		r.put("products", items);
		r.put("page", page.json("pageindex", "pagecount", "total"));
		return r;
	}

	// ---------------------------------------------------------------- address book

	Address address(User u, String id) {
		for (Address a : u.addresses) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	Address defaultAddress(User u) {
		Address a = u.defaultAddress == null ? null : address(u, u.defaultAddress);
		if (a == null && !u.addresses.isEmpty()) {
			a = u.addresses.get(0);
		}
		return a;
	}

	boolean isCod(Address a) {
		return catalog.isCod(a.cityId, a.townId);
	}

	String placeName(Map<String, JSONObject> map, String id) {
		JSONObject o = id == null ? null : map.get(id);
		return o == null ? "" : o.optString("name");
	}

	JSONObject addressJson(Address a) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("addr_id", a.id);
		o.put("country_name", "中国");
		o.put("province_id", a.provinceId);
		o.put("province_name", placeName(catalog.provinces, a.provinceId));
		o.put("city_id", a.cityId);
		o.put("city_name", placeName(catalog.cities, a.cityId));
		o.put("town_id", a.townId);
		o.put("town_name", placeName(catalog.towns, a.townId));
		o.put("ship_name", a.name);
		o.put("ship_address", a.detail);
		o.put("ship_zip", a.zip);
		o.put("ship_mb", a.mobile);
		o.put("ship_tel", a.tel);
		return o;
	}

	JSONObject getAddress(Map<String, String> p) throws JSONException {
		User u = requireUser(p);
		if (u.addresses.isEmpty()) {
			throw new ShopServer.ShopError("2", "尚未添加任何收货地址");
		}
		Address def = defaultAddress(u);
		JSONArray a = new JSONArray();
		a.put(addressJson(def));
		for (Address ad : u.addresses) {
			if (ad != def) {
				a.put(addressJson(ad));
			}
		}
		JSONObject r = ShopServer.ok();
		r.put("cust_settings", a);
		return r;
	}

	private static String need(Map<String, String> p, String key, String msg) {
		String v = ShopServer.param(p, key, "").trim();
		if (v.length() == 0) {
			throw new ShopServer.ShopError("1", msg);
		}
		return v;
	}

	private Address readAddress(Map<String, String> p) {
		Address a = new Address();
		a.name = need(p, "receiver_name", "缺少收件人信息");
		a.provinceId = need(p, "province_id", "缺少省份信息");
		if (!catalog.provinces.containsKey(a.provinceId)) {
			throw new ShopServer.ShopError("1", "省份信息不正确");
		}
		a.cityId = need(p, "city_id", "缺少城市信息");
		JSONObject city = catalog.cities.get(a.cityId);
		if (city == null || !a.provinceId.equals(city.optString("parent"))) {
			throw new ShopServer.ShopError("1", "城市信息不正确");
		}
		a.townId = ShopServer.param(p, "region_id", "").trim();
		boolean hasTowns = false;
		for (JSONObject t : catalog.towns.values()) {
			hasTowns |= a.cityId.equals(t.optString("parent"));
		}
		if (hasTowns) {
			if (a.townId.length() == 0) {
				throw new ShopServer.ShopError("1", "缺少地区信息");
			}
			JSONObject town = catalog.towns.get(a.townId);
			if (town == null || !a.cityId.equals(town.optString("parent"))) {
				throw new ShopServer.ShopError("1", "地区信息不正确");
			}
		} else {
			a.townId = "";
		}
		a.detail = need(p, "address_detail", "缺少街道信息");
		a.zip = need(p, "postcode", "缺少邮编信息");
		a.mobile = need(p, "mobile", "缺少手机号信息");
		a.tel = ShopServer.param(p, "tel", "").trim();
		return a;
	}

	private Address addressOrFail(User u, Map<String, String> p) {
		Address a = address(u, ShopServer.param(p, "address_id", ""));
		if (a == null) {
			throw new ShopServer.ShopError("1", "收货地址不存在");
		}
		return a;
	}

	JSONObject addAddress(Map<String, String> p) {
		User u = requireUser(p);
		if (u.addresses.size() >= MAX_ADDRESSES) {
			throw new ShopServer.ShopError("1", "您最多只能保存" + MAX_ADDRESSES + "个地址");
		}
		Address a = readAddress(p);
		a.id = String.valueOf(++nextAddressId);
		u.addresses.add(a);
		if (defaultAddress(u) == a) {
			u.defaultAddress = a.id;
		}
		return ShopServer.ok();
	}

	JSONObject modifyAddress(Map<String, String> p) {
		User u = requireUser(p);
		Address old = addressOrFail(u, p);
		Address a = readAddress(p);
		a.id = old.id;
		u.addresses.set(u.addresses.indexOf(old), a);
		return ShopServer.ok();
	}

	JSONObject deleteAddress(Map<String, String> p) {
		User u = requireUser(p);
		Address a = addressOrFail(u, p);
		u.addresses.remove(a);
		if (a.id.equals(u.defaultAddress)) {
			u.defaultAddress = u.addresses.isEmpty() ? null : u.addresses.get(0).id;
		}
		return ShopServer.ok();
	}

	JSONObject defaultAddressAction(Map<String, String> p) {
		User u = requireUser(p);
		u.defaultAddress = addressOrFail(u, p).id;
		return ShopServer.ok();
	}

	// ---------------------------------------------------------------- favourites

	JSONObject addWishlist(Map<String, String> p) {
		User u = requireUser(p);
		String id = catalog.productOrFail(ShopServer.param(p, "product_id", "")).optString("id");
		if (u.wishlist.contains(id)) {
			throw new ShopServer.ShopError("1", "该商品已在您的收藏夹中");
		}
		u.wishlist.add(0, id);
		return ShopServer.ok();
	}

	JSONObject listWishlist(Map<String, String> p) throws JSONException {
		User u = requireUser(p);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : u.wishlist) {
			JSONObject prod = catalog.product(id);
			if (prod != null) {
				list.add(prod);
			}
		}
		ShopServer.Page page = new ShopServer.Page(p, list.size());
		JSONArray items = new JSONArray();
		for (JSONObject prod : page.slice(list)) {
			JSONObject o = new JSONObject();
			o.put("product_id", prod.optString("id"));
			o.put("product_name", prod.optString("name"));
			o.put("original_price", Catalog.fmt(Catalog.money(prod.optString("original_price"))));
			o.put("sale_price", Catalog.fmt(catalog.price(prod)));
			o.put("stock_quantity", catalog.stock(prod));
			o.put("img_url", catalog.image(prod.optString("id"), "_m"));
			items.put(o);
		}
		JSONObject r = ShopServer.ok();
		r.put("list", items);
		r.put("pageinfo", page.json("page", "page_count", "total"));
		return r;
	}

	JSONObject deleteWishlist(Map<String, String> p) {
		User u = requireUser(p);
		JSONObject prod = catalog.product(ShopServer.param(p, "product_id", ""));
		if (prod == null || !u.wishlist.remove(prod.optString("id"))) {
			throw new ShopServer.ShopError("1", "收藏夹中没有该商品");
		}
		return ShopServer.ok();
	}
}
