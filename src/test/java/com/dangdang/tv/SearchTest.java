/*
 * Checks the search flows against the stub server. Keyword, barcode and home-screen name searches
 * each refuse blank input with a toast and keep their dialog open, then open the result list. For
 * keyword results it checks paging, category and sort reloads, BACK resetting both, and a category
 * picked while the next page loads. An empty result shows the empty view, whose retry returns to
 * search. The enter helper drives whichever dialog is latest, and goods reads grid items as the
 * app's bean.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends ShopScreens {

	@Test
	public void keywordSearchPagesFiltersSortsAndBackResets() {
		SearchActivity search = follow(clickNav(launch(), R.id.search), SearchActivity.class);
		search.findViewById(R.id.textSearch).performClick();
		// Whitespace alone is refused like empty input, and the dialog stays open for another try.
		Dialog dialog = enter("  ");
		waitForToast("请输入要搜索的关键字");
		assertTrue(dialog.isShowing());
		enter("的");
		SearchGoodsListActivity list = follow(search, SearchGoodsListActivity.class);
		TextView tips = (TextView) list.findViewById(R.id.tipsText);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		waitFor(() -> "您的搜索内容是：的，商品总数：18".equals(tips.getText().toString()));
		// The first page holds 16 of the 18 matches; selecting position 15, the last one loaded,
		// asks for the rest.
		assertEquals(16, grid.getCount());
		grid.setSelection(15);
		waitFor(() -> grid.getCount() == 18);

		list.findViewById(R.id.changeCategory).performClick();
		pick("家纺/日用");
		waitFor(() -> "您的搜索内容是：的，商品总数：2".equals(tips.getText().toString()));
		list.findViewById(R.id.changeSort).performClick();
		pick("价格升序");
		waitFor(() -> grid.getCount() == 2 && "妈妈的厨房收纳盒".equals(goods(grid, 0).getName()));
		assertEquals("价格升序", ((TextView) list.findViewById(R.id.changeSort)).getText().toString());

		// BACK on the filtered and sorted list resets both labels and reloads all 18 instead of
		// finishing the screen.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "您的搜索内容是：的，商品总数：18".equals(tips.getText().toString()));
		assertEquals("全部分类", ((TextView) list.findViewById(R.id.changeCategory)).getText().toString());
		assertEquals("默认升序", ((TextView) list.findViewById(R.id.changeSort)).getText().toString());
		assertFalse(list.isFinishing());
	}

	@Test
	public void aCategoryPickedWhileTheNextPageLoadsIsTheListShown() {
		launch();
		// These extras give the same 18 results as the keyword search in the first test, without
		// going through the dialog.
		SearchGoodsListActivity list = open(SearchGoodsListActivity.class, new Intent().putExtra("type", 0).putExtra("text", "的"));
		TextView tips = (TextView) list.findViewById(R.id.tipsText);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		waitFor(() -> "您的搜索内容是：的，商品总数：18".equals(tips.getText().toString()));
		scrollToEndNow(grid);
		list.findViewById(R.id.changeCategory).performClick();
		pick("家纺/日用");
		waitFor(() -> "您的搜索内容是：的，商品总数：2".equals(tips.getText().toString()));
		assertEquals(2, grid.getCount());
	}

	@Test
	public void aKeywordWithoutMatchesShowsTheEmptyViewWhoseRetryReturnsToSearch() {
		// No launch here: the list is opened directly, and the keyword matches nothing on the stub
		// server.
		Intent intent = new Intent().putExtra("type", 0).putExtra("text", "无此商品");
		SearchGoodsListActivity list = open(SearchGoodsListActivity.class, intent);
		waitFor(() -> list.findViewById(R.id.emptyContent).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.content).getVisibility());
		list.findViewById(R.id.retry).performClick();
		follow(list, SearchActivity.class);
	}

	@Test
	public void barcodeSearchFindsTheBookWithThatIsbn() {
		SearchActivity search = follow(clickNav(launch(), R.id.search), SearchActivity.class);
		search.findViewById(R.id.barcodeSearch).performClick();
		Dialog dialog = enter("");
		waitForToast("请输入要搜索的条形码");
		assertTrue(dialog.isShowing());
		enter("9787500000011");
		SearchGoodsListActivity list = follow(search, SearchGoodsListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		waitFor(() -> grid.getCount() == 1);
		assertEquals("山海之间", goods(grid, 0).getName());
		// Barcode results show the searched code without a total, and the category button has
		// nothing to offer, so it only toasts.
		assertEquals("您的搜索内容是：9787500000011", ((TextView) list.findViewById(R.id.tipsText)).getText().toString());
		list.findViewById(R.id.changeCategory).performClick();
		waitForToast("没有可供选择的分类");
		grid.performItemClick(null, 0, 0);
		// Clicking the single result starts the detail screen with the goods id in the id extra.
		assertEquals("1000101", follow(list, GoodsDetailActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void nameSearchFromHomeLeadsToTheSameResults() {
		HomeActivity home = launch();
		home.findViewById(R.id.searchName).performClick();
		Dialog dialog = enter("");
		waitForToast("请输入要搜索的商品名称");
		assertTrue(dialog.isShowing());
		enter("星");
		SearchGoodsListActivity list = follow(home, SearchGoodsListActivity.class);
		TextView tips = (TextView) list.findViewById(R.id.tipsText);
		waitFor(() -> "您的搜索内容是：星，商品总数：4".equals(tips.getText().toString()));
		assertEquals(4, ((GridView) list.findViewById(R.id.gridView)).getCount());
	}

	/**
	 * Returns the same activity, so the click and the follow of what it started fit in one
	 * expression.
	 */
	private static Activity clickNav(Activity from, int id) {
		from.findViewById(id).performClick();
		return from;
	}

	/** types into the open search dialog and presses its 确定 */
	private static Dialog enter(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.positiveButton).performClick();
		// Idling the main looper runs what the click posted before the caller looks for a toast or
		// a started screen.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static GoodsBean goods(GridView grid, int i) {
		// Casts the adapter's item to the app's goods bean; an item of another type fails with
		// ClassCastException.
		return (GoodsBean) grid.getAdapter().getItem(i);
	}
}
