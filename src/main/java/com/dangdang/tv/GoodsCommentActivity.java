/*
 * Shows a paged list of reviews for one goods item, loads the next page when the list is scrolled
 * to its end, and opens a detail screen on item click. requestGetReviewInfo runs the blocking
 * request on a worker thread and then sends a message. handleMessage appends the results and
 * stores the next page number. The isRequestGetReviewInfoRunning flag is set before the thread
 * starts and cleared in handleMessage, which keeps repeated scroll events from starting
 * overlapping requests.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.tv.adapter.CommentAdapter;
import com.dangdang.tv.bean.CommentBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.GetReviewInfoOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsCommentActivity extends NavigationActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static final String EXTERNAL_GOODS_ID_KEY = "id";
	public static final String EXTERNAL_GOODS_NAME_KEY = "name";
	
	private String goodsId;
	private String goodsName;
	private List<CommentBean> commentBeanList;
	private ListView listView;
	private CommentAdapter adapter;
	private View waitinglayout;
	
	/**
	 * Page number for the next request, replaced from each successful response; scrolling loads
	 * more only while it is at least 1.
	 */
	private int nextPage = 1;
	private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;
	
	private boolean isRequestGetReviewInfoRunning = false;
	private GetReviewInfoOperate getReviewInfoOperate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			goodsId = bundle.getString(EXTERNAL_GOODS_ID_KEY);
			goodsName = bundle.getString(EXTERNAL_GOODS_NAME_KEY);
		}
		if(StringUtil.isBlank(goodsId)) {
			DialogUtil.showToastMsg(this, "缺少商品编号");
			finish();
			return;
		}
		if(StringUtil.isBlank(goodsName)) {
			DialogUtil.showToastMsg(this, "缺少商品名称");
			finish();
			return;
		}
		
		setContentView(R.layout.goodscomment);
		waitinglayout = findViewById(R.id.waitinglayout);
		listView = (ListView)findViewById(R.id.listView);
		((TextView)findViewById(R.id.goodsName)).setText(goodsName);
		
		// The adapter wraps this same list, so appending to it and then calling
		// notifyDataSetChanged updates the rows.
		commentBeanList = new ArrayList<CommentBean>();
		adapter = new CommentAdapter(this, commentBeanList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		requestGetReviewInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(GoodsCommentDetailActivity.EXTERNAL_GOODS_COMMENT, adapter.getItem(position));
		startOtherActivity(GoodsCommentDetailActivity.class, bundle, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible, e.g. first 3 + visible 7 >= total 10. This fires
		// often while scrolling, so requestGetReviewInfo drops calls made while a request is
		// running.
		if((firstVisibleItem + visibleItemCount >= totalItemCount) && (nextPage >= 1)) {
			requestGetReviewInfo();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Closes both the first-page progress dialog and the footer waiting layout, whichever one
		// was shown.
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isRequestGetReviewInfoRunning = false;
		if(getReviewInfoOperate.checkResponseAndShowMsg(this)) {
			// Results are appended rather than replaced, so pages accumulate in load order.
			commentBeanList.addAll(getReviewInfoOperate.getCommentBeanList());
			adapter.notifyDataSetChanged();
			listView.requestFocus();
			nextPage = getReviewInfoOperate.getNextPage();
		}
	}
	
	private void requestGetReviewInfo() {
		if(isRequestGetReviewInfoRunning) {
			return;
		}
		isRequestGetReviewInfoRunning = true;
		// The first page uses the progress dialog; later pages show the waiting layout with a
		// fade-in instead.
		if(adapter.getCount() == 0) {
			showWaitingProgressDialog();
		}else {
			if(waitinglayout.isShown()) {
				return;
			}
			waitinglayout.setVisibility(View.VISIBLE);
			ViewAnimationUtils.fadeIn(this, waitinglayout);
		}
		NetOperateUtil.newThreadWork(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("product_id", goodsId);
				// nextPage is read on the worker thread when the request is built, so it still
				// holds the value stored by the last handleMessage.
				params.put("page", "" + nextPage);
				params.put("pagesize", "" + pageSize);
				getReviewInfoOperate = new GetReviewInfoOperate();
				getReviewInfoOperate.request(params);
				sendMessage(getHandler().obtainMessage());
			}
		});
	}
	
	public List<CommentBean> test() {
		List<CommentBean> list = new ArrayList<CommentBean>();
		for(int i = 0; i < 10; i++) {
			CommentBean commentBean = new CommentBean();
			list.add(commentBean);
		}
		return list;
	}
}
