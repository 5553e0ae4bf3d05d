/*
 * Shows the user's favourite goods as a paged list and loads the next page when the list is
 * scrolled to its end. Tapping an item offers a choice between opening its details and removing
 * it. Page loads run on a background thread and post a message that handleMessage applies on
 * return, while removal uses an async callback. A running flag keeps page loads from overlapping,
 * and the server's next-page number decides whether more are requested.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.tv.adapter.FavoritesAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.DeleteWishlistOperate;
import com.dangdang.tv.operate.ListWishlistOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteActivity extends NavigationActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static final String[] contents = {"查看详情", "取消收藏" };

	/**
	 * Page to request next. It is replaced after each load by the server's getNextPage, and a
	 * value below 1 stops onScroll from asking for more.
	 */
	private int nextPage = 1;
	private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;

	private View waitinglayout;
	private ListView listView;

	private FavoritesAdapter adapter;
	/**
	 * The same list instance is shared with the adapter. Pages are appended to it in place, then
	 * notifyDataSetChanged refreshes the view.
	 */
	private List<GoodsBean> goodsBeanList;// 数据源

	/**
	 * Item last tapped. The delete request and its callback both read this field.
	 */
	private GoodsBean goodsBean;

	// 异步任务
	private boolean isRequestListWishlistRunning = false;
	/**
	 * Replaced on every page load and read in handleMessage after the background request finishes.
	 */
	private ListWishlistOperate listWishlistOperate;
	private DeleteWishlistOperate deleteWishlistOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavorite);

		waitinglayout = findViewById(R.id.waitinglayout);

		listView = (ListView) findViewById(R.id.listView);

		goodsBeanList = new ArrayList<GoodsBean>();

		adapter = new FavoritesAdapter(this, goodsBeanList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		requestListWishlist();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		goodsBean = adapter.getItem(position);
		DialogUtil.showListViewDialog(this, "操作", contents,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The indexes match the order of the contents array: 0 opens the details
						// screen, and 1 removes the item.
						switch (which) {
						case 0:
							Bundle bundle = new Bundle();
							bundle.putString("id", goodsBean.getId());
							startOtherActivity(GoodsDetailActivity.class,
									bundle, false);
							break;
						case 1:
							requestDeleteWishlist();
							break;
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows, 15 as the first visible row and 5 visible, 15+5 ≥ 20 triggers a
		// load. The zero-count check keeps this from firing before the first page from onCreate
		// has arrived.
		if (totalItemCount != 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& nextPage >= 1) {
			requestListWishlist();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isRequestListWishlistRunning = false;
		// A failed load of any page closes the activity. On success, the new page is appended and
		// focus returns to the list.
		if (!listWishlistOperate.checkResponseAndShowMsg(this)) {
			finish();
		} else {
			nextPage = listWishlistOperate.getNextPage();
			goodsBeanList.addAll(listWishlistOperate.getGoodsBeanList());
			adapter.notifyDataSetChanged();
			listView.requestFocus();// 重新获得焦点
		}
	}

	/**
	 * 根据页码请求收藏的商品
	 * 
	 */
	private void requestListWishlist() {
		if (!isRequestListWishlistRunning) {
			isRequestListWishlistRunning = true;
			// The first page shows a blocking progress dialog. Later pages instead fade in the
			// waiting layout below the list.
			if (adapter.getCount() == 0) {
				showWaitingProgressDialog();
			} else {
				if (waitinglayout.isShown()) {
					return;
				}
				waitinglayout.setVisibility(View.VISIBLE);
				ViewAnimationUtils.fadeIn(this, waitinglayout);
			}
			NetOperateUtil.newThreadWork(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "list_wishlist");
					// nextPage is read when the background thread runs, after the previous page
					// has updated it.
					params.put("page", "" + nextPage);
					params.put("pagesize", "" + pageSize);
					listWishlistOperate = new ListWishlistOperate();
					listWishlistOperate.request(params);
					// Hands control back to the activity's handler, which ends in handleMessage.
					sendMessage(getHandler().obtainMessage());
				}
			});
		}
	}

	/**
	 * 请求删除商品
	 * 
	 */
	private void requestDeleteWishlist() {
		showWaitingProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_id", goodsBean.getId());
		deleteWishlistOperate = new DeleteWishlistOperate();
		deleteWishlistOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (deleteWishlistOperate
						.checkResponseAndShowMsg(MyFavoriteActivity.this)) {
					// Only the local row is removed after the server confirms. The list is not
					// reloaded.
					adapter.remove(goodsBean);
				}
			}
		}, false);
	}
}
