/*
 * Shows a paged grid of promotional goods loaded from the network, with dialogs to pick a
 * promotion type and a sort order that each restart the list from page 1. requestListPromo builds
 * the query on a worker thread through NetOperateUtil and posts the finished ListPromoOperate to
 * the activity's handler. handleMessage appends that page, sets the titled total on the first
 * page, keeps the first type list it receives and advances nextPage. Scrolling to the end of the
 * grid asks for the next page, and isRequestListPromoRunning holds back new requests until a reply
 * arrives or the selection is reset.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.adapter.GoodsAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.PromoTypeBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.ListPromoOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionActivity extends NavigationActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Labels for the sort dialog; index i pairs with SORT_ARRAY_VALUE[i], sent as sort_type, so
	 * both arrays must keep the same length and order, e.g. picking index 1 sends "4".
	 */
	public static final String[] SORT_ARRAY_KEY = { "销量降序", "价格升序", "即将结束" };
	public static final String[] SORT_ARRAY_VALUE = { "1", "4", "5" };

	private TextView navTitle;
	private Button changeSort;
	private Button changeCategory;
	private GridView gridView;
	private GoodsAdapter goodsAdapter;
	private View waitinglayout;
	private List<GoodsBean> goodsBeanList;
	/**
	 * Holds the most recently started request, which handleMessage compares each reply against.
	 */
	private ListPromoOperate listPromoOperate;
	/**
	 * Stays null until a successful reply carries types; showCategoryList shows a toast while it
	 * is null.
	 */
	public List<PromoTypeBean> promoTypeBeanList;
	private String currentPromoType = "0";
	private int currentSortIndex = 0; // 默认为第一排序
	/**
	 * Replaced by each successful reply's getNextPage; onScroll only loads while it is at least 1,
	 * so a value below 1 stops paging.
	 */
	private int nextPage = 1;
	private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;
	/**
	 * Set when a request starts and cleared on its reply or on refresh, so repeated onScroll calls
	 * do not start duplicate loads.
	 */
	private boolean isRequestListPromoRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);

		waitinglayout = findViewById(R.id.waitinglayout);
		navTitle = (TextView) findViewById(R.id.proTitle);
		changeSort = (Button) findViewById(R.id.changeSort);
		changeCategory = (Button) findViewById(R.id.changeCategory);
		gridView = (GridView) findViewById(R.id.gridView);

		changeSort.setOnClickListener(this);
		changeCategory.setOnClickListener(this);

		goodsBeanList = new ArrayList<GoodsBean>();
		goodsAdapter = new GoodsAdapter(this, goodsBeanList);
		gridView.setAdapter(goodsAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		// 刷新控制按钮显示
		changeSort.setText(SORT_ARRAY_KEY[currentSortIndex]);

		requestListPromo();
		changeCategory.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Bundle bundle = new Bundle();
		bundle.putString("id", goodsAdapter.getItem(position).getId());
		startOtherActivity(GoodsDetailActivity.class, bundle, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Holds when the last item is visible, and also on an empty grid where 0 + 0 >= 0.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& nextPage >= 1) {
			requestListPromo();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeSort:
			showSortList();
			break;
		case R.id.changeCategory:
			showCategoryList();
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A reply to a request that a new type or sort has replaced is dropped.
		if (msg.obj != listPromoOperate) {
			return;
		}
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isRequestListPromoRunning = false;
		// On a failed check nothing is appended and nextPage keeps its value, but the running flag
		// is already cleared, so further scrolling retries the same page.
		if (listPromoOperate.checkResponseAndShowMsg(this)) {
			// An empty adapter marks the first page after create or refresh; a total below 1 shows
			// a toast and returns with the list left empty.
			if (goodsAdapter.getCount() == 0) {
				int total = listPromoOperate.getTotalNum();
				if (total < 1) {
					DialogUtil.showToastMsg(this, "没有符合条件的商品！");
					return;
				}
				navTitle.setText("促销商品(" + total + ")");
			}
			goodsBeanList.addAll(listPromoOperate.getGoodsBeanList());
			goodsAdapter.notifyDataSetChanged();
			gridView.requestFocus();

			// Only the first non-empty type list is stored, so later pages do not replace the
			// choices shown in the dialog.
			if (listPromoOperate.getPromoTypeBeanList().size() > 0
					&& (promoTypeBeanList == null || promoTypeBeanList.size() == 0)) {
				promoTypeBeanList = listPromoOperate.getPromoTypeBeanList();
			}
			nextPage = listPromoOperate.getNextPage();
		}
	}

	/**
	 * 查看促销商品分类
	 */
	private void showCategoryList() {
		if (promoTypeBeanList != null) {
			String[] contents = new String[promoTypeBeanList.size()];
			for (int i = 0; i < promoTypeBeanList.size(); i++) {
				contents[i] = promoTypeBeanList.get(i).getName();
			}
			DialogUtil.showListViewDialog(this, "选择类型", contents,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes promoTypeBeanList in the same order used to build
							// contents.
							changeCategory.setText(promoTypeBeanList.get(which)
									.getName());
							currentPromoType = promoTypeBeanList.get(which)
									.getId();
							navTitle.setText("促销商品");
							refreshAdapterData();
						}
					});
		} else {
			DialogUtil.showToastMsg(this, "没有可供选择的类型");
		}
	}

	private void showSortList() {
		DialogUtil.showListViewDialog(this, "排序", SORT_ARRAY_KEY,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentSortIndex = which;
						changeSort.setText(SORT_ARRAY_KEY[currentSortIndex]);
						refreshAdapterData();
					}
				});
	}

	/**
	 * 发起促销列表请求
	 */
	private void requestListPromo() {
		if (!isRequestListPromoRunning) {
			isRequestListPromoRunning = true;
			// The first page shows the progress dialog; later pages show the inline waiting layout
			// instead.
			if (goodsAdapter.getCount() == 0) {
				showWaitingProgressDialog();
			} else {
				if (waitinglayout.isShown())
					return;
				waitinglayout.setVisibility(View.VISIBLE);
				ViewAnimationUtils.fadeIn(this, waitinglayout);
			}

			// The local copy ties the worker thread and its message to this exact request even if
			// a later refresh reassigns listPromoOperate.
			final ListPromoOperate operate = listPromoOperate = new ListPromoOperate();
			NetOperateUtil.newThreadWork(new Runnable() {

				@Override
				public void run() {
					// Fields are read when the worker runs, so they reflect type, sort and page at
					// that moment.
					Map<String, String> params = new HashMap<String, String>();
					params.put("pm_type", currentPromoType);
					params.put("cid", "0");
					params.put("pagesize", "" + pageSize);
					params.put("page", "" + nextPage);
					params.put("sort_type", SORT_ARRAY_VALUE[currentSortIndex]);

					operate.request(params);
					// The operate travels as msg.obj so handleMessage can drop replies from
					// superseded requests.
					sendMessage(getHandler().obtainMessage(0, operate));
				}
			});
		}
	}

	/**
	 * 刷新列表数据（清空原数据）
	 */
	private void refreshAdapterData() {
		// Resetting to page 1 and clearing first makes the request show the full progress dialog
		// and lets handleMessage treat the reply as a first page that updates the title. A page
		// still loading does not hold back the new request.
		nextPage = 1;
		goodsAdapter.clear();
		isRequestListPromoRunning = false;
		requestListPromo();
	}
}
