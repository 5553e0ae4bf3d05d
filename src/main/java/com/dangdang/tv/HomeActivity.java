/*
 * Shows the home screen: a cover-flow of goods from the CMS list operate, plus buttons for
 * promotions, rankings and a goods name search dialog. onCreate binds the cover-flow to
 * goodsBeanList through CoverFlowAdapter and starts requestListCmsInfo. That request's worker
 * sends a message, and handleMessage answers it by appending the fetched goods and centring the
 * selection. onStop drops each goods image from the image cache, and onRestart either fetches
 * again when the list is still empty or rebinds the adapter. Tapping a cover opens its detail page
 * by goods id.
 */
package com.dangdang.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.tv.adapter.CoverFlowAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.ListCmsInfoOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.ImageDownLoadUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 * @Title: HomeActivity.java 
 */
public class HomeActivity extends NavigationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	
	private CoverFlow coverFlow;
	private CoverFlowAdapter adapter;
	private List<GoodsBean> goodsBeanList;
	private ListCmsInfoOperate listCmsInfoOperate;
	/**
	 * Cover index to centre on; handleMessage first takes the server's center_show value, then
	 * overwrites it with half the list size when goods arrive.
	 */
	private int showIndex = 0;
	
	//search
	private Dialog searchNameDialog;
	private EditText searchNameEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initTitleBar(HOME);
		
		coverFlow = (CoverFlow) findViewById(R.id.coverFlow);
		findViewById(R.id.promotion).setOnClickListener(this);
		findViewById(R.id.rankings).setOnClickListener(this);
		findViewById(R.id.searchName).setOnClickListener(this);
		goodsBeanList = new ArrayList<GoodsBean>();
		adapter = new CoverFlowAdapter(this, goodsBeanList);
		coverFlow.setAdapter(adapter);
		coverFlow.setSpacing(-115);
		coverFlow.setAnimationDuration(1000);
		coverFlow.setOnItemClickListener(this);
		requestListCmsInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//是否要结束程序
		if(intent.getIntExtra("type", -1) == 0) {
			finish();
			System.exit(0);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// An empty list means the earlier request failed or returned nothing, so fetch again;
		// fetching only when empty keeps handleMessage's addAll from duplicating goods.
		if(goodsBeanList.size() == 0) {
			requestListCmsInfo();
		} else {
			//onStop回收了图片，重新加载
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(goodsBeanList != null && goodsBeanList.size() > 0) {
			for(GoodsBean bean : goodsBeanList) {
				//从缓存中移除该图片
				ImageDownLoadUtil.clearUrlCache(bean.getImage());
			}
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		closeCurrentProgressDialog();
		// On a failed response checkResponseAndShowMsg shows the message and the list stays as it
		// was.
		if(listCmsInfoOperate.checkResponseAndShowMsg(this)) {
			showIndex = listCmsInfoOperate.getCenter_show();
			if(listCmsInfoOperate.getGoodsBeanList().size() > 0) {
				// Goods are appended, not replaced, so this depends on being reached only while
				// the list is empty, as onCreate and onRestart arrange.
				goodsBeanList.addAll(listCmsInfoOperate.getGoodsBeanList());
				adapter.notifyDataSetChanged();
				coverFlow.requestFocus();
				//设置首页中心图片位置
				showIndex = listCmsInfoOperate.getGoodsBeanList().size()/2;
				coverFlow.setSelection(showIndex, true);
			}
		}
	}
	
	/**
	 * 请求首页商品列表
	 */
	private void requestListCmsInfo() {
		showWaitingProgressDialog();
		NetOperateUtil.newThreadWork(new Runnable() {
			@Override
			public void run() {
				// A new operate is made for each request; handleMessage reads this field, so the
				// message is sent only after request has returned.
				listCmsInfoOperate = new ListCmsInfoOperate();
				listCmsInfoOperate.request(new HashMap<String, String>());
				getHandler().sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// position indexes goodsBeanList directly, the same list object the adapter was built on.
		bundle.putString("id", goodsBeanList.get(position).getId());
		startOtherActivity(GoodsDetailActivity.class, bundle, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promotion: //限时销售
			startOtherActivity(PromotionActivity.class, false);
			break;
		case R.id.rankings: //商品销量排行
			startOtherActivity(RankingsActivity.class, false);
			break;
		case R.id.searchName: //商品名搜索
			showSearchNameDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出搜索框
	 */
	private void showSearchNameDialog() {
		// The dialog is built once and reused, so the EditText keeps its last text between
		// openings.
		if(searchNameDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			TextView textView = new TextView(this);
			textView.setPadding(20, 20, 20, 20);
			textView.setTextSize(30);
			textView.setTextColor(Color.WHITE);
			textView.setText("商品名搜索");
			textView.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setCustomTitle(textView);
			View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_search_text, null);
			searchNameEditText = (EditText) view.findViewById(R.id.editText);
			searchNameEditText.setHint(getResources().getString(R.string.edit_hint));
			searchNameEditText.setOnKeyListener(new EditTextHelpUtil(this));
			Button positiveB = (Button) view.findViewById(R.id.positiveButton);
			positiveB.setText("确定");
			positiveB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissed before validation; on blank input the same dialog is shown again
					// with a toast, otherwise the text as typed is passed to
					// SearchGoodsListActivity as a text search.
					searchNameDialog.dismiss();
					if(StringUtil.isBlank(searchNameEditText.getText().toString())) {
						DialogUtil.showToastMsg(HomeActivity.this, "请输入要搜索的商品名称");
						showSearchNameDialog();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("type", SearchGoodsListActivity.SEARCH_TYPE_TEXT);
						bundle.putString("text", searchNameEditText.getText().toString());
						startOtherActivity(SearchGoodsListActivity.class, bundle, false);
					}
				}
			});
			Button negativeB = (Button) view.findViewById(R.id.negativeButton);
			negativeB.setText("取消");
			negativeB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchNameDialog.dismiss();
				}
			});
			builder.setView(view);
			searchNameDialog = builder.create();
		}
		searchNameDialog.show();
	}
}
