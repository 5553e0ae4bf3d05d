/*
 * Drives the account screens end to end against a restarted server. It covers login and logout,
 * paging of the guess-you-like goods, and the address book, including its five-address cap and the
 * editor's field checks. Each test logs in through the home screen with a user from the data file,
 * then clicks grid positions and dialog entries and waits for lists, toasts and started
 * activities. The helpers chain these steps: login leads to the account screen, openBook leads on
 * to the address book, add fills and submits the editor, and finish hands the editor's result back
 * to the book.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.Dangdang;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

public class AccountTest extends ShopScreens {

	/** each test starts from the data file's users */
	@Before
	public void freshServer() throws IOException {
		// Restarting before every test matters because the tests change server data: one adds,
		// edits and deletes addresses, while another expects lisi to start with exactly two.
		stopServer();
		startServer();
	}

	@Test
	public void accountShowsTheUserAndItsItemsAndLogoutGoesHome() {
		AccountActivity account = login("lisi", "654321");
		assertEquals("当前登录用户:李四", ((TextView) account.findViewById(R.id.userinfo)).getText().toString());
		GridView grid = (GridView) account.findViewById(R.id.gridView);
		// Grid positions follow this order, so the clicks in this file use 4 for logout, 3 for
		// guess-you-like and 2 for the address book.
		String[] items = { "我的订单", "我的收藏", "收货地址薄", "猜你可能喜欢", "注销登录" };
		assertEquals(items.length, grid.getAdapter().getCount());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], grid.getAdapter().getItem(i));
		}

		// Logout first opens a confirmation dialog; its positive button is what leads back home.
		grid.performItemClick(null, 4, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销此次登录？", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertEquals("注销登录", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		assertEquals("再等一会", ((TextView) dialog.findViewById(R.id.negativeButton)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		follow(account, HomeActivity.class);
		// Logout clears the user held by the application object, but a stored copy keeps the
		// username with an emptied password and auto-login off.
		assertNull(((Dangdang) account.getApplication()).getUserBean());
		UserBean stored = ClientStoreUtil.getUserBean(account);
		assertEquals("lisi", stored.getUsername());
		assertEquals("", stored.getPassword());
		assertFalse(stored.isAutoLogin());
	}

	@Test
	public void guessYouLikePagesThroughTheGoodsAndOpensOne() {
		AccountActivity account = login("test", "123456");
		((GridView) account.findViewById(R.id.gridView)).performItemClick(null, 3, 0);
		GuessLikeGoodsActivity guess = follow(account, GuessLikeGoodsActivity.class);
		GridView grid = (GridView) guess.findViewById(R.id.gridView);
		// The test treats 16 as the first page. Selecting the last item then brings more, and a
		// count above 16 shows that a second page arrived.
		waitFor(() -> grid.getAdapter().getCount() >= 16);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		waitFor(() -> grid.getAdapter().getCount() > 16);

		// Position 17 lies past the first 16, so this opens an item from the second page and
		// checks that its id reaches the detail screen as the "id" extra.
		GoodsBean goods = (GoodsBean) grid.getAdapter().getItem(17);
		grid.performItemClick(null, 17, 0);
		GoodsDetailActivity detail = follow(guess, GoodsDetailActivity.class);
		assertEquals(goods.getId(), detail.getIntent().getStringExtra("id"));
	}

	@Test
	public void addressBookListsAddsEditsSetsDefaultAndDeletes() {
		MyAddressActivity book = openBook("lisi", "654321");
		ListView list = (ListView) book.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The row lists name, province, city, town, street, postcode and mobile, joined by commas
		// in the same order AddressBean.toString uses.
		assertEquals("李四,北京,北京市,朝阳区,望京街道十号院3号楼,100000,13900000001", row(list, 0));

		add(book, "王五", "上海", "上海市", "浦东新区", "世纪大道100号", "200120", "13700000003");
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("王五,上海,上海市,浦东新区,世纪大道100号,200120,13700000003", row(list, 2));

		// Row 2 is the address just added. This test picks the edit, set-as-current and delete
		// entries from the row dialogs it opens.
		list.performItemClick(null, 2, 0);
		pick("编辑地址");
		MyAddressEditActivity edit = follow(book, MyAddressEditActivity.class);
		assertEquals("编辑收货地址", text(edit, R.id.text));
		assertEquals("浦东新区", text(edit, R.id.town));
		type(edit, R.id.receAddress, "世纪大道200号");
		edit.findViewById(R.id.submit).performClick();
		finish(edit, book);
		waitFor(() -> list.getAdapter().getCount() == 3 && row(list, 2).contains("世纪大道200号"));

		list.performItemClick(null, 2, 0);
		pick("设为当前收货地址");
		waitForToast("设置收货地址成功");
		list.performItemClick(null, 1, 0);
		pick("删除地址");
		waitForToast("删除地址成功");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// After row 1 is deleted, the address set as current is expected first and lisi's original
		// first address second.
		assertTrue(row(list, 0).startsWith("王五,上海"));
		assertTrue(row(list, 1).startsWith("李四,北京"));
	}

	@Test
	public void aBookTakesFiveAddressesAndNoMore() {
		MyAddressActivity book = openBook("lisi", "654321");
		ListView list = (ListView) book.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// lisi starts with two addresses, so i runs from 3 to 5 and each pass waits for the count
		// to reach i.
		for (int i = 3; i <= 5; i++) {
			add(book, "李四", "广东", "深圳市", "南山区", "科技园" + i + "号", "518000", "13900000001");
			// The loop variable is copied because a lambda may only capture an effectively final
			// local.
			int n = i;
			waitFor(() -> list.getAdapter().getCount() == n);
		}
		book.findViewById(R.id.add).performClick();
		assertEquals("您最多只能保存5个地址", latestToast());
		// At five addresses the add button only shows the toast; no editor activity is started.
		assertNull(shadowOf(book).getNextStartedActivity());
	}

	@Test
	public void theEditorChecksEachFieldInTurn() {
		MyAddressActivity book = openBook("test", "123456");
		waitForToast("尚未添加任何收货地址");
		ListView list = (ListView) book.findViewById(R.id.listView);
		book.findViewById(R.id.add).performClick();
		MyAddressEditActivity edit = follow(book, MyAddressEditActivity.class);
		assertEquals("添加收货地址", text(edit, R.id.text));
		View submit = edit.findViewById(R.id.submit);
		submit.performClick();
		// Each submit reports only the first missing field. The order is name, province, city,
		// town, street, postcode and mobile, and then the mobile's format.
		assertEquals("缺少收件人信息", latestToast());
		type(edit, R.id.receName, "小测");
		submit.performClick();
		assertEquals("缺少省份信息", latestToast());
		// The city and town pickers refuse to open until the level above is chosen.
		edit.findViewById(R.id.city).performClick();
		assertEquals("请先选择省份", latestToast());
		edit.findViewById(R.id.province).performClick();
		pick("北京");
		submit.performClick();
		assertEquals("缺少城市信息", latestToast());
		edit.findViewById(R.id.town).performClick();
		assertEquals("请先选择城市", latestToast());
		edit.findViewById(R.id.city).performClick();
		pick("*北京市");
		submit.performClick();
		assertEquals("缺少地区信息", latestToast());
		edit.findViewById(R.id.town).performClick();
		pick("延庆区");
		submit.performClick();
		assertEquals("缺少街道信息", latestToast());
		type(edit, R.id.receAddress, "百泉街1号");
		submit.performClick();
		assertEquals("缺少邮编信息", latestToast());
		type(edit, R.id.postcode, "102100");
		submit.performClick();
		assertEquals("缺少手机号信息", latestToast());
		type(edit, R.id.mobile, "一三八");
		submit.performClick();
		assertEquals("手机号不正确", latestToast());

		// a city without towns hides the town picker, and no town is asked for
		edit.findViewById(R.id.province).performClick();
		pick("广东");
		// Choosing a new province resets the city label to its prompt.
		assertEquals("请选择城市", text(edit, R.id.city));
		edit.findViewById(R.id.city).performClick();
		pick("东莞市");
		edit.findViewById(R.id.town).performClick();
		waitForToast("没有可供选择的地区");
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.town).getVisibility());
		type(edit, R.id.receAddress, "东城大道1号");
		type(edit, R.id.postcode, "523000");
		type(edit, R.id.mobile, "13800000000");
		submit.performClick();
		finish(edit, book);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The expected row keeps an empty slot between the city and the street, where the town
		// would be.
		assertEquals("小测,广东,东莞市,,东城大道1号,523000,13800000000", row(list, 0));
	}

	private AccountActivity login(String username, String password) {
		HomeActivity home = launch();
		home.findViewById(R.id.account).performClick();
		LoginActivity login = follow(home, LoginActivity.class);
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginin).performClick();
		return follow(login, AccountActivity.class);
	}

	private MyAddressActivity openBook(String username, String password) {
		AccountActivity account = login(username, password);
		((GridView) account.findViewById(R.id.gridView)).performItemClick(null, 2, 0);
		return follow(account, MyAddressActivity.class);
	}

	private static void add(MyAddressActivity book, String name, String province, String city, String town,
			String street, String postcode, String mobile) {
		book.findViewById(R.id.add).performClick();
		MyAddressEditActivity edit = follow(book, MyAddressEditActivity.class);
		type(edit, R.id.receName, name);
		edit.findViewById(R.id.province).performClick();
		pick(province);
		edit.findViewById(R.id.city).performClick();
		pick("*" + city);
		edit.findViewById(R.id.town).performClick();
		pick("*" + town);
		type(edit, R.id.receAddress, street);
		type(edit, R.id.postcode, postcode);
		type(edit, R.id.mobile, mobile);
		edit.findViewById(R.id.submit).performClick();
		finish(edit, book);
	}

	/** waits for {@code edit} to finish and hands its result to the book, as the system does */
	private static void finish(Activity edit, Activity book) {
		waitFor(edit::isFinishing);
		// The result code and data come from the finished editor's shadow and are delivered to the
		// book against the editor's own intent.
		shadowOf(book).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	private static String row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so the text reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
	}

}
