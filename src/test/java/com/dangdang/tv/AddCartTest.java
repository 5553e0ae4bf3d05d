/*
 * Buys a product that has no variants from the home cover flow. The test checks the cart badge,
 * the dialog that offers to settle in the cart, and the totals on the cart screen that dialog
 * opens.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddCartTest extends ShopScreens {

	@Test
	public void buyWithoutVariantsRaisesTheBadgeAndTheDialogOpensTheCart() {
		HomeActivity home = launch();
		CoverFlow coverFlow = (CoverFlow) home.findViewById(R.id.coverFlow);
		// The cover flow fills in later, so the test waits for six items before clicking position
		// 4.
		waitFor(() -> coverFlow.getCount() == 6);
		coverFlow.performItemClick(null, 4, 4);
		GoodsDetailActivity detail = follow(home, GoodsDetailActivity.class);
		// A visible goods name is what the test takes as the detail having loaded.
		waitFor(() -> detail.findViewById(R.id.goodsName).getVisibility() == View.VISIBLE);

		detail.findViewById(R.id.buy).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否到购物车进行结算？", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		TextView badge = (TextView) detail.findViewById(R.id.shopCartNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Right after buying, the badge shows one item in the cart.
		assertEquals("1", badge.getText().toString());

		dialog.findViewById(R.id.positiveButton).performClick();
		ShopCartActivity cart = follow(detail, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shopCartContent).getVisibility() == View.VISIBLE);
		assertEquals("您的购物车中共有 1", ((TextView) cart.findViewById(R.id.text1)).getText().toString());
		// The cart summary is split across two text views: the count in text1, and the rest, with
		// the ￥19.80 total, in the view with id total.
		assertEquals(" 件商品，总金额：￥19.80", ((TextView) cart.findViewById(R.id.total)).getText().toString());
	}
}
