/*
 * Tests favourites, from adding one on a goods detail to paging the favourites list. The first
 * favourite click with no user leads to login; after login the same click adds it. The account
 * grid then opens the list, where a row click offers a choice: option 0 opens the goods again and
 * option 1 removes the row. The second test logs in through the UI, then adds fifteen goods with
 * direct AddWishlistOperate requests. The list then shows 16 rows and must fetch a 17th when its
 * last row is selected.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dangdang.tv.operate.AddWishlistOperate;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FavoriteTest extends ShopScreens {

	@Test
	public void favouriteFromDetailAsksLoginFirstThenTheListOpensAndRemovesOne() {
		HomeActivity home = launch();
		CoverFlow coverFlow = (CoverFlow) home.findViewById(R.id.coverFlow);
		waitFor(() -> coverFlow.getCount() == 6);
		// Cover-flow position 2 is the book that later appears in the list as 山海之间, id 1000101.
		coverFlow.performItemClick(null, 2, 2);
		GoodsDetailActivity detail = follow(home, GoodsDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.goodsName).getVisibility() == View.VISIBLE);
		// No one is logged in yet, so this click opens login instead of adding the favourite.
		detail.findViewById(R.id.favorite).performClick();
		LoginActivity login = follow(detail, LoginActivity.class);
		login(login, "test", "123456");
		assertTrue(login.isFinishing());
		// Login has finished back to the detail screen, so the same click now adds the favourite
		// and shows the success toast.
		detail.findViewById(R.id.favorite).performClick();
		waitForToast("收藏成功！");

		detail.findViewById(R.id.account).performClick();
		AccountActivity account = follow(detail, AccountActivity.class);
		((GridView) account.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		MyFavoriteActivity favorites = follow(account, MyFavoriteActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山海之间", text(row, R.id.goodsName));
		assertEquals("￥28.80", text(row, R.id.sprice));
		assertEquals("现在有货", text(row, R.id.status));

		list.performItemClick(null, 0, 0);
		// Option 0 of the row's choice opens the detail with the row's goods id.
		pick(0);
		GoodsDetailActivity again = follow(favorites, GoodsDetailActivity.class);
		assertEquals("1000101", again.getIntent().getStringExtra("id"));
		list.performItemClick(null, 0, 0);
		// Option 1 removes the row; the list waits until it is empty.
		pick(1);
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void theFavouritesListLoadsItsNextPageAtTheEnd() {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		login(follow(home, LoginActivity.class), "lisi", "654321");
		// These requests run directly rather than through the UI. Together with lisi's existing
		// favourites, the list reaches 17 entries: 16 on the first load and one more on the next
		// page.
		String[] more = { "1000101", "1000102", "1000103", "1000105", "1000106", "1000107", "1000108", "1000111",
				"1000112", "1000113", "1000114", "1000115", "1000116", "1000117", "1000118" };
		for (String id : more) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("product_id", id);
			AddWishlistOperate operate = new AddWishlistOperate();
			operate.request(params);
			assertTrue(operate.checkResponse());
		}
		// The list screen is opened by intent, not through the account grid, because the session
		// is already logged in.
		MyFavoriteActivity favorites = open(MyFavoriteActivity.class, new Intent(home, MyFavoriteActivity.class));
		ListView list = (ListView) favorites.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 16);
		// Row 15 is the last of the first 16; selecting it triggers the next page, which brings
		// 小熊的星星 as row 16.
		list.setSelection(15);
		waitFor(() -> list.getAdapter().getCount() == 17);
		assertEquals("小熊的星星", text(list.getAdapter().getView(16, null, list), R.id.goodsName));
	}

}
