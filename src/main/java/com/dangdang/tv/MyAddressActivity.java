/*
 * Lists the user's shipping addresses and lets each be set as current, edited or deleted through a
 * three-item dialog, with an add button capped at five entries. An add or edit returning RESULT_OK
 * and a successful delete each reload the list through requestGetAddress, which calls
 * adapter.clear and refills from GetAddressOperate. When opened with
 * OrderEditActivity.OPTIONS_IDS_KEY in its extras, the first dialog item returns the address to
 * the caller instead of calling the server. The tapped address is held in a field that the later
 * requests read.
 */
package com.dangdang.tv;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.tv.adapter.AddressAdapter;
import com.dangdang.tv.bean.AddressBean;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.DefaultAddressOperate;
import com.dangdang.tv.operate.DeleteAddressOperate;
import com.dangdang.tv.operate.GetAddressOperate;
import com.dangdang.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “我的地址簿”界面
 */
public class MyAddressActivity extends NavigationActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Extra key under which the chosen AddressBean is returned to the caller.
	 */
	public static final String RETURN_ADDRESS = "address";

	/**
	 * Order matters: the dialog's which index 0, 1 and 2 maps to set current, edit and delete in
	 * onItemClick.
	 */
	private static final String[] CONTENTS = new String[] { "设为当前收货地址", "编辑地址", "删除地址" };

	private GetAddressOperate getAddressOperate;
	private DefaultAddressOperate defaultAddressOperate;
	private DeleteAddressOperate deleteAddressOperate;
	private List<AddressBean> addressBeanList;
	private AddressAdapter adapter;
	private AddressBean addressBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaddress);
		ListView listView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.add).setOnClickListener(this);
		addressBeanList = new ArrayList<AddressBean>();
		adapter = new AddressAdapter(this, addressBeanList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.add).requestFocus();
		requestGetAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			// The count comes from the adapter, so with five loaded the button only shows a toast
			// until one is deleted.
			if(adapter.getCount() == 5) {
				DialogUtil.showToastMsg(this, "您最多只能保存5个地址");
			} else {
				startOtherActivity(MyAddressEditActivity.class, null, 0);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept in a field because the dialog callback and the default and delete requests read it
		// later.
		addressBean = adapter.getItem(position);
		DialogUtil.showListViewDialog(this, "收货地址管理", CONTENTS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					requestDefaultAddress();
					break;
				case 1:
					Bundle bunlde = new Bundle();
					bunlde.putSerializable("addressBean", addressBean);
					// Request code 0 is shared with adding; onActivityResult ignores the code and
					// reloads on any RESULT_OK.
					startOtherActivity(MyAddressEditActivity.class, bunlde, 0);
					break;
				case 2:
					requestDeleteAddress();
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			requestGetAddress();
		}
	}

	/**
	 * 获取收货地址
	 */
	private void requestGetAddress() {
		showWaitingProgressDialog();
		// The callback appends with addAll, so the adapter is cleared before each fetch.
		adapter.clear();
		getAddressOperate = new GetAddressOperate();
		getAddressOperate.asyncRequest(new HashMap<String, String>(), new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				// errorCode "2" is treated as an empty address book: only a toast, and the screen
				// stays open. Other failures show their message and close the screen.
				if ("2".equals(getAddressOperate.getResponse().opt("errorCode"))) {
					DialogUtil.showToastMsg(MyAddressActivity.this, "尚未添加任何收货地址");
				} else if (!getAddressOperate.checkResponseAndShowMsg(MyAddressActivity.this)) {
					finish();
				}else{
					addressBeanList.addAll(getAddressOperate.getAddressBeanList());
					adapter.notifyDataSetChanged();
				}
			}
		}, false);
	}

	/**
	 * 请求设置默认地址
	 */
	private void requestDefaultAddress() {
		Bundle bundle = getIntent().getExtras();
		// This key marks use as a picker from the order screen: the address goes back as an extra
		// and no server call is made.
		if (bundle != null && bundle.containsKey(OrderEditActivity.OPTIONS_IDS_KEY)) {
			Intent intent = new Intent();
			intent.putExtra(RETURN_ADDRESS, addressBean);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showWaitingProgressDialog();
			Map<String, String> params = new HashMap<String, String>();
			params.put("address_id", addressBean.getAddr_id());
			defaultAddressOperate = new DefaultAddressOperate();
			defaultAddressOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
				@Override
				public void callBack() {
					closeCurrentProgressDialog();
					if (defaultAddressOperate.checkResponseAndShowMsg(MyAddressActivity.this)) {
						DialogUtil.showToastMsg(MyAddressActivity.this, "设置收货地址成功");
					}
				}
			}, false);
		}
	}

	/**
	 * 请求删除地址
	 */
	private void requestDeleteAddress() {
		showWaitingProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("address_id", addressBean.getAddr_id());
		deleteAddressOperate = new DeleteAddressOperate();
		deleteAddressOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (deleteAddressOperate.checkResponseAndShowMsg(MyAddressActivity.this)) {
					DialogUtil.showToastMsg(MyAddressActivity.this, "删除地址成功");
					// A successful delete reloads the list, so the adapter no longer shows the
					// removed entry.
					requestGetAddress();
				}
			}
		}, false);
	}
}
