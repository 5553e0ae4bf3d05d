/*
 * Checks the promotion grid against the stub server. The title shows the total count, a cell shows
 * name and promotion words, scrolling to the end loads the rest, and choosing a type or a sort
 * reloads the list. The second test picks a type while the next page is still loading and expects
 * only that type's two goods in the grid.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;

import org.junit.Test;

public class PromotionTest extends ShopScreens {

	@Test
	public void promotedGoodsShowTheirWordsAndFollowTypeSortAndPaging() {
		HomeActivity home = launch();
		home.findViewById(R.id.promotion).performClick();
		PromotionActivity promotion = follow(home, PromotionActivity.class);
		TextView title = (TextView) promotion.findViewById(R.id.proTitle);
		GridView grid = (GridView) promotion.findViewById(R.id.gridView);
		waitFor(() -> "促销商品(17)".equals(title.getText().toString()));
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("星空印花T恤", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("购满2件享8折", ((TextView) first.findViewById(R.id.tips)).getText().toString());
		// Selecting the last loaded item asks for the next page; a count of 17 means all goods
		// have been appended.
		grid.setSelection(grid.getCount() - 1);
		waitFor(() -> grid.getCount() == 17);

		promotion.findViewById(R.id.changeCategory).performClick();
		pick("直降");
		waitFor(() -> "促销商品(2)".equals(title.getText().toString()));
		assertEquals("山海之间", name(grid, 0));
		// The promotion words come from the bean itself, not only from the cell view.
		assertEquals("直降7.20元", ((GoodsBean) grid.getItemAtPosition(0)).getPromotion_info());
		promotion.findViewById(R.id.changeSort).performClick();
		pick("即将结束");
		waitFor(() -> grid.getCount() == 2 && "高山绿茶礼盒 250g".equals(name(grid, 0)));
		assertEquals("即将结束", ((TextView) promotion.findViewById(R.id.changeSort)).getText().toString());
	}

	@Test
	public void aTypePickedWhileTheNextPageLoadsIsTheListShown() {
		launch();
		// Opened directly rather than from Home, after launch has run start-up.
		PromotionActivity promotion = open(PromotionActivity.class, new Intent());
		TextView title = (TextView) promotion.findViewById(R.id.proTitle);
		GridView grid = (GridView) promotion.findViewById(R.id.gridView);
		waitFor(() -> "促销商品(17)".equals(title.getText().toString()));
		// scrollToEndNow lays the grid out at once, so the next-page request is already out when
		// the type is picked.
		scrollToEndNow(grid);
		promotion.findViewById(R.id.changeCategory).performClick();
		pick("直降");
		waitFor(() -> "促销商品(2)".equals(title.getText().toString()));
		assertEquals(2, grid.getCount());
	}

	private static String name(GridView grid, int i) {
		return ((GoodsBean) grid.getItemAtPosition(i)).getName();
	}

}
