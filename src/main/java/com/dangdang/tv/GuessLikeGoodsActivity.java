/*
 * Shows recommended products in a grid that loads more pages as the user scrolls. requestListReco
 * fetches one page on a background thread through ListRecoOperate and then posts a handler
 * message. handleMessage appends the results to the list shared with GoodsAdapter and stores the
 * next page number. The isRequestListRecoRunning flag is set before each fetch and cleared in
 * handleMessage, so only one request runs at a time.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.dangdang.tv.adapter.GoodsAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.ListRecoOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 猜你喜欢的商品列表界面
 */
public class GuessLikeGoodsActivity extends NavigationActivity implements OnItemClickListener, OnScrollListener {
	/**
	 * nextPage starts at 1 and is replaced after each response by ListRecoOperate.getNextPage.
	 */
	private int nextPage = 1, pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;
	private boolean isRequestListRecoRunning = false;
	private List<GoodsBean> goodsBeanList;
	private GoodsAdapter goodsAdapter;
	private GridView gridView;
	private View waitinglayout;
	private ListRecoOperate listRecoOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guesslikegoods);
		waitinglayout = findViewById(R.id.waitinglayout);
		goodsBeanList = new ArrayList<GoodsBean>();
		goodsAdapter = new GoodsAdapter(this, goodsBeanList);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(goodsAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		requestListReco();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Bundle bundle = new Bundle();
		bundle.putString("id", goodsAdapter.getItem(position).getId());
		startOtherActivity(GoodsDetailActivity.class, bundle, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Also true on the first layout, when all three counts are 0; the running flag keeps that
		// from starting a second fetch beside the one from onCreate.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			// A next page below 1 stops further loading.
			if (nextPage >= 1) {
				requestListReco();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isRequestListRecoRunning = false;
		// An errorCode of "1" closes the screen, even when earlier pages were already shown.
		if ("1".equals(listRecoOperate.getResponse().optString("errorCode"))) {
			DialogUtil.showToastMsg(this, "未找到符合条件的商品");
			finish();
		} else {
			this.nextPage = listRecoOperate.getNextPage();
			// Pages are appended to the same list the adapter wraps, so notifyDataSetChanged is
			// enough to show them.
			goodsBeanList.addAll(listRecoOperate.getGoodsBeanList());
			goodsAdapter.notifyDataSetChanged();
			gridView.requestFocus();
			if (goodsAdapter.getCount() == 0) {
				DialogUtil.showToastMsg(this, "没有找到商品信息");
			}
		}

	}

	private void requestListReco() {
		if (isRequestListRecoRunning) {
			return;
		}
		isRequestListRecoRunning = true;
		// The first page blocks the screen with a progress dialog; later pages show only the
		// fading waiting layout over the grid.
		if (goodsAdapter.getCount() == 0) {
			showWaitingProgressDialog();
		} else {
			if (waitinglayout.isShown()) {
				return;
			}
			waitinglayout.setVisibility(View.VISIBLE);
			ViewAnimationUtils.fadeIn(this, waitinglayout);
		}
		// The network call runs synchronously on the new thread, and its results reach the screen
		// through handleMessage.
		NetOperateUtil.newThreadWork(new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("pagesize", pageSize + "");
				param.put("page", nextPage + "");
				listRecoOperate = new ListRecoOperate();
				listRecoOperate.request(param);
				sendMessage(getHandler().obtainMessage());
			}
		});
	}
}
