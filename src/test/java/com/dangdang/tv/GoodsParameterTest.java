/*
 * Tests the colour and size choice for a T-shirt from the home cover flow. A chip that cannot pair
 * with the current choice stops being focusable, and a second click on a chosen chip clears it.
 * Submitting a valid pair updates the cart count and opens a dialog that leads to the cart, where
 * the row names the variant. chip() finds a chip by its text across the rows of a container.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoodsParameterTest extends ShopScreens {

	@Test
	public void colourAndSizeGreyTheImpossibleOnesAndTheChosenVariantGoesIntoTheCart() {
		HomeActivity home = launch();
		CoverFlow coverFlow = (CoverFlow) home.findViewById(R.id.coverFlow);
		waitFor(() -> coverFlow.getCount() == 6);
		coverFlow.performItemClick(null, 3, 3);
		GoodsDetailActivity detail = follow(home, GoodsDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.goodsName).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.buy).performClick();
		GoodsParameterActivity params = follow(detail, GoodsParameterActivity.class);

		// With neither colour nor size chosen, submit only shows a toast.
		params.findViewById(R.id.submit).performClick();
		assertEquals("请选择颜色和尺码", latestToast());

		View black = chip(params, R.id.colorContain, "黑色");
		View small = chip(params, R.id.sizeContain, "S");
		black.performClick();
		assertEquals("颜色：黑色", text(params, R.id.colorSelected));
		// Black rules out size S, so the S chip is no longer focusable.
		assertFalse(small.isFocusable());
		// A second click on black clears it, and S becomes available again.
		black.performClick();
		assertEquals("颜色：无", text(params, R.id.colorSelected));
		assertTrue(small.isFocusable());

		chip(params, R.id.sizeContain, "XL").performClick();
		// XL rules out blue but not black.
		assertFalse(chip(params, R.id.colorContain, "蓝色").isFocusable());
		assertTrue(black.isFocusable());
		black.performClick();
		assertEquals("尺码：XL", text(params, R.id.sizeSelected));
		params.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The cart badge reads 1 once the variant is added.
		assertEquals("1", text(params, R.id.shopCartNum));

		dialog.findViewById(R.id.positiveButton).performClick();
		ShopCartActivity cart = follow(params, ShopCartActivity.class);
		waitFor(() -> cart.findViewById(R.id.shopCartContent).getVisibility() == View.VISIBLE);
		ListView list = (ListView) cart.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		// The cart row name adds the colour and size in brackets.
		assertEquals("星空印花T恤（黑色，XL）", text(row, R.id.name));
		assertEquals("单价：￥85.00", text(row, R.id.sprice));
	}

	/**
	 * Searches every row of chips in the container for an exact text match. If none is found, it
	 * fails the test with an AssertionError naming the value.
	 */
	private static View chip(GoodsParameterActivity activity, int containId, String value) {
		ViewGroup contain = (ViewGroup) activity.findViewById(containId);
		for (int i = 0; i < contain.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) contain.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (value.equals(((TextView) row.getChildAt(j)).getText().toString())) {
					return row.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no chip " + value);
	}

}
