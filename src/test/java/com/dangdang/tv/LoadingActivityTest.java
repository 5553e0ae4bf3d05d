package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.Dangdang;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.service.ImageFileCacheService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;

public class LoadingActivityTest extends ShopScreens {

	@Test
	public void launcherEntryOpensTheLoadingScreenOfTheApp() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent()).create().get();
		assertTrue(loading.getApplication() instanceof Dangdang);
		assertEquals("初始化中", ((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
	}

	@Test
	public void startUpSyncsTheClockStartsTheImageCacheAndOpensHome() {
		LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
		follow(loading, HomeActivity.class);
		assertTrue(loading.isFinishing());
		// the app's clock plus the stored offset is the server's clock
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("dangdang_setting", 0)
				.contains("DifferenceTime"));
		int offset = ClientStoreUtil.getDifferenceTime(RuntimeEnvironment.getApplication());
		assertEquals(DangDangSetting.DIFFERENCE_TIME, offset);
		assertTrue("offset " + offset, Math.abs(offset) < 60);
		assertEquals(15, DangDangSetting.UDID.length());
		assertEquals("1.0", DangDangSetting.CLIENT_VERSION);
		assertEquals(ImageFileCacheService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aStoredUserWithAutoLoginIsLoggedInAgain() {
		UserBean stored = new UserBean();
		stored.setUsername("test");
		stored.setPassword("123456");
		stored.setAutoLogin(true);
		ClientStoreUtil.setUserBean(RuntimeEnvironment.getApplication(), stored);
		LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
		follow(loading, HomeActivity.class);
		assertEquals("小测", loading.getDangdang().getUser_2().getNickname());
		assertEquals("自动登录成功,即将跳转到首页", ((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
	}

	@Test
	public void withNoServerTheAppShowsItsMessageAndEnds() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		pointAt(closedPort);
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
			try {
				waitFor(() -> false);
				fail("the app did not end");
			} catch (SecurityException exit) {
				assertEquals("exit 0", exit.getMessage());
			}
			assertEquals("连接服务器异常", latestToast());
			assertEquals("初始化失败,即将退出程序:连接服务器异常",
					((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
			assertTrue(loading.isFinishing());
		} finally {
			System.setSecurityManager(before);
			pointAt(server.getPort());
		}
	}
}
