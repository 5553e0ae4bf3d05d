/*
 * Tests the orders list, which grid position 0 opens from the account screen. lisi has three
 * orders, each row showing date, id, shop, total and a status whose text colour depends on its
 * state. Tapping a non-pending order opens its info with address, shipping, payment, goods,
 * invoice and totals. The second test starts with no orders, adds an address and submits 17 orders
 * by direct requests. It then checks that the list pages from 16 to 17 and that a pending order's
 * menu cancels it. login() goes home, account tab, login, account.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.tv.operate.BaseOperate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class MyOrdersTest extends ShopScreens {

	@Test
	public void theOrdersShowTheirStatesAndAnotherThanPendingOpensItsInfo() {
		AccountActivity account = login("lisi", "654321");
		((GridView) account.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		MyOrdersActivity orders = follow(account, MyOrdersActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2024-05-06 08:45:00", text(row, R.id.orderDate));
		assertEquals("3000003", text(row, R.id.orderId));
		assertEquals("本站自营", text(row, R.id.name));
		assertEquals("已发货", text(row, R.id.status));
		// The shipped status is shown in blue.
		assertEquals(Color.BLUE, ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("88.90", text(row, R.id.sprice));
		// The last row is the order opened below; its status is shown in green.
		assertEquals(Color.GREEN, ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());

		// A non-pending order opens its info directly; the pending order in the second test shows
		// a menu instead.
		list.performItemClick(null, 2, 2);
		OrderInfoActivity info = follow(orders, OrderInfoActivity.class);
		waitFor(() -> info.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("3000001", text(info, R.id.orderId));
		assertEquals("李四,北京 北京市 朝阳区 望京街道十号院3号楼,13900000001,", text(info, R.id.address));
		assertEquals("普通快递（工作日、双休日与假日均可送货）", text(info, R.id.shipType));
		assertEquals("货到付款", text(info, R.id.payWay));
		LinearLayout goods = (LinearLayout) info.findViewById(R.id.goodsContain);
		assertEquals("家常菜一百例", text(goods.getChildAt(1), R.id.goodsName));
		assertEquals("单价：￥26.30", text(goods.getChildAt(1), R.id.sprice));
		assertEquals("发票抬头：李四", text(info, R.id.invoiceTitle));
		assertEquals("发票内容：图书", text(info, R.id.invoiceContent));
		// The payable line adds the goods total and freight: 83.90 + 5.00 = 88.90, the same total
		// the list row shows.
		assertEquals("支付总额：（商品总额）￥83.90 + （运费）￥5.00 = ￥88.90", text(info, R.id.payable));
	}

	@Test
	public void noOrdersIsSaidThenPagesLoadAtTheEndAndAPendingOrderIsCancelled() {
		AccountActivity account = login("test", "123456");
		((GridView) account.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		MyOrdersActivity empty = follow(account, MyOrdersActivity.class);
		// A user with no orders gets a toast instead of rows.
		waitForToast("尚未产生订单信息");

		// The submit requests below carry no address of their own, so the address must exist
		// first.
		addAddress("101", "10101", "1010102", "中关村大街1号", "100080");
		for (int i = 0; i < 17; i++) {
			submitOrder();
		}
		// A newly opened list screen reads the 17 orders just submitted.
		MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent(empty, MyOrdersActivity.class));
		ListView list = (ListView) orders.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() >= 16);
		// Row 15 is the last of the first 16; selecting it loads the 17th.
		list.setSelection(15);
		waitFor(() -> list.getAdapter().getCount() == 17);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is one of the orders just submitted, still waiting for review, and is shown in
		// red.
		assertEquals("等待审核", text(row, R.id.status));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());

		list.performItemClick(null, 0, 0);
		Dialog menu = ShadowDialog.getLatestDialog();
		((ListView) menu.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		waitForToast("订单取消成功");
		assertEquals(16, list.getAdapter().getCount());
	}

	/**
	 * Logs in through the UI from a fresh home screen; follow has to find AccountActivity, so
	 * wrong credentials fail here.
	 */
	private AccountActivity login(String user, String password) {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginin).performClick();
		return follow(login, AccountActivity.class);
	}

	private static void submitOrder() {
		// Each order puts goods 1000102 in the cart, then submits the order flow for shop 0
		// through a plain BaseOperate.
		addCart("1000102");
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "submit_order_flow");
		params.put("shop_id", "0");
		BaseOperate submit = new BaseOperate();
		submit.request(params);
		assertTrue(submit.checkResponse());
	}

}
