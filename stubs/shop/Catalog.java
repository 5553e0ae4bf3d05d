// Stand-in for the shop server's catalogue side (part of the stub shop HTTP API server, see ShopServer):
// products, categories, search, reviews, promotions, rankings, regions and fares, all computed from shop.json.
package shop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {
	static final String[] SORT_TYPES = { "default_0", "default_1", "sales_1", "sales_0", "price_0", "price_1",
			"score_1", "score_0", "time_1", "time_0", "review_1", "review_0" };

	final JSONObject data;
	final String imageHost;
	final String ownShopId;
	/** product id → product, in data order */
	final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	/** variant item id → variant (with "prdid" added) */
	final Map<String, JSONObject> variants = new LinkedHashMap<String, JSONObject>();
	/** top category id → top category */
	final Map<String, JSONObject> tops = new LinkedHashMap<String, JSONObject>();
	/** sub-category id → top category id */
	final Map<String, String> subParent = new HashMap<String, String>();
	final Map<String, List<JSONObject>> reviews = new HashMap<String, List<JSONObject>>();
	final Map<String, JSONObject> promotions = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> provinces = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> towns = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> shipDateTypes = new LinkedHashMap<String, String>();
	final List<String> invoiceTypes = new ArrayList<String>();

	Catalog(JSONObject data) throws JSONException {
		this.data = data;
		imageHost = data.getString("image_host");
		ownShopId = data.getString("own_shop_id");
		JSONArray a = data.getJSONArray("products");
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			products.put(p.getString("id"), p);
			JSONArray vs = p.optJSONArray("variants");
			for (int j = 0; vs != null && j < vs.length(); j++) {
				JSONObject v = vs.getJSONObject(j);
				v.put("prdid", p.getString("id"));
				variants.put(v.getString("itemid"), v);
			}
		}
		a = data.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			tops.put(c.getString("id"), c);
			JSONArray ch = c.optJSONArray("children");
			for (int j = 0; ch != null && j < ch.length(); j++) {
				subParent.put(ch.getJSONObject(j).getString("id"), c.getString("id"));
			}
		}
		a = data.getJSONArray("reviews");
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.getJSONObject(i);
			List<JSONObject> list = reviews.get(r.getString("product_id"));
			if (list == null) {
				list = new ArrayList<JSONObject>();
				reviews.put(r.getString("product_id"), list);
			}
			list.add(r);
		}
		for (List<JSONObject> list : reviews.values()) {
			// newest first
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return y.optString("date").compareTo(x.optString("date"));
				}
			});
		}
		a = data.getJSONArray("promotions");
		for (int i = 0; i < a.length(); i++) {
			promotions.put(a.getJSONObject(i).getString("product_id"), a.getJSONObject(i));
		}
		putAll(shops, data.getJSONArray("shops"), "shop_id");
		putAll(provinces, data.getJSONArray("provinces"), "id");
		putAll(cities, data.getJSONArray("cities"), "id");
		putAll(towns, data.getJSONArray("towns"), "id");
		a = data.getJSONArray("ship_date_types");
		for (int i = 0; i < a.length(); i++) {
			shipDateTypes.put(a.getJSONObject(i).getString("k"), a.getJSONObject(i).getString("v"));
		}
		a = data.getJSONArray("invoice_types");
		for (int i = 0; i < a.length(); i++) {
			invoiceTypes.add(a.getString(i));
		}
	}

	private static void putAll(Map<String, JSONObject> map, JSONArray a, String key) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			map.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- lookups and computed values

	static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO.setScale(2);
		}
	}

	static String fmt(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** the product, or for a variant item id its product; null if unknown */
	JSONObject product(String id) {
		if (id == null) {
			return null;
		}
		JSONObject p = products.get(id);
		if (p == null && variants.containsKey(id)) {
			p = products.get(variants.get(id).optString("prdid"));
		}
		return p;
	}

	JSONObject productOrFail(String id) {
		JSONObject p = product(id);
		if (p == null) {
			throw new ShopServer.ShopError("1", "商品不存在或已下架");
		}
		return p;
	}

	String shopId(JSONObject p) {
		return p.optString("shop_id", ownShopId);
	}

	JSONObject shop(String shopId) {
		return shops.get(shopId);
	}

	String topCid(String cid) {
		if (tops.containsKey(cid)) {
			return cid;
		}
		return subParent.get(cid);
	}

	boolean inCategory(JSONObject p, String cid) {
		if (cid == null || cid.length() == 0 || "0".equals(cid)) {
			return true;
		}
		String own = p.optString("cid");
		return cid.equals(own) || cid.equals(topCid(own));
	}

	boolean isBook(JSONObject p) {
		return "1".equals(p.optString("pub"));
	}

	/** the price charged: a flash-sale price while the promotion runs, else the sale price */
	BigDecimal price(JSONObject p) {
		JSONObject promo = promotions.get(p.optString("id"));
		if (promo != null && promo.has("price") && !expired(promo)) {
			return money(promo.optString("price"));
		}
		return money(p.optString("sale_price"));
	}

	/** unit price of a cart item id (product or variant) */
	BigDecimal itemPrice(String itemId) {
		JSONObject v = variants.get(itemId);
		if (v != null) {
			return money(v.optString("sale_price"));
		}
		return price(productOrFail(itemId));
	}

	String itemName(String itemId) {
		JSONObject v = variants.get(itemId);
		JSONObject p = productOrFail(itemId);
		if (v != null) {
			return p.optString("name") + "（" + v.optString("color") + "，" + v.optString("size") + "）";
		}
		return p.optString("name");
	}

	String stock(JSONObject p) {
		return p.optString("stock", "1");
	}

	int reviewCount(JSONObject p) {
		List<JSONObject> list = reviews.get(p.optString("id"));
		return list == null ? 0 : list.size();
	}

	double score(JSONObject p) {
		List<JSONObject> list = reviews.get(p.optString("id"));
		if (list == null || list.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (JSONObject r : list) {
			sum += Double.parseDouble(r.optString("score", "0"));
		}
		return sum / list.size();
	}

	String image(String name, String suffix) {
		return imageHost + "/goods/" + name + suffix + ".png";
	}

	static Date parseTime(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(ShopServer.ZONE);
		try {
			return f.parse(s);
		} catch (ParseException e) {
			return new Date(Long.MAX_VALUE);
		}
	}

	static boolean expired(JSONObject promo) {
		return parseTime(promo.optString("end")).getTime() < System.currentTimeMillis();
	}

	/** the promotion line as the detail screen reads it */
	String promoWord(JSONObject p, JSONObject promo) {
		String css = promo.optString("css");
		if ("zhijian".equals(css)) {
			BigDecimal off = money(p.optString("original_price")).subtract(price(p));
			return "直降" + fmt(off) + "元";
		}
		if ("qianggou".equals(css)) {
			return "抢购价：" + promo.optString("price") + ",还剩" + promo.optString("left") + "件";
		}
		return promo.optString("word");
	}

	/** the promotion line as shown under a grid item: the same text the detail screen shows */
	String promoListWord(JSONObject p, JSONObject promo) {
		String css = promo.optString("css");
		String word = promoWord(p, promo);
		if ("zengpin".equals(css)) {
			return "送赠品：" + word;
		}
		if ("xianlianggou".equals(css)) {
			return "限量：" + word;
		}
		return word;
	}

	JSONArray promoRed(JSONObject promo) {
		if ("qianggou".equals(promo.optString("css"))) {
			JSONArray red = new JSONArray();
			red.put(promo.optString("price"));
			red.put(promo.optString("left"));
			return red;
		}
		JSONArray red = promo.optJSONArray("red");
		return red == null ? new JSONArray() : red;
	}

	static String timeLeft(JSONObject promo) {
		long ms = parseTime(promo.optString("end")).getTime() - System.currentTimeMillis();
		if (ms <= 0) {
			return "已结束";
		}
		long hours = ms / 3600000L;
		return "剩余" + (hours / 24) + "天" + (hours % 24) + "小时";
	}

	Comparator<JSONObject> sorter(String sortType) {
		String key = "default";
		boolean desc = false;
		if (sortType != null) {
			int i = sortType.lastIndexOf('_');
			if (i > 0) {
				key = sortType.substring(0, i);
				desc = "1".equals(sortType.substring(i + 1));
			}
		}
		final List<String> order = new ArrayList<String>(products.keySet());
		final String k = key;
		Comparator<JSONObject> c = new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				if ("sales".equals(k)) {
					return Integer.compare(x.optInt("sales"), y.optInt("sales"));
				} else if ("price".equals(k)) {
					return price(x).compareTo(price(y));
				} else if ("score".equals(k)) {
					return Double.compare(score(x), score(y));
				} else if ("time".equals(k)) {
					return x.optString("time").compareTo(y.optString("time"));
				} else if ("review".equals(k)) {
					return Integer.compare(reviewCount(x), reviewCount(y));
				}
				return Integer.compare(order.indexOf(x.optString("id")), order.indexOf(y.optString("id")));
			}
		};
		return desc ? Collections.reverseOrder(c) : c;
	}

	// ---------------------------------------------------------------- list items in each action's key names

	JSONObject gridItem(JSONObject p) throws JSONException {
		// list_category / all_search
		JSONObject o = new JSONObject();
		o.put("id", p.optString("id"));
		o.put("name", p.optString("name"));
		o.put("price", fmt(price(p)));
		o.put("image_url", image(p.optString("id"), "_m"));
		return o;
	}

	JSONObject ddItem(JSONObject p) throws JSONException {
		// list_cms_info / list_promo / list_reco / list_bang_2nd
		JSONObject o = new JSONObject();
		o.put("product_id", p.optString("id"));
		o.put("name", p.optString("name"));
		o.put("ddprice", fmt(price(p)));
		o.put("img_url", image(p.optString("id"), "_m"));
		return o;
	}

	// ---------------------------------------------------------------- actions

	JSONObject listCmsInfo(Map<String, String> p) throws JSONException {
		JSONObject home = data.getJSONObject("home");
		JSONArray value = new JSONArray();
		JSONArray ids = home.getJSONArray("products");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject prod = product(ids.getString(i));
			if (prod != null) {
				JSONObject o = ddItem(prod);
				o.put("img_url", image(prod.optString("id"), "_b"));
				value.put(o);
			}
		}
		JSONObject conf = new JSONObject();
		conf.put("center_show", home.optString("center_show", "1"));
		JSONObject content = new JSONObject();
		content.put("conf", conf);
		content.put("value", value);
		JSONObject ret0 = new JSONObject();
		ret0.put("pageid", ShopServer.param(p, "pageid", "0"));
		ret0.put("content", content);
		JSONObject r = ShopServer.ok();
		r.put("ret", new JSONArray().put(ret0));
		return r;
	}

	private JSONArray sortTypes() {
		JSONArray a = new JSONArray();
		for (String s : SORT_TYPES) {
			a.put(s);
		}
		return a;
	}

	JSONObject listCategory(Map<String, String> p) throws JSONException {
		String cid = ShopServer.param(p, "cid", "");
		String top = topCid(cid);
		if (top == null) {
			throw new ShopServer.ShopError("1", "没有找到该分类");
		}
		JSONArray cats = new JSONArray();
		JSONArray ch = tops.get(top).optJSONArray("children");
		for (int i = 0; ch != null && i < ch.length(); i++) {
			JSONObject c = new JSONObject();
			c.put("ID", ch.getJSONObject(i).getString("id"));
			c.put("Name", ch.getJSONObject(i).getString("name"));
			cats.put(c);
		}
		return gridPage(products.values(), cid, cats, p, "sales_1");
	}

	JSONObject allSearch(Map<String, String> p) throws JSONException {
		String keyword = ShopServer.param(p, "keyword", "").trim();
		if (keyword.length() == 0) {
			throw new ShopServer.ShopError("1", "请输入搜索关键字");
		}
		String[] terms = keyword.toLowerCase(Locale.ROOT).split("\\s+");
		String cid = ShopServer.param(p, "cid", "0");
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject prod : products.values()) {
			String name = prod.optString("name").toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String t : terms) {
				all &= name.contains(t);
			}
			if (all) {
				matches.add(prod);
			}
		}
		// the category filter offers the top categories the keyword's matches fall in
		Set<String> found = new LinkedHashSet<String>();
		for (JSONObject prod : matches) {
			found.add(topCid(prod.optString("cid")));
		}
		JSONArray cats = new JSONArray();
		if (!matches.isEmpty()) {
			cats.put(new JSONObject().put("ID", "0").put("Name", "全部分类"));
			for (String top : tops.keySet()) {
				if (found.contains(top)) {
					cats.put(new JSONObject().put("ID", top).put("Name", tops.get(top).optString("name")));
				}
			}
		}
		return gridPage(matches, cid, cats, p, "default_0");
	}

	/** One page of the goods in the category, sorted as asked, as list_category and all_search answer it. */
	private JSONObject gridPage(Collection<JSONObject> from, String cid, JSONArray cats, Map<String, String> p,
			String defaultSort) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject prod : from) {
			if (inCategory(prod, cid)) {
				list.add(prod);
			}
		}
		Collections.sort(list, sorter(ShopServer.param(p, "sort_type", defaultSort)));
		ShopServer.Page page = new ShopServer.Page(p, list.size());
		JSONArray items = new JSONArray();
		for (JSONObject prod : page.slice(list)) {
			items.put(gridItem(prod));
		}
		JSONObject r = ShopServer.ok();
		r.put("products", items);
		r.put("categories", cats);
		r.put("sort_type", sortTypes());
		r.put("page", page.json("pageindex", "pagecount", "total"));
		return r;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
	}

	JSONObject listIsbnProduct(Map<String, String> p) throws JSONException {
		String isbn = digits(ShopServer.param(p, "isbn", ""));
		if (isbn.length() == 0) {
			throw new ShopServer.ShopError("1", "请输入条形码");
		}
		JSONArray items = new JSONArray();
		for (JSONObject prod : products.values()) {
			JSONObject pub = prod.optJSONObject("publish");
			if (pub != null && isbn.equals(digits(pub.optString("standard_id")))) {
				JSONObject o = new JSONObject();
				o.put("product_id", prod.optString("id"));
				o.put("product_name", prod.optString("name"));
				o.put("sale_price", fmt(price(prod)));
				o.put("image_url", image(prod.optString("id"), "_m"));
				items.put(o);
			}
		}
		JSONObject r = ShopServer.ok();
		r.put("product", items);
		return r;
	}

	JSONObject getProduct(Map<String, String> params) throws JSONException {
		JSONObject p = productOrFail(ShopServer.param(params, "pid", ""));
		String id = p.optString("id");
		JSONObject info = new JSONObject();
		info.put("product_id", id);
		info.put("product_name", p.optString("name"));
		info.put("category_id", p.optString("cid"));
		info.put("product_points", p.optString("points", "0"));
		info.put("is_direct_buy", p.optString("direct_buy", "0"));
		info.put("original_price", fmt(money(p.optString("original_price"))));
		info.put("sale_price", fmt(money(p.optString("sale_price"))));
		info.put("is_vip_discount", p.optString("vip_discount", "0"));
		BigDecimal orig = money(p.optString("original_price"));
		BigDecimal discount = orig.signum() == 0 ? BigDecimal.TEN
				: money(p.optString("sale_price")).multiply(BigDecimal.TEN).divide(orig, 2, RoundingMode.HALF_UP);
		info.put("discount", discount.toPlainString());
		info.put("is_pub_product", isBook(p) ? "1" : "0");
		JSONObject stock = new JSONObject();
		stock.put("stock_status", stock(p));
		if ("2".equals(stock(p))) {
			stock.put("provincies_str", p.optString("provinces"));
		}
		info.put("stock_info", stock);
		double score = score(p);
		JSONObject stars = new JSONObject();
		stars.put("full_star", String.valueOf((int) Math.floor(score)));
		stars.put("has_half_star", String.valueOf(score - Math.floor(score) >= 0.5));
		info.put("stars", stars);
		JSONObject promo = promotions.get(id);
		if (promo != null && !expired(promo)) {
			info.put("promotion_type", promo.optString("promo_type"));
			info.put("promotion_expire", "false");
			JSONObject pi = new JSONObject();
			pi.put("limit_time_left", timeLeft(promo));
			pi.put("promotion_word", promoWord(p, promo));
			pi.put("promo_css_class_type", promo.optString("css"));
			pi.put("is_strike", promo.optString("is_strike", "false"));
			pi.put("red", promoRed(promo));
			info.put("promotion_info", pi);
		} else {
			info.put("promotion_type", "0");
			info.put("promotion_expire", promo == null ? "false" : "true");
		}
		info.put("comm_info", new JSONObject().put("total_review_count", String.valueOf(reviewCount(p))));
		JSONArray images = new JSONArray();
		int n = Math.max(1, p.optInt("images", 1));
		for (int i = 1; i <= n; i++) {
			images.put(image(id + "_" + i, "_b"));
		}
		info.put("images_big", images);
		JSONObject pub = p.optJSONObject("publish");
		if (pub != null) {
			info.put("publish_info", new JSONObject(pub.toString()));
		}
		JSONObject r = ShopServer.ok();
		r.put("product_info_new", info);
		JSONObject desc = p.optJSONObject("desc");
		if (desc != null) {
			r.put("product_desc", new JSONObject(desc.toString()));
		}
		String shopId = shopId(p);
		if (!ownShopId.equals(shopId)) {
			// the own shop's goods carry no shop_info: the client then shows its own store name
			JSONObject s = shop(shopId);
			JSONObject si = new JSONObject();
			si.put("shop_id", shopId);
			si.put("shop_name", s.optString("shop_name"));
			si.put("shop_is_cod", s.optString("is_cod"));
			for (String k : new String[] { "zip", "location", "domain", "contact", "delivery", "area", "fare",
					"treasure" }) {
				si.put(k, s.optString(k));
			}
			si.put("promo_msg", freeOverText(s));
			r.put("shop_info", si);
		}
		JSONArray vs = p.optJSONArray("variants");
		if (vs != null && vs.length() > 0) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < vs.length(); i++) {
				JSONObject v = vs.getJSONObject(i);
				JSONObject o = new JSONObject();
				o.put("prdid", id);
				o.put("itemid", v.getString("itemid"));
				o.put("color", v.optString("color"));
				o.put("size", v.optString("size"));
				o.put("image", image(v.getString("itemid"), "_b"));
				o.put("salePrice", fmt(money(v.optString("sale_price"))));
				o.put("economy", fmt(orig.subtract(money(v.optString("sale_price")))));
				o.put("points", String.valueOf(money(v.optString("sale_price")).intValue()));
				list.put(o);
			}
			r.put("product_attr", new JSONObject().put("product", list));
		}
		return r;
	}

	JSONObject getProductContenthtml(Map<String, String> params) throws JSONException {
		JSONObject p = productOrFail(ShopServer.param(params, "pid", ShopServer.param(params, "product_id", "")));
		JSONObject desc = p.optJSONObject("desc");
		StringBuilder b = new StringBuilder();
		b.append("<html><head><meta charset=\"utf-8\"></head><body>");
		b.append("<h3>").append(ShopServer.html(p.optString("name"))).append("</h3>");
		if (desc != null) {
			if (desc.optString("abstract").length() > 0) {
				b.append("<p><b>").append(ShopServer.html(desc.optString("abstract"))).append("</b></p>");
			}
			b.append("<p>").append(ShopServer.html(desc.optString("content"))).append("</p>");
		}
		JSONArray vs = p.optJSONArray("variants");
		if (vs != null && vs.length() > 0) {
			Set<String> colors = new LinkedHashSet<String>();
			Set<String> sizes = new LinkedHashSet<String>();
			for (int i = 0; i < vs.length(); i++) {
				colors.add(vs.getJSONObject(i).optString("color"));
				sizes.add(vs.getJSONObject(i).optString("size"));
			}
			b.append("<p>颜色：").append(ShopServer.html(join(colors, "、"))).append("</p>");
			b.append("<p>尺码：").append(ShopServer.html(join(sizes, "、"))).append("</p>");
		}
		b.append("</body></html>");
		JSONObject r = ShopServer.ok();
		r.put("html", b.toString());
		return r;
	}

	static String join(Iterable<String> items, String sep) {
		StringBuilder b = new StringBuilder();
		for (String s : items) {
			if (b.length() > 0) {
				b.append(sep);
			}
			b.append(s);
		}
		return b.toString();
	}

	JSONObject getReviewInfo(Map<String, String> params) throws JSONException {
		JSONObject p = productOrFail(ShopServer.param(params, "product_id", ""));
		List<JSONObject> list = reviews.get(p.optString("id"));
		if (list == null) {
			list = Collections.emptyList();
		}
		ShopServer.Page page = new ShopServer.Page(params, list.size());
		JSONArray items = new JSONArray();
		for (JSONObject rv : page.slice(list)) {
			JSONObject o = new JSONObject();
			o.put("review_id", rv.optString("review_id"));
			o.put("title", rv.optString("title"));
			o.put("body", rv.optString("body"));
			o.put("score", rv.optString("score"));
			o.put("creation_date", rv.optString("date"));
			o.put("total_feedback_num", rv.optString("feedback", "0"));
			o.put("obj", rv.optString("cust_id"));
			items.put(o);
		}
		JSONObject r = ShopServer.ok();
		r.put("review_list", items);
		r.put("pageinfo", page.json("page", "page_count", "total"));
		return r;
	}

	JSONObject listPromo(Map<String, String> params) throws JSONException {
		String type = ShopServer.param(params, "pm_type", "0");
		String cid = ShopServer.param(params, "cid", "0");
		String sort = ShopServer.param(params, "sort_type", "1");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject promo : promotions.values()) {
			JSONObject p = product(promo.optString("product_id"));
			if (p != null && !expired(promo) && ("0".equals(type) || type.length() == 0
					|| type.equals(promo.optString("promo_type"))) && inCategory(p, cid)) {
				list.add(promo);
			}
		}
		Comparator<JSONObject> c;
		if ("4".equals(sort)) {
			c = new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return price(product(x.optString("product_id"))).compareTo(price(product(y.optString("product_id"))));
				}
			};
		} else if ("5".equals(sort)) {
			c = new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return x.optString("end").compareTo(y.optString("end"));
				}
			};
		} else {
			c = new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return Integer.compare(product(y.optString("product_id")).optInt("sales"),
							product(x.optString("product_id")).optInt("sales"));
				}
			};
		}
		Collections.sort(list, c);
		ShopServer.Page page = new ShopServer.Page(params, list.size());
		JSONArray items = new JSONArray();
		for (JSONObject promo : page.slice(list)) {
			JSONObject p = product(promo.optString("product_id"));
			JSONObject o = ddItem(p);
			o.put("word", new JSONObject().put("string", promoListWord(p, promo)));
			items.put(o);
		}
		JSONArray types = new JSONArray();
		types.put(new JSONObject().put("promo_type", "0").put("name", "全部促销"));
		JSONArray t = data.getJSONArray("promo_types");
		for (int i = 0; i < t.length(); i++) {
			types.put(new JSONObject(t.getJSONObject(i).toString()));
		}
		JSONObject r = ShopServer.ok();
		r.put("all_promo_type", types);
		r.put("product_list_info", items);
		r.put("page_info", page.json("current_page", "pages_num", "total_num"));
		return r;
	}

	JSONArray listBang1st(Map<String, String> params) throws JSONException {
		JSONArray a = new JSONArray();
		JSONArray rk = data.getJSONArray("rankings");
		for (int i = 0; i < rk.length(); i++) {
			a.put(new JSONObject().put("k", rk.getJSONObject(i).getString("k")).put("v",
					rk.getJSONObject(i).getString("v")));
		}
		return a;
	}

	JSONObject listBang2nd(Map<String, String> params) throws JSONException {
		String type = ShopServer.param(params, "type", "");
		JSONObject ranking = null;
		JSONArray rk = data.getJSONArray("rankings");
		for (int i = 0; i < rk.length(); i++) {
			if (type.equals(rk.getJSONObject(i).getString("k"))) {
				ranking = rk.getJSONObject(i);
			}
		}
		if (ranking == null) {
			throw new ShopServer.ShopError("1", "没有找到该排行榜");
		}
		JSONArray cids = ranking.optJSONArray("cids");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : products.values()) {
			boolean in = cids == null || cids.length() == 0;
			for (int i = 0; !in && i < cids.length(); i++) {
				in = inCategory(p, cids.getString(i));
			}
			if (in && (!"score".equals(ranking.optString("order")) || reviewCount(p) > 0)) {
				list.add(p);
			}
		}
		Collections.sort(list, sorter(ranking.optString("order") + "_1"));
		int size = data.optInt("ranking_size", 10);
		JSONArray items = new JSONArray();
		for (int i = 0; i < list.size() && i < size; i++) {
			items.put(ddItem(list.get(i)));
		}
		JSONObject r = ShopServer.ok();
		r.put("list", items);
		return r;
	}

	private JSONArray places(Map<String, JSONObject> map, String parent) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : map.values()) {
			if (parent == null || parent.equals(o.optString("parent"))) {
				a.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")).put("is_cod",
						o.getString("is_cod")));
			}
		}
		return a;
	}

	JSONArray getProvince(Map<String, String> params) throws JSONException {
		return places(provinces, null);
	}

	JSONArray getCity(Map<String, String> params) throws JSONException {
		String parent = ShopServer.param(params, "parent_id", "");
		if (!provinces.containsKey(parent)) {
			throw new ShopServer.ShopError("1", "请先选择省份");
		}
		return places(cities, parent);
	}

	JSONArray getTown(Map<String, String> params) throws JSONException {
		String parent = ShopServer.param(params, "parent_id", "");
		if (!cities.containsKey(parent)) {
			throw new ShopServer.ShopError("1", "请先选择城市");
		}
		return places(towns, parent);
	}

	/** "province city [town]" for a town or city id, or null */
	String placeName(String provinceId, String cityId, String townId) {
		StringBuilder b = new StringBuilder();
		if (provinces.containsKey(provinceId)) {
			b.append(provinces.get(provinceId).optString("name"));
		}
		if (cities.containsKey(cityId)) {
			b.append(" ").append(cities.get(cityId).optString("name"));
		}
		if (towns.containsKey(townId)) {
			b.append(" ").append(towns.get(townId).optString("name"));
		}
		return b.toString();
	}

	/** cash on delivery at a place: the town's flag, or the city's when there is no town */
	boolean isCod(String cityId, String townId) {
		if (townId != null && towns.containsKey(townId)) {
			return "1".equals(towns.get(townId).optString("is_cod"));
		}
		return cities.containsKey(cityId) && "1".equals(cities.get(cityId).optString("is_cod"));
	}

	String freeOverText(JSONObject shop) {
		return "订单满" + fmt(money(shop.optString("free_over"))) + "元免运费";
	}

	/** the shop's fee to a province before the free-shipping threshold */
	BigDecimal fee(JSONObject shop, String provinceId) {
		JSONObject pf = shop.optJSONObject("province_fees");
		if (pf != null && pf.has(provinceId)) {
			return money(pf.optString(provinceId));
		}
		return money(shop.optString("fee"));
	}

	BigDecimal shippingFee(JSONObject shop, String provinceId, BigDecimal goodsTotal) {
		if (goodsTotal.compareTo(money(shop.optString("free_over"))) >= 0) {
			return BigDecimal.ZERO.setScale(2);
		}
		return fee(shop, provinceId);
	}

	JSONObject listShopFare(Map<String, String> params) throws JSONException {
		String shopId = ShopServer.param(params, "shop_id", "");
		JSONObject shop = shop(shopId);
		if (shop == null) {
			throw new ShopServer.ShopError("1", "没有找到该店铺");
		}
		String placeId = ShopServer.param(params, "city_id", "");
		String townId = towns.containsKey(placeId) ? placeId : "";
		String cityId = townId.length() > 0 ? towns.get(townId).optString("parent") : placeId;
		if (!cities.containsKey(cityId)) {
			throw new ShopServer.ShopError("1", "请先选择您的收货地址");
		}
		String provinceId = cities.get(cityId).optString("parent");
		JSONArray words = new JSONArray();
		words.put("送至：" + placeName(provinceId, cityId, townId));
		words.put(shop.optString("shop_name") + " 快递运费：" + fmt(fee(shop, provinceId)) + "元");
		words.put(freeOverText(shop));
		boolean cod = "1".equals(shop.optString("is_cod")) && isCod(cityId, townId);
		words.put("货到付款：" + (cod ? "支持" : "不支持"));
		JSONObject r = ShopServer.ok();
		r.put("word_arr", words);
		return r;
	}

	JSONArray listShipDateTypeNew(Map<String, String> params) throws JSONException {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, String> e : shipDateTypes.entrySet()) {
			a.put(new JSONObject().put("k", e.getKey()).put("v", e.getValue()));
		}
		return a;
	}

	JSONArray listInvoiceType(Map<String, String> params) {
		JSONArray a = new JSONArray();
		for (String s : invoiceTypes) {
			a.put(s);
		}
		return a;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(ShopServer.ZONE);
		return f.format(new Date());
	}
}
