/*
 * Tests start-up from the launcher intent. The loading screen runs under the Dangdang application
 * and shows its first tip. It then syncs the clock offset with the server, sets the device id and
 * client version, starts the image cache service, opens home and finishes. With no server, it
 * shows the error toast and failure text, then ends the process.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.Dangdang;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.service.ImageFileCacheService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoadingActivityTest extends ShopScreens {

	@Test
	public void launcherEntryOpensTheLoadingScreenOfTheApp() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).create().get();
		assertTrue(loading.getApplication() instanceof Dangdang);
		assertEquals("初始化中", ((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
		// the reply to the clock request is handled here, not in the next test
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
	}

	@Test
	public void startUpSyncsTheClockStartsTheImageCacheAndOpensHome() {
		LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
		follow(loading, HomeActivity.class);
		assertTrue(loading.isFinishing());
		// the app's clock plus the stored offset is the server's clock
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dangdang_setting", 0)
				.contains("DifferenceTime"));
		// The offset is stored in the dangdang_setting preferences and mirrored in
		// DangDangSetting.DIFFERENCE_TIME; both must agree.
		int offset = ClientStoreUtil.getDifferenceTime(RuntimeEnvironment.getApplication());
		assertEquals(DangDangSetting.DIFFERENCE_TIME, offset);
		// The check only requires the offset's magnitude to be under 60.
		assertTrue("offset " + offset, Math.abs(offset) < 60);
		// The device id set during start-up is exactly 15 characters long.
		assertEquals(15, DangDangSetting.UDID.length());
		assertEquals("1.0", DangDangSetting.CLIENT_VERSION);
		assertEquals(ImageFileCacheService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withNoServerTheAppShowsItsMessageAndEnds() throws Exception {
		pointAt(closedPort());
		try {
			LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
			// waitFor(() -> false) never ends by itself; the failed start ending the process
			// inside it is what assertExits expects.
			assertExits(() -> waitFor(() -> false));
			assertEquals("连接服务器异常", latestToast());
			assertEquals("初始化失败,即将退出程序:连接服务器异常",
					((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
			assertTrue(loading.isFinishing());
		} finally {
			pointAt(server.getPort());
		}
	}
}
