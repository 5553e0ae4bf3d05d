/*
 * Runs a product search for the text or ISBN passed in the launching intent and shows the results
 * in a grid that loads more pages as the user scrolls to its end. requestSearch blocks overlapping
 * loads, then runs the text or ISBN request on a background thread, which posts a message that
 * handleMessage consumes. handleMessage appends the page to the shared goods list and chooses
 * between the empty view and the content view. Category and sort choices come from the lists in
 * text replies, and each change restarts paging through refreshSearchRequest. The back key undoes
 * a non-default choice before it leaves the screen.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dangdang.tv.adapter.GoodsAdapter;
import com.dangdang.tv.bean.CategoryBean;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.SortBean;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.AllSearchOperate;
import com.dangdang.tv.operate.ListIsbnProductOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;
import com.dangdang.tv.util.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索商品列表
 */
public class SearchGoodsListActivity extends NavigationActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener{
	public static final String SEARCH_TEXT="text";
	public static final String SEARCH_TYPE="type";
	private String searchContent;
	/**
	 * Starts as a text search; the intent extra under SEARCH_TYPE can switch it to barcode.
	 */
	private int searchType=SEARCH_TYPE_TEXT;
	public static final int SEARCH_TYPE_TEXT=0; 
	public static final int SEARCH_TYPE_BARCODE=1; 
	private GoodsAdapter goodsAdapter;
	private TextView tipsText; 
	private View waitinglayout;
	private GridView gridView;
	private View content,emptyContent;
	private Button changeCategory;
	private Button changeSort;
	private Button retry;
	private List<CategoryBean> categoryBeanList;
	/**
	 * "0" and "default_0" are the unfiltered values. onKeyDown compares against them to decide
	 * whether back resets the filters or leaves the screen.
	 */
	private String currentCategory="0";
	private String sortType="default_0";
	private List<SortBean> sortBeanList;
	private  List<GoodsBean> goodsBeanList;
	private AllSearchOperate allSearchOperate;
	private ListIsbnProductOperate listIsbnProductOperate;
	/**
	 * Page to request next. It starts at 1, text replies set it from the server, and barcode
	 * replies set it to -1, which stops onScroll from loading more.
	 */
	private int nextPage = 1;
	private int pageSize = DangDangSetting.DEFAULT_PAGE_SIZE;
	/**
	 * Set by requestSearch, and cleared by handleMessage and refreshSearchRequest.
	 */
	private boolean isSearchRequestRunning=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			searchContent=bundle.getString(SEARCH_TEXT);
			searchType=bundle.getInt(SEARCH_TYPE,SEARCH_TYPE_TEXT);
		}
		// With blank content the activity finishes before setContentView, so none of the view
		// fields are assigned.
		if(StringUtil.isBlank(searchContent)){
			DialogUtil.showToastMsg(this, "搜索内容不能为空");
			finish();
		}else{
			setContentView(R.layout.searchgoodslist);
			gridView=(GridView)findViewById(R.id.gridView);
			tipsText=(TextView)findViewById(R.id.tipsText);
			waitinglayout=findViewById(R.id.waitinglayout);
			changeCategory=(Button)findViewById(R.id.changeCategory);
			changeSort=(Button)findViewById(R.id.changeSort);
			retry=(Button)findViewById(R.id.retry);
			emptyContent=findViewById(R.id.emptyContent);
			content=findViewById(R.id.content);
			findViewById(R.id.retry).setOnClickListener(this);
			changeCategory.setOnClickListener(this);
			changeSort.setOnClickListener(this);
			goodsBeanList=new ArrayList<GoodsBean>();
			goodsAdapter=new GoodsAdapter(this,goodsBeanList);
			gridView.setAdapter(goodsAdapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnScrollListener(this);
			changeCategory.requestFocus();
			tipsText.setText("您的搜索内容是："+searchContent);
			requestSearch();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Back with a non-default category or sort restores both defaults and reloads instead of
		// closing. For example, after choosing category "12", the first back shows all categories
		// and a second back leaves the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK && (!"0".equals(currentCategory) || !"default_0".equals(sortType))){
			currentCategory="0";
			sortType="default_0";
			changeCategory.setText("全部分类");
			changeSort.setText("默认升序");
			refreshSearchRequest();
			handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Bundle bundle=new Bundle();
		bundle.putString("id", goodsAdapter.getItem(position).getId());
		startOtherActivity(GoodsDetailActivity.class, bundle,false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires on every scroll callback while the last item is visible. The running flag in
		// requestSearch keeps it to one request, and totalItemCount != 0 stops it from firing
		// before the first page arrives.
		if (totalItemCount != 0
				&& (firstVisibleItem + visibleItemCount) >= totalItemCount
				&& nextPage >= 1) {
			requestSearch();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			changeToNext(SEARCH);
			break;
		case R.id.changeCategory:
			showCategoryList();
			break;
		case R.id.changeSort:
			showSortList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A reply to a text search that a new category or sort has replaced is dropped.
		if(searchType==SEARCH_TYPE_TEXT && msg.obj!=allSearchOperate){
			return;
		}
		// Both progress indicators are cleared whether the reply succeeded or not.
		closeCurrentProgressDialog();
		waitinglayout.setVisibility(View.GONE);
		isSearchRequestRunning=false;
		// Starts empty so that a failed response counts as a page with no items.
		List<GoodsBean> beanList=Collections.emptyList();
		switch (searchType) {
		case SEARCH_TYPE_BARCODE:
			if(listIsbnProductOperate.checkResponseAndShowMsg(this)){
				beanList=listIsbnProductOperate.getGoodsBeanList();
				// ISBN results offer no categories, and nextPage -1 limits them to a single page.
				categoryBeanList=null;
				nextPage=-1;
			}
			break;

		case SEARCH_TYPE_TEXT:
			if(allSearchOperate.checkResponseAndShowMsg(this)){
				beanList=allSearchOperate.getBeanList();
				if(allSearchOperate.getCategoryBeanList().size()>0){
					// The category list is kept from the first non-empty reply, so narrowing to
					// one category does not shrink the choices offered later.
					if(categoryBeanList==null || categoryBeanList.size()==0){
						categoryBeanList=allSearchOperate.getCategoryBeanList();
					}
				}
				// showCategoryList sets sortBeanList to null, so the sorts are reloaded from the
				// first reply after a category change.
				if(sortBeanList==null){
					sortBeanList=allSearchOperate.getSortTypes();
				}
				nextPage=allSearchOperate.getNextPage();
			}
			break;

		default:
			break;
		}
		// There are three cases. With nothing shown and nothing new, the empty view appears and
		// retry takes focus. A first page with items shows the content, plus the total for text
		// searches. Later pages are only appended.
		if(goodsAdapter.getCount()==0 && beanList.size()==0){
			emptyContent.setVisibility(View.VISIBLE);
			retry.requestFocus();
		}else if(goodsAdapter.getCount()==0 && beanList.size()!=0){
			content.setVisibility(View.VISIBLE);
			if(searchType==SEARCH_TYPE_TEXT){
				int total=allSearchOperate.getTotalNum();
				if(total>0){
					tipsText.setText("您的搜索内容是："+searchContent+"，商品总数："+total);
				}
			}
			goodsBeanList.addAll(beanList);
			goodsAdapter.notifyDataSetChanged();
			gridView.requestFocus();
		}else{
			goodsBeanList.addAll(beanList);
			goodsAdapter.notifyDataSetChanged();
		}
	}
	
	private void showSortList() {
		if(sortBeanList==null || sortBeanList.size()==0){
			DialogUtil.showToastMsg(this, "没有可选择的排序");
		}else{
			String[] sortNames=new String[sortBeanList.size()];
			for(int i=0;i<sortBeanList.size();i++){
				sortNames[i]=sortBeanList.get(i).getName();
			}
			DialogUtil.showListViewDialog(this, "排序", sortNames, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only a sort different from the current one triggers a reload.
							if(sortType==null || !sortType.equals(sortBeanList.get(which).getId())){
								changeSort.setText(sortBeanList.get(which).getName());
								sortType=sortBeanList.get(which).getId();
								refreshSearchRequest();
							}
						}
					});
		}
	}

	private void showCategoryList() {
		if(categoryBeanList==null || categoryBeanList.size()==0){
			DialogUtil.showToastMsg(this, "没有可供选择的分类");
		}else{
			String[] contents=new String[categoryBeanList.size()];
			for(int i=0;i<categoryBeanList.size();i++){
				contents[i]=categoryBeanList.get(i).getName();
			}
			DialogUtil.showListViewDialog(this, "选择类别", contents, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String categoryId=categoryBeanList.get(which).getId();
					// A new category also resets the sort to its default and drops the sort list,
					// then reloads from page 1.
					if(categoryId!=null && !categoryId.equals(currentCategory)){
						currentCategory=categoryBeanList.get(which).getId();
						changeCategory.setText(categoryBeanList.get(which).getName());
						changeSort.setText("默认升序");
						sortType="default_0";
						sortBeanList=null;
						refreshSearchRequest();
					}
				}
			});
		}
	}

	private void requestSearch(){
		// Allows only one request at a time, unless a refresh has cleared the flag.
		if(isSearchRequestRunning==false){
			isSearchRequestRunning=true;
		}else{
			return;
		}
		// The first page uses a progress dialog, while later pages show the inline waiting layout
		// with a fade-in.
		if(goodsAdapter.getCount()==0){
			showWaitingProgressDialog();
		}else{
			if(waitinglayout.isShown()){
				return;
			}
			waitinglayout.setVisibility(View.VISIBLE);
			ViewAnimationUtils.fadeIn(this, waitinglayout);
		}
		if(searchType==SEARCH_TYPE_BARCODE){//扫描请求
			requestIsbnSearch();
		}else{//文本请求
			requestTextSearch();
		}
	}

	private void requestIsbnSearch() {
		NetOperateUtil.newThreadWork(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("isbn", searchContent);
				// The instance is created on the worker thread and read back from the field in
				// handleMessage.
				listIsbnProductOperate=new ListIsbnProductOperate();
				listIsbnProductOperate.request(params);
				sendMessage(getHandler().obtainMessage());
			}
		});
	}

	private void requestTextSearch() {
		// The final local ties this worker to its own instance. The field always points at the
		// newest request, so handleMessage can spot a reply whose obj no longer matches the field.
		final AllSearchOperate operate=allSearchOperate=new AllSearchOperate();
		NetOperateUtil.newThreadWork(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("keyword", searchContent);
				// Category, page and sort are read when the worker runs, not when the request is
				// queued.
				params.put("cid", currentCategory);
				params.put("pagesize", pageSize+"");
				params.put("page", nextPage+"");
				params.put("sort_type", sortType);
				operate.request(params);
				sendMessage(getHandler().obtainMessage(0, operate));
			}
		});
	}

	/**
	 * 刷新请求
	 */
	private void refreshSearchRequest() {
		// Resetting to page 1 and emptying the adapter makes handleMessage treat the next result
		// as a first page. A page still loading does not hold back the new request.
		nextPage=1;
		goodsAdapter.clear();
		isSearchRequestRunning=false;
		requestSearch();
	}
}
