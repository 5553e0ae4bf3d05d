/*
 * Tests the home screen's cover flow of six goods. At start the item at index 3 is selected and
 * its image replaces the loading drawable. D-pad right then moves to index 4, and Enter opens that
 * goods' detail. The second test runs the lifecycle through stop and restart: stopping must
 * recycle the shown bitmap, and resuming must bring a live one back. The third points the app at a
 * closed port and expects the error toast with the nav bar still shown, then points back at the
 * test server.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends ShopScreens {

	@Test
	public void homeShowsTheItemsCentredAndEnterOpensTheFocusedGoods() {
		HomeActivity home = launch();
		CoverFlow coverFlow = (CoverFlow) home.findViewById(R.id.coverFlow);
		waitFor(() -> coverFlow.getCount() == 6);
		assertEquals(3, coverFlow.getSelectedItemPosition());
		ImageView centre = (ImageView) coverFlow.getSelectedView();
		BitmapDrawable loading = (BitmapDrawable) home.getResources().getDrawable(R.drawable.image_big_loading);
		// The wait ends when the centre bitmap is 120 wide; the next line checks it is not the
		// loading drawable's bitmap.
		waitFor(() -> ((BitmapDrawable) centre.getDrawable()).getBitmap().getWidth() == 120);
		assertNotSame(loading.getBitmap(), ((BitmapDrawable) centre.getDrawable()).getBitmap());
		for (int id : new int[] { R.id.promotion, R.id.rankings, R.id.searchName }) {
			assertTrue(home.findViewById(id).isFocusable());
		}

		coverFlow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor(() -> coverFlow.getSelectedItemPosition() == 4);
		coverFlow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both down and up are sent, making a full Enter press on the selected item.
		coverFlow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Index 4 of the cover flow is goods 1000201.
		assertEquals("1000201", detail.getStringExtra("id"));
	}

	@Test
	public void comingBackHomeShowsImagesAgainAfterStoppingRecycledThem() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		CoverFlow coverFlow = (CoverFlow) controller.get().findViewById(R.id.coverFlow);
		// getCount is checked first so that getSelectedView is not used on an empty flow.
		waitFor(() -> coverFlow.getCount() > 0 && centreBitmap(coverFlow).getWidth() == 120);
		Bitmap shown = centreBitmap(coverFlow);
		// The same Bitmap object is kept to check that stopping recycled it.
		controller.pause().stop();
		assertTrue(shown.isRecycled());
		controller.restart().start().resume();
		// Both checks are needed: the bitmap must be new (not recycled) and must be the loaded
		// 120-wide image.
		waitFor(() -> !centreBitmap(coverFlow).isRecycled() && centreBitmap(coverFlow).getWidth() == 120);
	}

	private static Bitmap centreBitmap(CoverFlow coverFlow) {
		return ((BitmapDrawable) ((ImageView) coverFlow.getSelectedView()).getDrawable()).getBitmap();
	}

	@Test
	public void withNoServerHomeShowsTheErrorToastAndTheNavBar() throws Exception {
		pointAt(closedPort());
		try {
			HomeActivity home = open(HomeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
			waitForToast("连接服务器异常");
			assertEquals(View.VISIBLE, home.findViewById(R.id.home).getVisibility());
			assertEquals(View.VISIBLE, home.findViewById(R.id.account).getVisibility());
		} finally {
			// This runs in finally, so a failed check does not leave later tests pointing at the
			// closed port.
			pointAt(server.getPort());
		}
	}
}
