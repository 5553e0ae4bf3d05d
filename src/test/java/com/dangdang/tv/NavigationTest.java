/*
 * Drives the home screen through its bottom bar, its MENU-key popup and the exit dialog, and
 * checks which activity each choice starts. It then checks that the feedback and about screens
 * reached from the menu behave. The menu helpers below share one routine: a MENU down and up opens
 * a popup, and the test clock must move on about a second before the popup takes a click, and
 * again before it closes and acts. So every choice goes through pass, which steps the app's looper
 * through the inherited waitFor.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.tv.config.ClientStoreUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

public class NavigationTest extends ShopScreens {

	@Test
	public void navBarAndMenuReachEachScreenAndTheBadgeShowsTheStoredCount() {
		// The count is stored before launch so that Home can read it during start-up; the badge is
		// checked right after.
		ClientStoreUtil.updateShopCartNum(RuntimeEnvironment.getApplication(), 3);
		HomeActivity home = launch();
		TextView badge = (TextView) home.findViewById(R.id.shopCartNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		// Entry i of either array must start screens[i]. The bar's shopping button and the menu's
		// shopcart item both map to ShopCartActivity, and only the menu reaches the last two
		// screens.
		int[] bar = { R.id.home, R.id.search, R.id.category, R.id.shopping, R.id.account };
		int[] menu = { R.id.home, R.id.search, R.id.category, R.id.shopcart, R.id.account, R.id.suggestion, R.id.about };
		Class<?>[] screens = { HomeActivity.class, SearchActivity.class, CategoryActivity.class, ShopCartActivity.class,
				LoginActivity.class, SuggestionActivity.class, AboutActivity.class };
		for (int i = 0; i < bar.length; i++) {
			home.findViewById(bar[i]).performClick();
			// getNextStartedActivity consumes the queued intent, so each round sees only the start
			// caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		for (int i = 0; i < menu.length; i++) {
			chooseFromMenu(home, menu[i]);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Every menu start must carry FLAG_ACTIVITY_CLEAR_TOP except index 4, the account item
			// that opens LoginActivity, which is left out of the flag check.
			assertTrue(i == 4 || (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}

		// Exit is kept out of the arrays because it opens a confirmation dialog instead of
		// starting an activity; its negative button must only dismiss it.
		chooseFromMenu(home, R.id.exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_confirm), ((TextView) exit.findViewById(R.id.text)).getText().toString());
		exit.findViewById(R.id.negativeButton).performClick();
		assertFalse(exit.isShowing());

		// BACK on an item closes the menu and goes nowhere
		PopupWindow popup = showMenu(home);
		popup.getContentView().findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The BACK is sent as ACTION_UP only, straight to the item view; a second of stepping lets
		// the slide-out finish before the popup is checked.
		pass(1000);
		assertFalse(popup.isShowing());
		// Null means no start was queued since the loops above consumed theirs.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void feedbackFromTheMenuReachesTheServer() {
		HomeActivity home = launch();
		chooseFromMenu(home, R.id.suggestion);
		SuggestionActivity suggestion = follow(home, SuggestionActivity.class);
		suggestion.findViewById(R.id.type).performClick();
		// Position 2 of the type list must label the type button and, further down, reach the
		// server as feedback_type 2, so the position is sent as the type code.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) types.findViewById(R.id.listView)).performItemClick(null, 2, 2);
		assertEquals("故障报错", text(suggestion, R.id.type));

		// Whitespace alone is refused with a toast, and the assertion after it expects the field
		// to be emptied as well.
		type(suggestion, R.id.content, "   ");
		suggestion.findViewById(R.id.submit).performClick();
		assertEquals("反馈内容未填写", latestToast());
		assertEquals("", text(suggestion, R.id.content));

		type(suggestion, R.id.content, "翻页有时没反应");
		type(suggestion, R.id.mobile, "13800000000");
		suggestion.findViewById(R.id.submit).performClick();
		// The submit goes to the stub server; waitFor steps the looper until the success toast
		// shows, after which the screen must be finishing.
		waitForToast("反馈已经提交成功");
		assertTrue(suggestion.isFinishing());
		// The last recorded feedback is the one just sent. Its content must start with smarttv_
		// and end with an underscore and the typed text, so the app puts a prefix before what the
		// user wrote.
		List<Map<String, String>> got = server.getFeedbacks();
		Map<String, String> feedback = got.get(got.size() - 1);
		assertEquals("2", feedback.get("feedback_type"));
		assertEquals("13800000000", feedback.get("mobile"));
		assertTrue(feedback.get("content").startsWith("smarttv_"));
		assertTrue(feedback.get("content").endsWith("_翻页有时没反应"));
	}

	@Test
	public void aboutFromTheMenuShowsTheAboutScreen() {
		HomeActivity home = launch();
		chooseFromMenu(home, R.id.about);
		AboutActivity about = follow(home, AboutActivity.class);
		// The expected text is the about string resource, then a newline and the version label
		// with 1.0.
		assertEquals(about.getString(R.string.about) + "\n版本：1.0", text(about, R.id.text));
	}

	/**
	 * Sends a full MENU press and finds the popup as the application shadow's latest one. It then
	 * waits for the popup to slide in, so callers get a popup ready for a click.
	 */
	private static PopupWindow showMenu(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// the menu slides in before it takes a click, and slides out before it acts
		pass(1000);
		return popup;
	}

	/**
	 * Opens the menu, clicks one item and steps a second so the popup slides out and its action
	 * runs. The popup must be closed afterwards; callers then read the started activity or dialog.
	 */
	private static void chooseFromMenu(Activity activity, int item) {
		PopupWindow popup = showMenu(activity);
		popup.getContentView().findViewById(item).performClick();
		pass(1000);
		assertFalse(popup.isShowing());
	}

	/** lets the app run for that long, a frame at a time */
	private static void pass(long millis) {
		// Measured on SystemClock, which runMainLooperFor advances 10 ms a frame. Each waitFor
		// round moves it 50 ms, so 1000 ms takes about twenty rounds.
		long until = SystemClock.uptimeMillis() + millis;
		waitFor(() -> SystemClock.uptimeMillis() >= until);
	}

}
