/*
 * Shows the goods of one category in a paged grid, using the category id and name passed as
 * extras; without an id the screen closes. Each request runs on a background thread with a fresh
 * ListCategoryOperate, which is posted back through the base Handler. handleMessage drops replies
 * that are not from the latest request and appends the goods. It also takes the sub-category list
 * (once), the sort options and the next page number from each reply. Scrolling to the end asks for
 * the next page while nextPage is at least 1. Choosing a sub-category or a sort clears the grid
 * and starts again at page 1, and the busy flag keeps scroll events to one request at a time.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.adapter.GoodsAdapter;
import com.dangdang.tv.bean.CategoryBean;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.SortBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.ListCategoryOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryGoodsListActivity extends NavigationActivity implements OnClickListener, OnItemClickListener, OnScrollListener
{
	public static final String EXTERNAL_CATEGORY_ID = "id"; // 分类ID
	public static final String EXTERNAL_CATEGORY_NAME = "name"; // 分类Name
	/**
	 * categorySecondId starts equal to categoryFirstId and is what requests send as cid;
	 * categoryFirstId stays the parent category behind the "全部" entry.
	 */
	private String categoryFirstId, categoryName, categorySecondId;
	private TextView navTitle;
	private Button changeSort, changeCategory;
	private View waitinglayout;
	private GridView gridView;
	private GoodsAdapter goodsAdapter;
	private List<GoodsBean> goodsBeanList;
	private List<CategoryBean> categoryList;
	private List<SortBean> sortBeanList; // 排序方式
	/**
	 * The default sort, restored whenever the sub-category changes.
	 */
	private String sortType = "sales_1";
	private ListCategoryOperate listCategoryOperate;
	
	/**
	 * The page number sent with the next request, replaced by each reply; a value below 1 stops
	 * paging on scroll. For example, a reply whose getNextPage is 0 means onScroll never requests
	 * again.
	 */
	private int nextPage = 1;
	private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;
	/**
	 * True while a request is running.
	 */
	private boolean isRequestListCategoryRunning = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			categoryFirstId = bundle.getString(EXTERNAL_CATEGORY_ID);
			categoryName = bundle.getString(EXTERNAL_CATEGORY_NAME);
			categorySecondId = categoryFirstId;
		}
		// With no id the layout is never set and the screen closes at once.
		if (categoryFirstId == null)
		{
			DialogUtil.showToastMsg(this, "缺少分类编号");
			finish();
		}
		else
		{
			setContentView(R.layout.categorygoodslist);
			waitinglayout = findViewById(R.id.waitinglayout);
			changeSort = (Button) findViewById(R.id.changeSort);
			changeCategory = (Button) findViewById(R.id.changeCategory);
			navTitle = (TextView) findViewById(R.id.navTitle);
			changeSort.setOnClickListener(this);
			changeCategory.setOnClickListener(this);
			goodsBeanList = new ArrayList<GoodsBean>();
			goodsAdapter = new GoodsAdapter(this, goodsBeanList);
			gridView = (GridView) findViewById(R.id.gridView);
			gridView.setAdapter(goodsAdapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnScrollListener(this);
			requestListCategory();
			changeCategory.requestFocus();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
	{
		Bundle bundle = new Bundle();
		// The goods id is passed to the detail screen under the "id" key.
		bundle.putString("id",goodsAdapter.getItem(positon).getId());
		startOtherActivity(GoodsDetailActivity.class,bundle,false);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// For example, first visible 8 with 4 visible out of 12 gives 12 >= 12, which counts as
		// the bottom. An empty grid (0 + 0 >= 0) also matches, but the busy flag then blocks a
		// second request.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) // 是否已经滚到底部。
		{
			if (nextPage >= 1)
			{
				requestListCategory();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.changeSort:
				showSortList();
				break;
			case R.id.changeCategory:
				showCategoryList();
				break;
		}
	}
	@Override
	protected void handleMessage(Message message)
	{
		// A reply to a request that a new category or sort has replaced is dropped.
		if (message.obj != listCategoryOperate)
		{
			return;
		}
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isRequestListCategoryRunning = false;
		// A failed first page closes the screen; a failed later page keeps the goods already
		// shown.
		if (!listCategoryOperate.checkResponseAndShowMsg(this))
		{
			if (goodsAdapter.getCount() == 0)
			{
				finish(); // 首次获取失败
			}
			return;
		}
		// The total is shown only for a first page, since the adapter is still empty. For example,
		// name "手机" with a total of 120 gives "手机(120)".
		if (goodsAdapter.getCount() == 0)
		{
			int totalNum = listCategoryOperate.getTotalNum();
			if (totalNum > 0)
			{
				navTitle.setText(categoryName + "(" + totalNum + ")");
			}
		}
		goodsBeanList.addAll(listCategoryOperate.getGoodsBeanList());
		goodsAdapter.notifyDataSetChanged();
		gridView.requestFocus();
		
		// The sub-category list is taken only from the first reply on this screen, so later
		// replies do not replace it. A "全部" entry carrying the parent id is put in front so the
		// whole category can be chosen again.
		if (categoryList == null)
		{
			categoryList = listCategoryOperate.getCategoryBeanList();
			if (!categoryList.isEmpty())
			{
				CategoryBean allCategoryBean=new CategoryBean();
				allCategoryBean.setId(categoryFirstId);
				allCategoryBean.setName("全部");
				categoryList.add(0,allCategoryBean);
			}
		}
		// The sort options are replaced by every reply.
		sortBeanList = listCategoryOperate.getSortTypes();
		nextPage = listCategoryOperate.getNextPage();
	}
	private void showCategoryList()
	{
		if (categoryList == null || categoryList.size() == 0)
		{
			DialogUtil.showToastMsg(this, "没有可供选择的子分类");
			return;
		}
		String[] contents = new String[categoryList.size()];
		for (int i = 0; i < categoryList.size(); i++)
		{
			contents[i] = categoryList.get(i).getName();
		}
		DialogUtil.showListViewDialog(this, "选择子分类", contents, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Drops the count from the title; refreshRequestListCategory empties the grid, so
				// the next reply counts as a first page and sets the count again.
				navTitle.setText(categoryName);
				changeCategory.setText(categoryList.get(which).getName());
				categorySecondId = categoryList.get(which).getId();
				changeSort.setText("销量降序");
				sortType = "sales_1"; // 分类修改后，排序方式默认设置为销量降序
				sortBeanList = null; // 排序方式重新从服务器获取
				refreshRequestListCategory();
			}
		});
	}
	private void showSortList()
	{
		if (sortBeanList == null || sortBeanList.size() == 0)
		{
			DialogUtil.showToastMsg(this, "没有可选择的排序");
			return;
		}
		String[] sortNames = new String[sortBeanList.size()];
		for (int i = 0; i < sortBeanList.size(); i++)
		{
			sortNames[i] = sortBeanList.get(i).getName();
		}
		DialogUtil.showListViewDialog(this, "排序", sortNames, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Choosing the sort already in use does nothing.
				if (sortType != null && sortType.equals(sortBeanList.get(which).getId()))
				{
					return;
				}
				changeSort.setText(sortBeanList.get(which).getName());
				sortType = sortBeanList.get(which).getId();
				refreshRequestListCategory();
			}
		});
	}
	private void requestListCategory()
	{
		// Set here and cleared in handleMessage or by a refresh, so scrolling asks for one page at a
		// time.
		if (!isRequestListCategoryRunning)
		{
			isRequestListCategoryRunning = true;
			// A first page shows the progress dialog; later pages fade in the waiting layout.
			if (goodsAdapter.getCount() == 0)
			{
				showWaitingProgressDialog();
			}
			else
			{
				// Returns while the waiting layout is still shown from an earlier page.
				if (waitinglayout.isShown())
					return;
				waitinglayout.setVisibility(View.VISIBLE);
				ViewAnimationUtils.fadeIn(this, waitinglayout);
			}
			// Parameters are read when the background thread runs. The result comes back through
			// the handler to handleMessage on the UI thread.
			// Each request replaces the operate object that handleMessage reads.
			final ListCategoryOperate operate = listCategoryOperate = new ListCategoryOperate();
			NetOperateUtil.newThreadWork(new Runnable()
			{
				@Override
				public void run()
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("cid", categorySecondId);
					params.put("pagesize", "" + pageSize);
					params.put("page", "" + nextPage);
					params.put("sort_type", sortType);
					operate.request(params);
					// obtainMessage puts the operate object in obj, which handleMessage compares
					// with listCategoryOperate.
					sendMessage(getHandler().obtainMessage(0, operate));
				}
			});
		}
	}
	
	/**
	 * Resetting to page 1 with an empty adapter makes the next response count as a first page:
	 * progress dialog, title total, and finish-on-failure. A page still loading does not hold back
	 * the new request.
	 */
	private void refreshRequestListCategory()
	{
		nextPage = 1;
		goodsAdapter.clear();
		// If an earlier request is still running, its reply no longer matches listCategoryOperate
		// and is dropped in handleMessage.
		isRequestListCategoryRunning = false;
		requestListCategory();
	}
}
