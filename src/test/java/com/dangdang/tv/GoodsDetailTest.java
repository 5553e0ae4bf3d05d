/*
 * Tests how the goods detail screen renders several goods ids. Checked are the struck-through
 * prices, promotion text, stars, gallery and section headings, and the buy button's label and
 * clickability, which follow stock, area limits and shop goods. detail() opens the screen by id
 * and waits until the scroll view is visible, meaning the goods have loaded. sections() joins the
 * section headings with "|". The last case builds the screen with no id and expects a toast and
 * finishing.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsDetailTest extends ShopScreens {

	@Test
	public void aBookShowsPricesPromotionStarsGalleryAndItsSections() {
		GoodsDetailActivity detail = detail("1000101");
		assertEquals("山海之间", text(detail, R.id.goodsName));
		CharSequence original = ((TextView) detail.findViewById(R.id.originalSprice)).getText();
		assertEquals("￥36.00", original.toString());
		// Exactly one strikethrough span covers the original price.
		assertEquals(1, ((Spanned) original).getSpans(0, original.length(), StrikethroughSpan.class).length);
		assertEquals("￥28.80", text(detail, R.id.dangdangSprice));
		// The promotion text is the difference: 36.00 − 28.80 = 7.20.
		assertEquals("直降7.20元", text(detail, R.id.promotionInfo));
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating(), 0.01f);
		assertEquals("查看评论(20)>>", text(detail, R.id.showComments));
		assertEquals(3, ((Gallery) detail.findViewById(R.id.gallery)).getCount());
		assertEquals("购买", text(detail, R.id.buy));
		assertEquals("商品信息|简介|编辑推荐|作者简介", sections(detail));
		View info = ((ViewGroup) detail.findViewById(R.id.content)).getChildAt(0);
		assertTrue(((TextView) info.findViewById(R.id.text)).getText().toString().contains("ISBN：9787500000011"));
		assertEquals(View.GONE, detail.findViewById(R.id.moreDes).getVisibility());
	}

	@Test
	public void generalGoodsShowTheirSectionsAndMoreDescriptionOpensTheFullText() {
		GoodsDetailActivity detail = detail("1000401");
		// For a flash sale the promotion shows the sale price and the stock left.
		assertEquals("抢购价：1999.00,还剩12件", text(detail, R.id.promotionInfo));
		CharSequence price = ((TextView) detail.findViewById(R.id.dangdangSprice)).getText();
		// For a flash sale the regular price is the one struck through.
		assertEquals(1, ((Spanned) price).getSpans(0, price.length(), StrikethroughSpan.class).length);
		assertEquals("其他信息|商品简述", sections(detail));
		detail.findViewById(R.id.moreDesText).performClick();
		WebViewShowActivity web = follow(detail, WebViewShowActivity.class);
		assertEquals("星耀 S9 智能手机", text(web, R.id.text));
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The description reaches the web view through loadDataWithBaseURL, possibly after a
		// delay, so the test waits for it.
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("八核处理器，128G存储"));
	}

	@Test
	public void theBuyButtonFollowsStockDirectBuyAndShop() {
		GoodsDetailActivity detail = detail("1000107");
		// Out of stock: the button shows 暂时缺货 and cannot be clicked. With no reviews, the review
		// link is disabled too.
		assertEquals("暂时缺货", text(detail, R.id.buy));
		assertFalse(detail.findViewById(R.id.buy).isClickable());
		assertEquals("暂无评论", text(detail, R.id.showComments));
		assertFalse(detail.findViewById(R.id.showComments).isClickable());

		detail = detail("1000402");
		// Goods limited to areas stay buyable and list the allowed areas.
		assertEquals("区域购买", text(detail, R.id.buy));
		assertTrue(detail.findViewById(R.id.buy).isClickable());
		assertEquals("可购买区域：北京、上海、广东", text(detail, R.id.area));

		detail = detail("1000302");
		assertEquals("不可购买", text(detail, R.id.buy));
		assertFalse(detail.findViewById(R.id.buy).isClickable());

		// Shop goods that cannot be bought show the shop name, a disabled button and the canNotBuy
		// notice.
		detail = detail("1000403");
		assertEquals("声悦数码专营店", text(detail, R.id.shopName));
		assertEquals("暂不能购买", text(detail, R.id.buy));
		assertFalse(detail.findViewById(R.id.buy).isClickable());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.canNotBuy).getVisibility());

		// Only create is run here: the missing id is caught there with a toast, and the activity
		// is finishing afterwards.
		GoodsDetailActivity none = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent()).create().get();
		assertEquals("缺少商品编号", latestToast());
		assertTrue(none.isFinishing());
	}

	private static GoodsDetailActivity detail(String id) {
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String sections(GoodsDetailActivity detail) {
		ViewGroup content = (ViewGroup) detail.findViewById(R.id.content);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < content.getChildCount(); i++) {
			// A separator goes before every heading but the first, giving e.g. "其他信息|商品简述".
			b.append(i > 0 ? "|" : "").append(((TextView) content.getChildAt(i).findViewById(R.id.name)).getText());
		}
		return b.toString();
	}
}
