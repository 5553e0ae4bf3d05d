package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import shop.ShopServer;

/**
 * Runs the app's screens against the stub shop server that each test class starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopScreens {

	protected static ShopServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new ShopServer();
		server.start();
		pointAt(server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static void pointAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The launcher's intent, from the manifest's MAIN/LAUNCHER entry. */
	protected static Intent launcherIntent() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dangdang.tv");
		assertNotNull("no launcher entry", intent);
		return intent;
	}

	/** Starts the app as the launcher does and returns Home once start-up has opened it. */
	protected HomeActivity launch() {
		LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
		HomeActivity home = follow(loading, HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.coverFlow) != null);
		return home;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next activity that {@code from} starts, checks its class and opens it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return open(cls, started[0]);
	}

	/** Runs the main looper while background requests complete, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				runMainLooperFor(50);
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the newest toast: the app's toasts are TextViews set as the toast's view. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	/**
	 * Advances the clock a frame at a time, running what is due. Gallery flings post themselves again
	 * at no delay, so running until idle without moving the clock would never end.
	 */
	private static void runMainLooperFor(int millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int frame = 0; frame < millis; frame += 10) {
			for (int task = 0; task < 100 && !looper.isIdle(); task++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(latestToast()));
	}
}
