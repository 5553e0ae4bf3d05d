/*
 * Shows the title, body, date, reply count and score of the single CommentBean passed under
 * EXTERNAL_GOODS_COMMENT, as GoodsCommentActivity does on item click.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.widget.TextView;

import com.dangdang.tv.bean.CommentBean;
import com.dangdang.tv.util.DialogUtil;

public class GoodsCommentDetailActivity extends NavigationActivity {
	
	public static final String EXTERNAL_GOODS_COMMENT = "goods_comment";
	
	private CommentBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.goodscommentdetail);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey(EXTERNAL_GOODS_COMMENT)) {
			bean = (CommentBean)bundle.getSerializable(EXTERNAL_GOODS_COMMENT);
		}
		
		// The layout is already set, so without a comment the screen stays open after the toast
		// and its text fields are not filled in.
		if(bean == null) {
			DialogUtil.showToastMsg(this, "缺少评论信息");
			return;
		}else {
			((TextView)findViewById(R.id.title)).setText(bean.getTitle());
			((TextView)findViewById(R.id.body)).setText(bean.getBody());
			((TextView)findViewById(R.id.datetime)).setText("发表于 " + bean.getCreation_date());
			((TextView)findViewById(R.id.reply)).setText(bean.getTotal_feedback_num() + " 回复");
			((TextView)findViewById(R.id.grade)).setText("评分 " + bean.getScore());
		}
	}
}
