/*
 * Tests reviews of a book. From its detail, the review list opens under the goods name and loads a
 * second page at the end, reaching 20 rows. A tapped row opens the full review with title, body,
 * date, grade and reply count. The second test opens the full-review screen with no extras and
 * expects a toast.
 */
package com.dangdang.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class GoodsCommentTest extends ShopScreens {

	@Test
	public void reviewsPageFromTheDetailAndOneOpensInFull() {
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("id", "1000101"));
		waitFor(() -> detail.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.showComments).performClick();
		GoodsCommentActivity comments = follow(detail, GoodsCommentActivity.class);
		assertEquals("山海之间", text(comments, R.id.goodsName));
		ListView list = (ListView) comments.findViewById(R.id.listView);
		// The first page gives at least 16 rows; selecting the last row loads the rest, up to the
		// 20 the detail shows as 查看评论(20).
		waitFor(() -> list.getCount() >= 16);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getCount() == 20);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("发表于 2024-02-14", ((TextView) row.findViewById(R.id.datetime)).getText().toString());
		// The row's reply text starts with a space and puts the word before the count.
		assertEquals(" 回复 1", ((TextView) row.findViewById(R.id.reply)).getText().toString());

		list.performItemClick(null, 0, 0);
		GoodsCommentDetailActivity review = follow(comments, GoodsCommentDetailActivity.class);
		assertEquals("全家都在看", text(review, R.id.title));
		assertEquals("全家轮流在看，每个人都喜欢。", text(review, R.id.body));
		assertEquals("发表于 2024-02-14", text(review, R.id.datetime));
		assertEquals("评分 5", text(review, R.id.grade));
		// On the full review the count comes before the word, unlike the list row.
		assertEquals("1 回复", text(review, R.id.reply));
	}

	@Test
	public void aReviewScreenOpenedWithoutAReviewSaysSo() {
		open(GoodsCommentDetailActivity.class, new Intent());
		assertEquals("缺少评论信息", latestToast());
	}

}
