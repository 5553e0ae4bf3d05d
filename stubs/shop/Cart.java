// Stand-in for the shop server's cart and order side (part of the stub shop HTTP API server, see ShopServer):
// the udid's cart, the checkout flow per shop, and the user's orders.
package shop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Cart {
	static final String PENDING = "等待审核";
	static final String CANCELLED = "已取消";

	/** what the checkout screen chose for one udid and shop */
	static class Flow {
		String addressId, shipDateType, invoiceTitle, invoiceContent;
	}

	final Catalog catalog;
	final Account account;
	/** udid → item id (product or variant) → count, in the order added */
	final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
	/** udid|shop id → flow */
	final Map<String, Flow> flows = new HashMap<String, Flow>();

	Cart(Catalog catalog, Account account) {
		this.catalog = catalog;
		this.account = account;
	}

	LinkedHashMap<String, Integer> cart(Map<String, String> p) {
		String udid = ShopServer.param(p, "udid", "");
		LinkedHashMap<String, Integer> c = carts.get(udid);
		if (c == null) {
			c = new LinkedHashMap<String, Integer>();
			carts.put(udid, c);
		}
		return c;
	}

	Flow flow(Map<String, String> p, String shopId) {
		String key = ShopServer.param(p, "udid", "") + "|" + shopId;
		Flow f = flows.get(key);
		if (f == null) {
			f = new Flow();
			f.shipDateType = catalog.shipDateTypes.keySet().iterator().next();
			flows.put(key, f);
		}
		return f;
	}

	String shopOf(String itemId) {
		return catalog.shopId(catalog.productOrFail(itemId));
	}

	/** the cart lines of one shop */
	LinkedHashMap<String, Integer> lines(Map<String, String> p, String shopId) {
		LinkedHashMap<String, Integer> r = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, Integer> e : cart(p).entrySet()) {
			if (shopOf(e.getKey()).equals(shopId)) {
				r.put(e.getKey(), e.getValue());
			}
		}
		return r;
	}

	// ---------------------------------------------------------------- cart

	JSONObject addCart(Map<String, String> p) {
		String id = ShopServer.param(p, "product_id", "");
		JSONObject prod = catalog.productOrFail(id);
		JSONArray vs = prod.optJSONArray("variants");
		if (vs != null && vs.length() > 0 && !catalog.variants.containsKey(id)) {
			throw new ShopServer.ShopError("1", "请选择颜色和尺码");
		}
		if ("0".equals(catalog.stock(prod))) {
			throw new ShopServer.ShopError("1", "该商品暂时缺货");
		}
		if ("1".equals(prod.optString("direct_buy"))) {
			throw new ShopServer.ShopError("1", "该商品不可直接购买");
		}
		if (catalog.itemPrice(id).signum() <= 0) {
			throw new ShopServer.ShopError("1", "该商品不可购买");
		}
		LinkedHashMap<String, Integer> c = cart(p);
		Integer n = c.get(id);
		c.put(id, n == null ? 1 : n + 1);
		return ShopServer.ok();
	}

	JSONObject listCart(Map<String, String> p) throws JSONException {
		LinkedHashMap<String, Integer> c = cart(p);
		if (c.isEmpty()) {
			throw new ShopServer.ShopError("1", "您的购物车中还没有商品");
		}
		Map<String, JSONArray> byShop = new LinkedHashMap<String, JSONArray>();
		int count = 0;
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (Map.Entry<String, Integer> e : c.entrySet()) {
			String id = e.getKey();
			JSONObject prod = catalog.productOrFail(id);
			String shopId = catalog.shopId(prod);
			BigDecimal price = catalog.itemPrice(id);
			JSONObject o = new JSONObject();
			o.put("product_id", id);
			o.put("product_count", String.valueOf(e.getValue()));
			o.put("product_name", catalog.itemName(id));
			o.put("sale_price", Catalog.fmt(price));
			o.put("vip_price", Catalog.fmt(price));
			o.put("original_price", Catalog.fmt(Catalog.money(prod.optString("original_price"))));
			o.put("is_direct_buy", prod.optString("direct_buy", "0"));
			o.put("shop_id", shopId);
			o.put("productpoints", String.valueOf(price.intValue()));
			if (!byShop.containsKey(shopId)) {
				byShop.put(shopId, new JSONArray());
			}
			byShop.get(shopId).put(o);
			count += e.getValue();
			total = total.add(price.multiply(new BigDecimal(e.getValue())));
		}
		JSONArray info = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byShop.entrySet()) {
			JSONObject shop = catalog.shop(e.getKey());
			JSONObject s = new JSONObject();
			s.put("shop_id", e.getKey());
			s.put("show_shop_id", e.getKey());
			s.put("shop_name", shop.optString("shop_name"));
			s.put("promo_msg", catalog.freeOverText(shop));
			s.put("products", e.getValue());
			info.put(s);
		}
		JSONObject r = ShopServer.ok();
		r.put("total_product_count", String.valueOf(count));
		r.put("total_product_price", Catalog.fmt(total));
		r.put("cartinfo", info);
		return r;
	}

	JSONObject multiUpdateCart(Map<String, String> p) {
		LinkedHashMap<String, Integer> c = cart(p);
		if (!p.containsKey("product_id[0]")) {
			throw new ShopServer.ShopError("1", "缺少商品信息");
		}
		Map<String, Integer> changes = new LinkedHashMap<String, Integer>();
		for (int i = 0; p.containsKey("product_id[" + i + "]"); i++) {
			String id = p.get("product_id[" + i + "]");
			if (!c.containsKey(id)) {
				throw new ShopServer.ShopError("1", "购物车中没有该商品");
			}
			int n;
			try {
				n = Integer.parseInt(ShopServer.param(p, "count[" + i + "]", "").trim());
			} catch (NumberFormatException e) {
				n = -1;
			}
			if (n < 0) {
				throw new ShopServer.ShopError("1", "商品数量不正确");
			}
			changes.put(id, n);
		}
		for (Map.Entry<String, Integer> e : changes.entrySet()) {
			if (e.getValue() == 0) {
				c.remove(e.getKey());
			} else {
				c.put(e.getKey(), e.getValue());
			}
		}
		return ShopServer.ok();
	}

	// ---------------------------------------------------------------- checkout

	private static String itemsType(Catalog catalog, Map<String, Integer> lines) {
		boolean books = false, goods = false;
		for (String id : lines.keySet()) {
			if (catalog.isBook(catalog.productOrFail(id))) {
				books = true;
			} else {
				goods = true;
			}
		}
		return books && goods ? "3" : books ? "1" : "2";
	}

	private LinkedHashMap<String, Integer> shopLines(Map<String, String> p, String shopId) {
		if (catalog.shop(shopId) == null) {
			throw new ShopServer.ShopError("1", "缺少商户编号信息");
		}
		LinkedHashMap<String, Integer> lines = lines(p, shopId);
		if (lines.isEmpty()) {
			throw new ShopServer.ShopError("1", "购物车中没有可以结算的商品");
		}
		return lines;
	}

	/** the address the order goes to: the one chosen in the flow, else the default; 25 / 20 when none fits */
	private Account.Address checkoutAddress(Account.User u, Flow f, String itemsType) throws JSONException {
		Account.Address a = f.addressId == null ? null : account.address(u, f.addressId);
		if (a == null) {
			a = account.defaultAddress(u);
		}
		JSONObject flow = new JSONObject().put("order_items_type", itemsType);
		if (a == null) {
			throw new ShopServer.ShopError("25", "请先设置你的收货地址", new JSONObject().put("order_flow", flow));
		}
		if (!account.isCod(a)) {
			flow.put("addr_id", a.id);
			throw new ShopServer.ShopError("20", "你当前的收货地址不支持货到付款",
					new JSONObject().put("order_flow", flow));
		}
		return a;
	}

	JSONObject getOrderFlow(Map<String, String> p) throws JSONException {
		Account.User u = account.requireUser(p);
		String shopId = ShopServer.param(p, "shop_id", "");
		LinkedHashMap<String, Integer> lines = shopLines(p, shopId);
		Flow f = flow(p, shopId);
		String itemsType = itemsType(catalog, lines);
		Account.Address a = checkoutAddress(u, f, itemsType);
		// the screen shows the invoice box unticked after every load
		f.invoiceTitle = null;
		f.invoiceContent = null;
		JSONArray items = new JSONArray();
		BigDecimal total = BigDecimal.ZERO.setScale(2);
		for (Map.Entry<String, Integer> e : lines.entrySet()) {
			BigDecimal price = catalog.itemPrice(e.getKey());
			JSONObject o = new JSONObject();
			o.put("product_id", e.getKey());
			o.put("product_name", catalog.itemName(e.getKey()));
			o.put("product_count", String.valueOf(e.getValue()));
			o.put("sale_price", Catalog.fmt(price));
			o.put("vip_price", Catalog.fmt(price));
			items.put(o);
			total = total.add(price.multiply(new BigDecimal(e.getValue())));
		}
		BigDecimal fee = catalog.shippingFee(catalog.shop(shopId), a.provinceId, total);
		JSONObject flow = account.addressJson(a);
		flow.put("shipping_fee", Catalog.fmt(fee));
		flow.put("bargin_total", Catalog.fmt(total));
		flow.put("payable", Catalog.fmt(total.add(fee)));
		flow.put("invoice_title", u.invoiceTitle);
		flow.put("invoice_content", "");
		flow.put("invoice_need", "0");
		flow.put("ship_date_type", f.shipDateType);
		flow.put("pay_name", catalog.data.optString("pay_name"));
		flow.put("order_items_type", itemsType);
		flow.put("cart_items", items);
		JSONObject r = ShopServer.ok();
		r.put("order_flow", flow);
		return r;
	}

	JSONObject saveAddress(Map<String, String> p) {
		Account.User u = account.requireUser(p);
		String shopId = ShopServer.param(p, "shop_id", "");
		if (catalog.shop(shopId) == null) {
			throw new ShopServer.ShopError("1", "缺少商户编号信息");
		}
		Account.Address a = account.address(u, ShopServer.param(p, "address_id", ""));
		if (a == null) {
			throw new ShopServer.ShopError("1", "收货地址不存在");
		}
		flow(p, shopId).addressId = a.id;
		return ShopServer.ok();
	}

	JSONObject submitShipDateType(Map<String, String> p) {
		account.requireUser(p);
		String shopId = ShopServer.param(p, "shop_id", "");
		if (catalog.shop(shopId) == null) {
			throw new ShopServer.ShopError("1", "缺少商户编号信息");
		}
		String k = ShopServer.param(p, "ship_date_type", "");
		if (!catalog.shipDateTypes.containsKey(k)) {
			throw new ShopServer.ShopError("1", "请选择送货时间");
		}
		flow(p, shopId).shipDateType = k;
		return ShopServer.ok();
	}

	JSONObject submitInvoice(Map<String, String> p) {
		Account.User u = account.requireUser(p);
		String shopId = ShopServer.param(p, "shop_id", "");
		if (catalog.shop(shopId) == null) {
			throw new ShopServer.ShopError("1", "缺少商户编号信息");
		}
		String title = ShopServer.param(p, "invoice_title", "").trim();
		String content = ShopServer.param(p, "invoice_content", "").trim();
		if (title.length() == 0) {
			throw new ShopServer.ShopError("1", "请填写发票抬头信息");
		}
		if (!catalog.invoiceTypes.contains(content)) {
			throw new ShopServer.ShopError("1", "请选择发票内容信息");
		}
		Flow f = flow(p, shopId);
		f.invoiceTitle = title;
		f.invoiceContent = content;
		u.invoiceTitle = title;
		return ShopServer.ok();
	}

	JSONObject submitOrderFlow(Map<String, String> p) throws JSONException {
		Account.User u = account.requireUser(p);
		String shopId = ShopServer.param(p, "shop_id", "");
		LinkedHashMap<String, Integer> lines = shopLines(p, shopId);
		Flow f = flow(p, shopId);
		Account.Address a = checkoutAddress(u, f, itemsType(catalog, lines));
		Account.Order order = new Account.Order();
		order.id = account.newOrderId();
		order.date = Catalog.now();
		order.sendDate = "";
		order.status = PENDING;
		order.shopId = shopId;
		order.address = a.copy();
		order.shipType = account.shipType(f.shipDateType);
		order.invoiceTitle = f.invoiceTitle;
		order.invoiceContent = f.invoiceContent;
		account.fillOrder(order, lines);
		u.orders.add(order);
		LinkedHashMap<String, Integer> c = cart(p);
		for (String id : lines.keySet()) {
			c.remove(id);
		}
		flows.remove(ShopServer.param(p, "udid", "") + "|" + shopId);
		JSONObject r = ShopServer.ok();
		r.put("order_id", order.id);
		r.put("payable", Catalog.fmt(order.payable));
		return r;
	}

	// ---------------------------------------------------------------- orders

	private Account.Order order(Account.User u, Map<String, String> p) {
		String id = ShopServer.param(p, "order_id", "");
		for (Account.Order o : u.orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		throw new ShopServer.ShopError("1", "订单不存在");
	}

	JSONObject listTypeOrder(Map<String, String> p) throws JSONException {
		Account.User u = account.requireUser(p);
		List<Account.Order> list = new ArrayList<Account.Order>();
		for (Account.Order o : u.orders) {
			if (!CANCELLED.equals(o.status)) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<Account.Order>() {
			public int compare(Account.Order x, Account.Order y) {
				int c = y.date.compareTo(x.date);
				return c != 0 ? c : y.id.compareTo(x.id);
			}
		});
		ShopServer.Page page = new ShopServer.Page(p, list.size());
		JSONArray items = new JSONArray();
		for (Account.Order o : page.slice(list)) {
			JSONObject j = new JSONObject();
			j.put("orderid", o.id);
			j.put("orderdate", o.date);
			j.put("send_date", o.sendDate);
			j.put("status", o.status);
			j.put("payname", catalog.data.optString("pay_name"));
			j.put("shipname", catalog.shop(o.shopId).optString("shop_name"));
			j.put("price", Catalog.fmt(o.payable));
			items.put(j);
		}
		JSONObject r = ShopServer.ok();
		r.put("list", items);
		r.put("pageinfo", page.json("page", "page_count", "total"));
		return r;
	}

	JSONObject getOrder(Map<String, String> p) throws JSONException {
		Account.User u = account.requireUser(p);
		Account.Order o = order(u, p);
		Account.Address a = o.address;
		JSONObject r = ShopServer.ok();
		r.put("OrderId", o.id);
		r.put("OrderCreationDate", o.date);
		r.put("OrderSendDate", o.sendDate);
		r.put("OrderStatus", o.status);
		r.put("PayTypeName", catalog.data.optString("pay_name"));
		r.put("ShipType", o.shipType);
		r.put("ShopName", catalog.shop(o.shopId).optString("shop_name"));
		r.put("ReceiverName", a.name);
		r.put("ReceiverAddress", catalog.placeName(a.provinceId, a.cityId, a.townId) + " " + a.detail);
		r.put("ReceiverMobilePhone", a.mobile);
		r.put("ReceiverTel", a.tel);
		r.put("rcv_zpi", a.zip);
		r.put("SendCompany", o.sendCompany);
		r.put("SendCompanyTel", o.sendCompanyTel);
		r.put("ProductTotal", Catalog.fmt(o.total));
		r.put("ShippingFee", Catalog.fmt(o.fee));
		r.put("payable", Catalog.fmt(o.payable));
		if (o.invoiceTitle != null) {
			r.put("InvoiceTitle", o.invoiceTitle);
			r.put("InvoiceContent", o.invoiceContent);
		}
		JSONArray products = new JSONArray();
		for (Account.OrderLine l : o.lines) {
			JSONObject j = new JSONObject();
			j.put("product_id", l.itemId);
			j.put("ProductName", l.name);
			j.put("bargin_price", Catalog.fmt(l.price));
			j.put("Quantity", String.valueOf(l.count));
			products.put(j);
		}
		r.put("products", products);
		return r;
	}

	JSONObject cancelOrder(Map<String, String> p) {
		Account.User u = account.requireUser(p);
		Account.Order o = order(u, p);
		if (!PENDING.equals(o.status)) {
			throw new ShopServer.ShopError("1", "该订单当前状态不能取消");
		}
		o.status = CANCELLED;
		return ShopServer.ok();
	}
}
