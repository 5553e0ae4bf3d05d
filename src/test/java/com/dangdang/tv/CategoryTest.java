/*
 * Follows a top category into its goods list and checks paging, sub-category changes and sort
 * changes. It also covers a sub-category picked while the next page is still loading. pick chooses
 * an entry of the latest list dialog by its text and can also report the text at another position.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.tv.bean.CategoryBean;
import com.dangdang.tv.bean.GoodsBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CategoryTest extends ShopScreens {

	@Test
	public void aTopCategoryListsItsGoodsWithSubCategoriesSortsAndPaging() {
		HomeActivity home = launch();
		home.findViewById(R.id.category).performClick();
		CategoryActivity categories = follow(home, CategoryActivity.class);
		GridView tops = (GridView) categories.findViewById(R.id.gridView);
		// The test expects 19 top categories, with "图书/考试" first.
		assertEquals(19, tops.getCount());
		assertEquals("图书/考试", ((CategoryBean) tops.getItemAtPosition(0)).getName());
		tops.performItemClick(null, 0, 0);
		CategoryGoodsListActivity list = follow(categories, CategoryGoodsListActivity.class);
		TextView title = (TextView) list.findViewById(R.id.navTitle);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		// The title shows the category name with the goods count in brackets. All 17 goods appear
		// once selecting the last item has loaded the rest.
		waitFor(() -> "图书/考试(17)".equals(title.getText().toString()));
		assertEquals("家常菜一百例", ((GoodsBean) grid.getItemAtPosition(0)).getName());
		grid.setSelection(grid.getCount() - 1);
		waitFor(() -> grid.getCount() == 17);

		list.findViewById(R.id.changeCategory).performClick();
		// Position 0 of the sub-category dialog is read before the click, so this checks that "全部"
		// is listed first.
		assertEquals("全部", pick("少儿", 0));
		waitFor(() -> "图书/考试(10)".equals(title.getText().toString()));
		list.findViewById(R.id.changeSort).performClick();
		pick("价格升序", -1);
		// After sorting by rising price, the test expects the ten goods of that sub-category with
		// this one first, and the button keeps the chosen sub-category's name.
		waitFor(() -> grid.getCount() == 10
				&& "森林故事·松鼠的冬天".equals(((GoodsBean) grid.getItemAtPosition(0)).getName()));
		assertEquals("少儿", ((TextView) list.findViewById(R.id.changeCategory)).getText().toString());
	}

	@Test
	public void aSubCategoryPickedWhileTheNextPageLoadsIsTheListShown() {
		launch();
		CategoryGoodsListActivity list = open(CategoryGoodsListActivity.class,
				new Intent().putExtra("id", "01").putExtra("name", "图书/考试"));
		TextView title = (TextView) list.findViewById(R.id.navTitle);
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		waitFor(() -> "图书/考试(17)".equals(title.getText().toString()));
		// Scrolling to the end starts loading the next page, and the sub-category is picked before
		// that load is awaited. The list must then show only the sub-category's 10 goods.
		scrollToEndNow(grid);
		list.findViewById(R.id.changeCategory).performClick();
		pick("少儿", -1);
		waitFor(() -> "图书/考试(10)".equals(title.getText().toString()));
		assertEquals(10, grid.getCount());
	}

	/** picks an entry of the open list dialog and returns the text at position {@code at} */
	private static String pick(String text, int at) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// A negative at returns null; otherwise the text at that position is taken before the
		// matching entry is clicked.
		String shown = at < 0 ? null : (String) list.getAdapter().getItem(at);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return shown;
			}
		}
		// fail throws AssertionError, so the return below is there only for the compiler.
		fail("no " + text + " in the list");
		return null;
	}
}
