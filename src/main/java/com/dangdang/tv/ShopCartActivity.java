/*
 * Shows the shopping cart as a mixed list, where only GoodsBean rows respond to clicks. For a
 * clicked item the user can delete it, add it to a wishlist or change its quantity. Each change is
 * sent through an async operate, and on success requestListCart reloads the whole cart, rebuilding
 * the shared data list, the totals and the cart count. Checkout passes every shop id to the order
 * screen, going through login first when there is no user. The quantity dialog is built once and
 * reused.
 */
package com.dangdang.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.tv.adapter.ShopCartAdapter;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.bean.ShopBean;
import com.dangdang.tv.operate.AddWishlistOperate;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.ListCartOperate;
import com.dangdang.tv.operate.MultiUpdateCartOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.NumberUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartActivity extends NavigationActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	
	private ShopCartAdapter adapter;
	/**
	 * Holds whatever getBeanList returns. The adapter wraps this list, so it is refilled in place
	 * rather than replaced.
	 */
	private List<Object> dataList;
	private List<ShopBean> shopBeanList;
	private Dialog dialog;
	/**
	 * The index order must match the switch in showOperateDialog: 0 deletes, 1 adds to the
	 * wishlist, 2 edits the quantity.
	 */
	private String[] contents={"删除","加入收藏","修改数量"};
	private ListCartOperate listCartOperate;
	private MultiUpdateCartOperate multiUpdateCartOperate;
	private ListView listView;
	private View  settlement; 
	/**
	 * The item last clicked. Every dialog action reads it, so onItemClick sets it before the
	 * dialog opens.
	 */
	private GoodsBean goodsBean;
	private EditText numEditText;
	private AddWishlistOperate addWishlistOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcart);
		initTitleBar(SHOPPING);
		findViewById(R.id.goShopping).setOnClickListener(this);
		listView=(ListView)findViewById(R.id.listView);
		settlement=findViewById(R.id.settlement);
		dataList=new ArrayList<Object>();
		adapter=new ShopCartAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		settlement.setOnClickListener(this);
		requestListCart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goShopping:
			changeToNext(HOME);
			break;
		case R.id.settlement:
			// When the cart is empty or not yet loaded, a toast is shown and the cart is fetched
			// again.
			if(shopBeanList==null || shopBeanList.size()==0){
				DialogUtil.showToastMsg(this, "购物车信息为空");
				requestListCart();
			}else{
				String[] ids=new String[shopBeanList.size()];
				for(int i=0;i<ids.length;i++){
					ids[i]=shopBeanList.get(i).getShop_id();
				}
				Bundle bundle=new Bundle();
				bundle.putStringArray(OrderEditActivity.OPTIONS_IDS_KEY, ids);
				// Without a user, the bundle also carries OrderEditActivity's class name under
				// "class" and goes to the login screen.
				if(getDangdang().getUserBean()==null){
					bundle.putString("class", OrderEditActivity.class.getName());
					startOtherActivity(LoginActivity.class, bundle, false);
				}else{
					startOtherActivity(OrderEditActivity.class, bundle, false);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object=adapter.getItem(position);
		if(object instanceof GoodsBean){
			goodsBean=(GoodsBean)object;
			showOperateDialog();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the cart on return, so changes made on other screens appear.
		requestListCart();
	}
	private void showOperateDialog() {
		DialogUtil.showListViewDialog(this, "操作", contents, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Deleting is a quantity update with a count of 0.
					requestMultiUpdateCart(0);
					break;
				case 2:
					// An unparseable stored count opens the dialog at 1.
					showEditNumDialog(NumberUtil.parseInt(goodsBean.getCount(), 1));
					break;
				case 1:
					doFavorite();
					break;
				case 3:
					Bundle bundle=new Bundle();
					bundle.putString("id", goodsBean.getId());
					startOtherActivity(GoodsDetailActivity.class, bundle,false);
					break;
				default:
					break;
				}
			}
		});
		
	}
	private void showEditNumDialog(int num) {
		// The dialog and numEditText exist only after the first call.
		if(dialog==null){
			initDialog();
		}
		numEditText.setText(""+num);
		// Puts the cursor at the end of the number.
		Selection.setSelection(numEditText.getText(), (""+num).length());
		dialog.show();
		// The minus button may still be off from an item shown before.
		View reduce=dialog.findViewById(R.id.reduce);
		// The minus button works only at 2 or more, so pressing it cannot take the quantity below
		// 1.
		reduce.setEnabled(num>=2);
		reduce.setFocusable(num>=2);
	}

	private void initDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		TextView title=new TextView(this);
		title.setPadding(20, 20, 20, 20);
		title.setTextSize(30);
		title.setTextColor(Color.WHITE);
		title.setText("修改数量");
		builder.setCustomTitle(title);
		View view=LayoutInflater.from(this).inflate(R.layout.custom_dialog_shopcart, null);
		final Button plus=(Button)view.findViewById(R.id.plus);
		final Button reduce=(Button)view.findViewById(R.id.reduce);
		numEditText=(EditText)view.findViewById(R.id.numEditText);
		numEditText.setOnKeyListener(new EditTextHelpUtil(this));
		reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num=NumberUtil.parseInt(numEditText.getText().toString(), 1);
				// From 2, this disables minus and sets 1. From 1 or below, it disables minus and
				// leaves the text unchanged.
				if(num<=2){
					reduce.setEnabled(false);
					reduce.clearFocus();
					reduce.setFocusable(false);
					if(num<=1){
						return;
					}
				}
				numEditText.setText((num-1)+"");
				Selection.setSelection(numEditText.getText(), (""+(num-1)).length());
			}
		});
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num=NumberUtil.parseInt(numEditText.getText().toString(), 1);
				num++;
				// Any value of 2 or more re-enables minus. Unreadable text parses as 1 and becomes
				// 2.
				if(num>=2){
					reduce.setEnabled(true);
					reduce.setFocusable(true);
				}
				numEditText.setText(num+"");
				Selection.setSelection(numEditText.getText(), (""+num).length());
			}
		});
		Button positiveButton=(Button)view.findViewById(R.id.positiveButton);
		positiveButton.setText("确定");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Unreadable text parses as 0, which the server receives the same way as a delete.
				requestMultiUpdateCart(NumberUtil.parseInt(numEditText.getText().toString(), 0));
			}
		});
		Button negativeButton=(Button)view.findViewById(R.id.negativeButton);
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		builder.setView(view);
		dialog=builder.create();
	}
	/**
	 * 多品项购物车修改
	 */
	private void requestMultiUpdateCart(int num){
		showProgressDialog(null);
		multiUpdateCartOperate=new MultiUpdateCartOperate();
		Map<String, String> params=new HashMap<String, String>();
		// The indexed keys describe a single entry at index 0 for the chosen item.
		params.put("shop_id[0]", goodsBean.getShop_id());
		params.put("product_id[0]", goodsBean.getId());
		params.put("count[0]", num+"");
		multiUpdateCartOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				// On failure the progress dialog is closed and the error shown. On success the
				// dialog is left open and the cart reload takes over.
				if(!multiUpdateCartOperate.checkResponse()){
					closeCurrentProgressDialog();
					multiUpdateCartOperate.checkResponseAndShowMsg(ShopCartActivity.this);
				}else{
					requestListCart();
				}
			}
		},false);
	}
	/**
	 * 查询购物车
	 */
	private void requestListCart(){
		showWaitingProgressDialog();
		listCartOperate=new ListCartOperate();
		Map<String, String> params=new HashMap<String, String>();
		listCartOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if(!listCartOperate.checkResponseAndShowMsg(ShopCartActivity.this)){
					// A failed load shows the empty layout and sets the cart count to 0.
					showContent(0);
					updateShopCartNum(0);
				}else{
					shopBeanList=listCartOperate.getShopBeanList();
					showContent(1);
					updateShopCartNum(NumberUtil.parseInt(listCartOperate.getTotal_product_count(),0));
					List<Object> beanList=listCartOperate.getBeanList();
					// The adapter is cleared before the new rows are appended to dataList.
					adapter.clear();
					dataList.addAll(beanList);
					adapter.notifyDataSetChanged();
					String total_product_price=listCartOperate.getTotal_product_price();
					if(total_product_price!=null){
						// Pads the price to two decimals. For example, "12.5" has its dot at index
						// 2, which equals its length minus 2, so it becomes "12.50". "12" has no
						// dot and becomes "12.00". "12.34" is unchanged.
						if(total_product_price.lastIndexOf(".")==total_product_price.length()-2){
							total_product_price+="0";
						}else 	if(total_product_price.lastIndexOf(".")==-1){
							total_product_price+=".00";
						}
					}
					((TextView)findViewById(R.id.text1)).setText(StringUtil.convertRedColor("您的购物车中共有 ", listCartOperate.getTotal_product_count()+""));
					((TextView)findViewById(R.id.total)).setText(StringUtil.convertRedColor(" 件商品，总金额：", "￥"+total_product_price));
					settlement.requestFocus();
				}
			}
		},false);
	}
	/**
	 * @param WhichView 0为空布局;1为购物车不为空布局;2为两者都隐藏
	 */
	private void showContent(int WhichView) {
		switch (WhichView) {
		case 0:
			findViewById(R.id.shopCartContent).setVisibility(View.GONE);
			findViewById(R.id.shop_empty).setVisibility(View.VISIBLE);
			findViewById(R.id.goShopping).requestFocus();
			break;
		case 1:
			findViewById(R.id.shopCartContent).setVisibility(View.VISIBLE);
			findViewById(R.id.shop_empty).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.shopCartContent).setVisibility(View.GONE);
			findViewById(R.id.shop_empty).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	private void doFavorite() {
		// The wishlist request is sent only when checkLogin(true) returns true.
		if(checkLogin(true)){
			addWishlistOperate=new AddWishlistOperate();
			Map<String, String> params=new HashMap<String, String>();
			params.put("product_id", goodsBean.getId());
			showProgressDialog(null);
			addWishlistOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if(addWishlistOperate.checkResponseAndShowMsg(ShopCartActivity.this)){
						DialogUtil.showToastMsg(ShopCartActivity.this, "收藏成功！");
					}
				}
			},false);
		}
	}
	
	
}
