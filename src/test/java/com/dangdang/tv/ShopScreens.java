package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.dangdang.tv.operate.AddCartOperate;
import com.dangdang.tv.operate.AddressOperate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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

	/** A loopback port that nothing listens on. */
	protected static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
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

	protected static String text(Object parent, int id) {
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Scrolls the grid to its last item and lays it out at once, so its next page is asked for before the looper runs. */
	protected static void scrollToEndNow(GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
		grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
		assertEquals(View.VISIBLE, grid.getRootView().findViewById(R.id.waitinglayout).getVisibility());
	}

	/** Picks an entry of the app's list dialog by its position. */
	protected static void pick(int which) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, which, which);
	}

	/** Waits for the app's list dialog to offer the text, then picks it. */
	protected static void pick(String text) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			ListView list = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.listView);
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (text.equals(list.getAdapter().getItem(i))) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		});
	}

	protected static void login(LoginActivity login, String user, String password) {
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginin).performClick();
		waitFor(() -> login.isFinishing());
	}

	/** Puts goods into this device's cart through the app's own operate. */
	protected static void addCart(String... ids) {
		for (String id : ids) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("product_id", id);
			AddCartOperate operate = new AddCartOperate();
			operate.request(params);
			assertTrue(operate.checkResponse());
		}
	}

	/** Adds an address for the logged-in user through the app's own operate. */
	protected static void addAddress(String province, String city, String town, String street, String postcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "add_address");
		params.put("province_id", province);
		params.put("city_id", city);
		params.put("region_id", town);
		params.put("address_detail", street);
		params.put("receiver_name", "小测");
		params.put("postcode", postcode);
		params.put("mobile", "13800000000");
		params.put("tel", "");
		AddressOperate operate = new AddressOperate();
		operate.request(params);
		assertTrue(operate.checkResponse());
	}

	/** Runs app code with System.exit turned into an exception, so the test JVM lives, and checks it asks for exit(0). */
	protected static void assertExits(Runnable appCode) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			appCode.run();
			fail("the app did not end");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
