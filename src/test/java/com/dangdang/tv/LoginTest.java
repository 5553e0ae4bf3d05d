/*
 * Tests login, auto-login and registration. Blank fields are refused with toasts. A wrong password
 * gets the server's error and no user is set. The right one finishes login and forwards to
 * AccountActivity, the class named in FORWARD_CLASS. With auto-login checked, the stored user lets
 * a fresh loading screen log in by itself. Registration checks its fields, opens two terms pages,
 * and locks resending the SMS code until 15 seconds pass. It then returns results from verify to
 * register to login, and login opens the account. returnResult hands a finished screen's result to
 * the screen that started it.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.Dangdang;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class LoginTest extends ShopScreens {

	@Test
	public void accountTabRefusesBlanksAndWrongPasswordThenLogsInAndOpensAccount() {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		// The account tab names the screen login should forward to once it succeeds.
		assertEquals(AccountActivity.class.getName(), login.getIntent().getStringExtra(LoginActivity.FORWARD_CLASS));

		login.findViewById(R.id.loginin).performClick();
		assertEquals("登录名称未填写", latestToast());
		type(login, R.id.username, "test");
		login.findViewById(R.id.loginin).performClick();
		assertEquals("登录密码未填写", latestToast());
		type(login, R.id.password, "111111");
		login.findViewById(R.id.loginin).performClick();
		waitForToast("用户名或密码错误，请重试");
		// After the wrong password the application still holds no user.
		assertNull(((Dangdang) login.getApplication()).getUserBean());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginin).performClick();
		AccountActivity account = follow(login, AccountActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("当前登录用户:小测", ((TextView) account.findViewById(R.id.userinfo)).getText().toString());
	}

	@Test
	public void withAutoLoginTheNextStartLogsInByItself() {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.username, "lisi");
		type(login, R.id.password, "654321");
		((CheckBox) login.findViewById(R.id.isAutoLogin)).setChecked(true);
		login.findViewById(R.id.loginin).performClick();
		follow(login, AccountActivity.class);
		// The stored user bean keeps the auto-login flag for the next start.
		assertTrue(ClientStoreUtil.getUserBean(login).isAutoLogin());

		// the next start: a new process has no user in memory
		Dangdang app = (Dangdang) login.getApplication();
		// Only the in-memory user is cleared, so the loading screen has to restore it from the
		// stored login.
		app.setUser(null);
		LoadingActivity loading = open(LoadingActivity.class, launcherIntent());
		follow(loading, HomeActivity.class);
		assertEquals("自动登录成功,即将跳转到首页", ((TextView) loading.findViewById(R.id.tipsText)).getText().toString());
		assertEquals("李四", app.getUserBean().getNickname());
		assertEquals("lisi", app.getUserBean().getUsername());
	}

	@Test
	public void registrationWithTheSmsCodeRegistersAndLogsIn() {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		RegisterActivity register = follow(login, RegisterActivity.class);

		register.findViewById(R.id.submit).performClick();
		assertEquals("手机号未填写", latestToast());
		type(register, R.id.username, "13900000002");
		register.findViewById(R.id.submit).performClick();
		assertEquals("登录密码未填写", latestToast());

		register.findViewById(R.id.helpCenterTrade).performClick();
		// Each terms link opens a web page screen whose title ends with the terms name and which
		// loads that page's URL.
		assertTerms(follow(register, WebViewOtherActivity.class), "交易条款", "http://api.store.example/help/trade.html");
		register.findViewById(R.id.helpCenterCommunity).performClick();
		assertTerms(follow(register, WebViewOtherActivity.class), "社区条款", "http://api.store.example/help/community.html");

		type(register, R.id.password, "abc123");
		register.findViewById(R.id.submit).performClick();
		RegisterVerifyActivity verify = follow(register, RegisterVerifyActivity.class);
		verify.findViewById(R.id.submit).performClick();
		assertEquals("请输入激活码", latestToast());

		// The code is read before resending, so the test can check that resending replaced it.
		String first = server.getVerifyCode("13900000002");
		verify.findViewById(R.id.retry).performClick();
		// Retry is disabled right after the click, until the shadow clock moves on.
		assertFalse(verify.findViewById(R.id.retry).isClickable());
		waitForToast("验证码已发送");
		assertNotEquals(first, server.getVerifyCode("13900000002"));
		// Advancing the shadow clock 15 seconds lets the retry button become clickable again,
		// which waitFor then observes.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
		waitFor(verify.findViewById(R.id.retry)::isClickable);

		type(verify, R.id.verify, server.getVerifyCode("13900000002"));
		verify.findViewById(R.id.submit).performClick();
		waitFor(verify::isFinishing);
		// Results are not passed on automatically here, so each one is handed back by hand:
		// verify's to register, then register's to login.
		returnResult(verify, register);
		assertTrue(register.isFinishing());
		returnResult(register, login);
		AccountActivity account = follow(login, AccountActivity.class);
		// The phone number is shown masked in the middle: 13900000002 becomes 139****0002.
		assertEquals("当前登录用户:139****0002", ((TextView) account.findViewById(R.id.userinfo)).getText().toString());
	}

	private static void assertTerms(WebViewOtherActivity page, String title, String url) {
		String shown = ((TextView) page.findViewById(R.id.text)).getText().toString();
		// The shown title must equal the TITLE extra and end with the given terms name.
		assertEquals(page.getIntent().getStringExtra(WebViewOtherActivity.TITLE), shown);
		assertTrue(shown.endsWith(title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** what the system does when {@code from} finishes: its result goes to the activity that started it */
	private static void returnResult(Activity from, Activity to) {
		// from.getIntent() serves as the request intent passed with the result code and data.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

}
