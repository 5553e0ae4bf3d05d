/*
 * Tests the freight screen for a shop's goods. Province, city and town must be chosen in order,
 * and submit shows where the goods go with the shop's express fee. Each picker and submit refuse
 * with a toast that names the earlier choice still missing. Sichuan's 成都市 is enough without a
 * town, while 拉萨市 needs one. The second test blanks the client version and gives the goods only a
 * name, yet the province list must still open and the pick must show.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.config.DangDangSetting;

import org.junit.Test;

public class FreightTest extends ShopScreens {

	@Test
	public void placesPickedInTurnGiveTheShopsFreightThere() {
		launch();
		GoodsBean goods = new GoodsBean();
		goods.setId("1000403");
		goods.setName("轻风 蓝牙音箱");
		goods.setShop_id("8001");
		goods.setShop_name("声悦数码专营店");
		FreightActivity freight = open(FreightActivity.class, new Intent().putExtra("goods", goods));
		TextView info = (TextView) freight.findViewById(R.id.freightInfo);
		// With nothing chosen, submit, city and town each refuse, and each toast names the step
		// before it.
		freight.findViewById(R.id.submit).performClick();
		assertEquals("请先选择您的收货地址", latestToast());
		freight.findViewById(R.id.city).performClick();
		assertEquals("请先选择省份", latestToast());
		freight.findViewById(R.id.town).performClick();
		assertEquals("请先选择城市", latestToast());

		freight.findViewById(R.id.province).performClick();
		// The list entry reads "*四川", while the province field then shows "四川", as the second test
		// checks.
		pick("*四川");
		freight.findViewById(R.id.city).performClick();
		pick("成都市");
		freight.findViewById(R.id.submit).performClick();
		// Sichuan and 成都市 without a town are accepted. The result line is "送至：" plus the place,
		// then the shop and its 12.00 fee.
		waitFor(() -> info.getText().toString().contains("送至：四川 成都市\n声悦数码专营店 快递运费：12.00元"));
		assertTrue(info.getText().toString().startsWith("运费信息："));

		freight.findViewById(R.id.province).performClick();
		pick("西藏");
		freight.findViewById(R.id.city).performClick();
		pick("拉萨市");
		// For Tibet a city alone is refused, with the same address toast as before.
		freight.findViewById(R.id.submit).performClick();
		waitForToast("请先选择您的收货地址");
		freight.findViewById(R.id.town).performClick();
		pick("城关区");
		freight.findViewById(R.id.submit).performClick();
		// With the town chosen, the fee for this place is 30.00.
		waitFor(() -> info.getText().toString().contains("送至：西藏 拉萨市 城关区\n声悦数码专营店 快递运费：30.00元"));
		freight.findViewById(R.id.town).performClick();
		pick("堆龙德庆区");
		freight.findViewById(R.id.submit).performClick();
		// Changing only the town runs the query again; only the new place line is checked.
		waitFor(() -> info.getText().toString().contains("送至：西藏 拉萨市 堆龙德庆区\n"));
	}

	@Test
	public void aFreightScreenRestoredWithoutTheStartStillListsTheProvinces() {
		// Start-up sets the version to "1.0" (see the loading test); blanking it makes the screen
		// run as if the loading screen never ran.
		DangDangSetting.CLIENT_VERSION = "";
		GoodsBean goods = new GoodsBean();
		goods.setName("轻风 蓝牙音箱");
		FreightActivity freight = open(FreightActivity.class, new Intent().putExtra("goods", goods));
		freight.findViewById(R.id.province).performClick();
		pick("*四川");
		assertEquals("四川", text(freight, R.id.province));
	}

}
