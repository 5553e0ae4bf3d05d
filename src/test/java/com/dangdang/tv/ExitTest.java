/*
 * Robolectric tests for two ways the app ends: pressing Back on home and confirming the exit
 * dialog, and a broadcast sent to the exit receiver. Both paths are expected to finish the same
 * way, so they share endsTheApp. That helper takes the next started activity intent, checks that
 * it targets home, and delivers it through onNewIntent. Before pressing Back, the dialog test
 * empties the shadow's record of stopped services, so the two stops caused by the confirm click
 * are the first ones read afterwards.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dangdang.tv.receiver.AppExitReceiver;
import com.dangdang.tv.service.ImageFileCacheService;
import com.dangdang.tv.service.LogFileService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class ExitTest extends ShopScreens {

	@Test
	public void confirmingExitOnHomeStopsTheServicesAndEndsTheApp() {
		HomeActivity home = launch();
		Application app = RuntimeEnvironment.getApplication();
		// Any stops already recorded would otherwise come first from getNextStoppedService and
		// shift the order checked below.
		drainServices(app);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exit_confirm), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.negativeButton)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();

		// Index 0 is expected to be the mode-change broadcast sent by the confirm click; any
		// broadcast recorded earlier in the test would take that slot.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.APPBUTTON_CHENGED", broadcast.getAction());
		assertEquals("0", broadcast.getStringExtra("mode"));
		// The order is asserted as well: the log service is stopped first, then the image cache
		// service.
		assertEquals(LogFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(ImageFileCacheService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		endsTheApp(home);
	}

	@Test
	public void aBroadcastToTheExitReceiverEndsTheApp() {
		HomeActivity home = launch();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(app, AppExitReceiver.class));
		// The receiver's effect is not checked at once; the test waits until a started activity is
		// recorded. Peek leaves that intent in the queue for endsTheApp to take.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		endsTheApp(home);
	}

	/** Home gets the exit intent through onNewIntent, as its launch mode makes the system do, and ends the process */
	private static void endsTheApp(HomeActivity home) {
		Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), exit.getComponent().getClassName());
		// The default of -1 makes a missing extra fail, instead of reading as 0.
		assertEquals(0, exit.getIntExtra("type", -1));
		// CLEAR_TOP brings the existing home back rather than stacking a new one; this is why the
		// intent arrives through onNewIntent.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Delivering the intent is expected to end the process, which assertExits captures; home
		// must also be finishing afterwards.
		assertExits(() -> ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, exit));
		assertTrue(home.isFinishing());
	}

	private static void drainServices(Application app) {
		// The loop body is empty: each call removes one recorded stop, so looping until null
		// empties the record.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
	}
}
