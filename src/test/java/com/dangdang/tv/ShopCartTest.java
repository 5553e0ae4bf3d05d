/*
 * Checks the cart screen against the stub server. A filled cart shows its totals and line rows,
 * and the per-line menu changes a quantity, deletes a line, or favours one after a login. An empty
 * cart shows its empty screen, refuses settlement and leads back to Home.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShopCartTest extends ShopScreens {

	@Test
	public void cartShowsItsLinesAndTotalsAndItsMenuChangesDeletesAndFavours() {
		HomeActivity home = launch();
		addCart("1000101", "1000101", "1000201");
		home.findViewById(R.id.shopping).performClick();
		ShopCartActivity cart = follow(home, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shopCartContent).getVisibility() == View.VISIBLE);
		assertEquals("您的购物车中共有 3", text(cart, R.id.text1));
		// Three units cost 2 × 28.80 + 19.80 = 77.40; the header counts units, not lines.
		assertEquals(" 件商品，总金额：￥77.40", text(cart, R.id.total));
		assertEquals("3", text(cart, R.id.shopCartNum));
		ListView list = (ListView) cart.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山海之间", text(row, R.id.name));
		assertEquals("单价：￥28.80", text(row, R.id.sprice));
		assertEquals("数量：2", text(row, R.id.count));

		list.performItemClick(null, 1, 1);
		// Position 2 of the line menu opens the quantity dialog, which starts at the line's count
		// of 1; two plus presses and one reduce leave 2.
		pick(2);
		Dialog num = ShadowDialog.getLatestDialog();
		EditText numText = (EditText) num.findViewById(R.id.numEditText);
		assertEquals("1", numText.getText().toString());
		num.findViewById(R.id.plus).performClick();
		num.findViewById(R.id.plus).performClick();
		num.findViewById(R.id.reduce).performClick();
		assertEquals("2", numText.getText().toString());
		num.findViewById(R.id.positiveButton).performClick();
		// Raising the second line from 1 to 2 gives 4 units and adds 19.80, making 97.20.
		waitFor(() -> "您的购物车中共有 4".equals(text(cart, R.id.text1)));
		assertEquals(" 件商品，总金额：￥97.20", text(cart, R.id.total));

		list.performItemClick(null, 0, 0);
		// Position 0 deletes the first line and its two units, leaving one line, 2 units and a
		// badge of 2.
		pick(0);
		waitFor(() -> "您的购物车中共有 2".equals(text(cart, R.id.text1)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2", text(cart, R.id.shopCartNum));

		list.performItemClick(null, 0, 0);
		// Position 1 favours the line. Without a session it first opens login, and after logging
		// in the same choice ends with a success toast.
		pick(1);
		LoginActivity login = follow(cart, LoginActivity.class);
		login(login, "test", "123456");
		assertTrue(login.isFinishing());
		list.performItemClick(null, 0, 0);
		pick(1);
		waitForToast("收藏成功！");
	}

	@Test
	public void anEmptyCartShowsItsEmptyScreenAndSettlementIsRefused() {
		HomeActivity home = launch();
		home.findViewById(R.id.shopping).performClick();
		ShopCartActivity cart = follow(home, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shop_empty).getVisibility() == View.VISIBLE);
		// On load the cart shows its empty view and a toast and hides both its content and its
		// badge.
		assertEquals("您的购物车中还没有商品", latestToast());
		assertEquals(View.GONE, cart.findViewById(R.id.shopCartContent).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shopCartNum).getVisibility());

		cart.findViewById(R.id.settlement).performClick();
		// Settlement on an empty cart is refused with a toast rather than starting a screen.
		assertEquals("购物车信息为空", latestToast());
		cart.findViewById(R.id.goShopping).performClick();
		follow(cart, HomeActivity.class);
	}

}
