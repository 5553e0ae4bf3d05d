/*
 * Checks the rankings screen. By default it shows the first ranking's label and ten goods, and
 * picking position 2 from the five-entry type dialog relabels the button and reloads the grid with
 * that ranking's four goods.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.dangdang.tv.bean.GoodsBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RankingsTest extends ShopScreens {

	@Test
	public void theDefaultRankingThenAnotherTypeFromTheList() {
		HomeActivity home = launch();
		home.findViewById(R.id.rankings).performClick();
		RankingsActivity rankings = follow(home, RankingsActivity.class);
		GridView grid = (GridView) rankings.findViewById(R.id.gridView);
		Button type = (Button) rankings.findViewById(R.id.changeCategory);
		waitFor(() -> grid.getCount() == 10);
		assertEquals("图书周畅销榜", type.getText().toString());
		assertEquals("家常菜一百例", ((GoodsBean) grid.getItemAtPosition(0)).getName());

		type.performClick();
		// The dialog can be showing before its list view exists, so the wait also requires the
		// list.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(5, list.getCount());
		assertEquals("音像畅销榜", list.getAdapter().getItem(2));
		list.performItemClick(null, 2, 2);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("音像畅销榜", type.getText().toString());
		assertEquals("远山的回声（DVD）", ((GoodsBean) grid.getItemAtPosition(0)).getName());
	}
}
