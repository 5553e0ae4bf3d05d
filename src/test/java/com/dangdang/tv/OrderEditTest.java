/*
 * Walks an order from cart settlement to submission against the stub server. A settlement without
 * a session detours through login, the order screen shows the user's address, lines and totals,
 * and the ship-date and invoice choices must pass validation before submit. The second test covers
 * a user with no address, where the order screen opens the address book: cancelling it closes the
 * order screen, and picking an address shows that address. Activity results are handed back by
 * hand with receiveResult, since follow and open only start screens and deliver no results.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class OrderEditTest extends ShopScreens {

	@Test
	public void settlementLogsInThenShipDateAndInvoiceAreChosenAndTheOrderIsSubmitted() {
		HomeActivity home = launch();
		// Two units of 1000101 and one of 1000201 make two lines. At 28.80 each, the first line is
		// 57.60, leaving 19.80 of the 77.40 goods total below for the second; freight of 5.00
		// brings the payment to 82.40.
		addCart("1000101", "1000101", "1000201");
		home.findViewById(R.id.shopping).performClick();
		ShopCartActivity cart = follow(home, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shopCartContent).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.settlement).performClick();
		// No one is logged in yet, so settlement starts LoginActivity, and logging in there goes
		// on to OrderEditActivity.
		LoginActivity login = follow(cart, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("lisi");
		((EditText) login.findViewById(R.id.password)).setText("654321");
		login.findViewById(R.id.loginin).performClick();
		OrderEditActivity order = follow(login, OrderEditActivity.class);
		// The order content is read only once its scroll view is shown.
		waitFor(() -> order.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("李四,北京,北京市,朝阳区,望京街道十号院3号楼,100000,13900000001", text(order, R.id.myaddress));
		LinearLayout goods = (LinearLayout) order.findViewById(R.id.goodsContain);
		assertEquals(2, goods.getChildCount());
		assertEquals("数量：2", text(goods.getChildAt(0), R.id.goodsNum));
		assertEquals("单价：￥28.80", text(goods.getChildAt(0), R.id.sprice));
		assertEquals("支付总额：（商品总额）￥77.40 + （运费）￥5.00 = ￥82.40", text(order, R.id.allPayMoney));

		order.findViewById(R.id.sendDate).performClick();
		// The ship-date choice must show a dialog, and the next line checks that the latest popup
		// is not showing, before a position is picked.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The option at position 2 must then become the ship-date button's label.
		pick(2);
		waitFor(() -> "只工作日送货，双休日、假日不用送".equals(text(order, R.id.sendDate)));

		((CheckBox) order.findViewById(R.id.checkBox)).setChecked(true);
		EditText title = (EditText) order.findViewById(R.id.invoiceTitle);
		// A title of one space is refused before the invoice content is checked, so the two toasts
		// come in order: title first, then content.
		title.setText(" ");
		order.findViewById(R.id.submit).performClick();
		assertEquals("请填写发票抬头信息", latestToast());
		title.setText("青川文化公司");
		order.findViewById(R.id.submit).performClick();
		assertEquals("请选择发票内容信息", latestToast());
		// The ship-date dialog is kept so the wait below can tell when the invoice-content dialog
		// has replaced it as the latest.
		Dialog shipDates = ShadowDialog.getLatestDialog();
		order.findViewById(R.id.invoiceContentButton).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != shipDates);
		pick(2);
		assertEquals("资料", text(order, R.id.invoiceContentButton));
		order.findViewById(R.id.submit).performClick();
		// A valid submit starts the success screen, finishes the order screen and sets the cart
		// count held on NavigationActivity to zero.
		follow(order, OrderSubmitOkActivity.class);
		assertTrue(order.isFinishing());
		assertEquals(0, NavigationActivity.shopCartNum);
	}

	@Test
	public void withoutAnAddressTheAddressBookOpensAndThePickedAddressIsSaved() {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("test");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.loginin).performClick();
		// Logging in from the account button first lets the settlement below go straight to the
		// order screen, which cartSettlement asserts.
		waitFor(() -> login.isFinishing());
		addCart("1000104");

		// The order screen is built from the settlement intent directly. This account has no
		// address yet, so the screen toasts and starts the address book.
		OrderEditActivity order = open(OrderEditActivity.class, cartSettlement(home));
		waitForToast("请先设置你的收货地址");
		MyAddressActivity book = follow(order, MyAddressActivity.class);
		// Cancelling the address book arrives as RESULT_CANCELED with no data, after which the
		// order screen must be finishing.
		shadowOf(order).receiveResult(book.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(order.isFinishing());

		OrderEditActivity again = open(OrderEditActivity.class, cartSettlement(home));
		waitForToast("请先设置你的收货地址");
		// Two addresses are added through the app's operate after the second order screen has
		// asked for one; the address book opened next must list both.
		addAddress("102", "10201", "1020101", "浦东大道1号", "510000");
		addAddress("103", "10301", "1030101", "天河路2号", "510000");
		MyAddressActivity book2 = follow(again, MyAddressActivity.class);
		ListView list = (ListView) book2.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Clicking row 1, the second address, opens a list dialog whose position 0 picks it. The
		// book then finishes, and its result code and intent are read from its shadow and handed
		// to the order screen.
		list.performItemClick(null, 1, 1);
		pick(0);
		ShadowActivity picked = shadowOf(book2);
		assertTrue(book2.isFinishing());
		shadowOf(again).receiveResult(book2.getIntent(), picked.getResultCode(), picked.getResultIntent());
		waitFor(() -> again.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("小测,广东,广州市,天河区,天河路2号,510000,13800000000", text(again, R.id.myaddress));
	}

	/**
	 * Opens the cart from Home, waits for its content and presses settlement. It returns the
	 * intent without opening it, so each caller builds the order screen itself, and the assertion
	 * confirms that login was skipped.
	 */
	private static Intent cartSettlement(HomeActivity home) {
		home.findViewById(R.id.shopping).performClick();
		ShopCartActivity cart = follow(home, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shopCartContent).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.settlement).performClick();
		Intent intent = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderEditActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

}
