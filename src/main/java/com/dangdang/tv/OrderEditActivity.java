/*
 * Lets the user review a pending order for one shop, change its delivery address, delivery time
 * and invoice, and then submit it. onCreate reads the shop id array from the intent extras and
 * fetches the order flow. That callback either sends the user to the address picker (error 25 or
 * 20), closes the screen, or renders the order through showOrderInfo. Every later change is sent
 * as an async request keyed by shopIds[0], and a saved address triggers a fresh order-flow fetch
 * that rebuilds the screen. Ship-date options and invoice contents are fetched on first use and
 * kept in fields; submitting posts the invoice first when the checkbox is ticked.
 */
package com.dangdang.tv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.tv.bean.AddressBean;
import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetOrderFlowOperate;
import com.dangdang.tv.operate.ListInvoiceTypeOperate;
import com.dangdang.tv.operate.ListShipDateTypeNewOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改订单送货地址/发票信息界面
 */
public class OrderEditActivity extends NavigationActivity implements View.OnClickListener {
	/**
	 * Request code used when the order cannot go on without an address: a non-OK result for it
	 * closes this screen, and a failed save reopens the picker.
	 */
	public static final int NEED_ADDRESS = 101;
	/**
	 * Request code for an optional change: cancelling it leaves the screen untouched, and a failed
	 * save only shows the server message.
	 */
	public static final int CHANGE_ADDRESS = 102;

	/**
	 * Extras key for the shop id array; only element 0 is ever sent to the server.
	 */
	public static String OPTIONS_IDS_KEY = "ids";

	private CheckBox checkBox;
	private TextView invoiceTitle;
	private Button sendDate;
	private Button invoiceContentButton;
	private Button myaddress;
	/**
	 * Each generic action request stores a fresh instance here, and its callback reads the
	 * response back through this field.
	 */
	private BaseOperate baseOperate;
	private GetOrderFlowOperate getOrderFlowOperate;
	private ListShipDateTypeNewOperate listShipDateTypeNewOperate;
	private ListInvoiceTypeOperate listInvoiceTypeOperate;
	private AddressBean addressBean;
	private List<GoodsBean> goodsBeanList;
	/**
	 * Parallel to keys: values[i] is the label shown in the dialog and on the button for keys[i].
	 * Both are null until fetched, and showOrderInfo nulls them so the list is fetched again after
	 * each order reload.
	 */
	private String[] values;
	private String[] keys;
	/**
	 * Null means not fetched yet; an empty array means fetched but there is nothing to offer.
	 * showOrderInfo does not reset it.
	 */
	private String[] invoiceContents;
	/**
	 * Key of the ship date the server last accepted; choosing the same key again sends nothing.
	 */
	private String currentSelectKey = "";
	public String order_items_type;
	public String[] shopIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// A missing or empty id array ends the screen before the layout is set, and the return is
		// needed because every request indexes shopIds[0].
		if (bundle != null && bundle.containsKey(OPTIONS_IDS_KEY)) {
			shopIds = bundle.getStringArray(OPTIONS_IDS_KEY);
		}
		if (shopIds == null || shopIds.length == 0) {
			DialogUtil.showToastMsg(this, "缺少商户编号信息");
			finish();
			return;
		}

		setContentView(R.layout.orderedit);

		checkBox = (CheckBox) findViewById(R.id.checkBox);
		invoiceTitle = (TextView) findViewById(R.id.invoiceTitle);
		sendDate = (Button) findViewById(R.id.sendDate);
		myaddress = (Button) findViewById(R.id.myaddress);
		findViewById(R.id.submit).setOnClickListener(this);
		invoiceContentButton = (Button) findViewById(R.id.invoiceContentButton);
		invoiceContentButton.setOnClickListener(this);

		myaddress.setOnClickListener(this);
		sendDate.setOnClickListener(this);

		// The order content only appears after this fetch succeeds, because showOrderInfo is what
		// makes the scroll view visible.
		requestGetOrderFlow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.myaddress:
			changeMyAddress();
			break;
		case R.id.sendDate:
			showShipDateTypeDialog();
			break;
		case R.id.invoiceContentButton:
			showInvoiceContentDialog();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//必须设置收货地址却未选择时结束该界面
		if (resultCode != Activity.RESULT_OK && requestCode == NEED_ADDRESS) {
			finish();
		} else if (resultCode == Activity.RESULT_OK) {
			AddressBean bean = (AddressBean) data.getSerializableExtra("address");
			changeAddress(bean.getAddr_id(), requestCode);
		}
	}

	private void showOrderInfo() {
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		LinearLayout goodsContain = (LinearLayout) findViewById(R.id.goodsContain);

		// Clears the goods rows so that a reload after an address change does not append
		// duplicates.
		goodsContain.removeAllViews();

		values = null;
		keys = null;
		// On a reload the listener set below is already attached, so this also hides the invoice
		// sections; the next two lines hide them anyway for the first call.
		checkBox.setChecked(false);
		findViewById(R.id.invoiceContentLayout).setVisibility(View.GONE);
		findViewById(R.id.invoiceTitleLayout).setVisibility(View.GONE);
		addressBean = getOrderFlowOperate.getAddressBean();
		goodsBeanList = getOrderFlowOperate.getGoodsBeanList();

		myaddress.setText(addressBean.toString());
		myaddress.requestFocus();

		for (int i = 0; i < goodsBeanList.size(); i++) {
			GoodsBean bean = goodsBeanList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_orderedit, null);
			((TextView) view.findViewById(R.id.goodsNum)).setText(StringUtil.convertRedColor("数量：", bean.getCount()));
			((TextView) view.findViewById(R.id.sprice)).setText(StringUtil.convertRedColor("单价：", "￥" + bean.getVip_price()));
			((TextView) view.findViewById(R.id.goodsName)).setText(bean.getName());
			goodsContain.addView(view);
		}

		// No arithmetic happens here: goods total, shipping and payable all come from the server.
		// Totals of 100 and 5 render as "...￥100 + （运费）￥5 = " followed by the payable amount in
		// red.
		String money = "支付总额：（商品总额）￥" + getOrderFlowOperate.getBargin_total() + " + （运费）￥" + getOrderFlowOperate.getShipping_fee() + " = ";
		((TextView) findViewById(R.id.allPayMoney)).setText(StringUtil.convertRedColor(money, "￥" + getOrderFlowOperate.getPayable()));
		invoiceTitle.setText(getOrderFlowOperate.getInvoice_title());
		// submitInvoice rejects exactly this placeholder text, so the two strings must stay
		// identical.
		invoiceContentButton.setText("选择发票内容");
		// The listener is replaced on each reload and shows both invoice sections only while the
		// box is ticked.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					findViewById(R.id.invoiceContentLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.invoiceTitleLayout).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.invoiceContentLayout).setVisibility(View.GONE);
					findViewById(R.id.invoiceTitleLayout).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 修改地址
	 */
	private void changeMyAddress() {
		// Passes the same extras on, so the shop ids travel to the address screen along with the
		// CHANGE_ADDRESS request code.
		startOtherActivity(MyAddressActivity.class, getIntent().getExtras(), CHANGE_ADDRESS);
	}

	/**
	 * 修改收货地址
	 */
	private void changeAddress(String addressId, final int requestCode) {
		showWaitingProgressDialog();
		baseOperate = new BaseOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "save_address");
		params.put("address_id", addressId);
		params.put("shop_id", shopIds[0]);
		params.put("order_items_type", getOrderFlowOperate.getOrder_items_type());

		baseOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				// The progress dialog is closed here only on failure; on success it stays open
				// until the order-flow callback closes it.
				if (!baseOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
					closeCurrentProgressDialog();
					//没有收货地址需要继续获取收货地址
					if (requestCode == NEED_ADDRESS) {
						startOtherActivity(MyAddressActivity.class, getIntent().getExtras(), requestCode);
					}
				} else {
					// Re-fetching rebuilds the whole screen, because a new address can change the
					// shipping fee and the payable total.
					requestGetOrderFlow();
				}
			}
		}, false);
	}

	/**
	 * 显示选择送货时间对话框
	 */
	private void showShipDateTypeDialog() {
		// With no options loaded this fetches them, and that callback calls this method again,
		// which then opens the dialog.
		if (keys == null) {
			requestListShipDateTypeNew();
		} else {
			DialogUtil.showListViewDialog(this, "选择送货时间", values, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					if (keys[which] != null && keys[which].equals(currentSelectKey)) {
						return;
					}

					// The button and currentSelectKey change only after the server accepts the
					// choice.
					requestSubmitShipDateType(which);
				}
			});
		}
	}

	private void requestSubmitShipDateType(final int which) {
		showWaitingProgressDialog();
		baseOperate = new BaseOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "submit_ship_date_type");
		params.put("ship_date_type", keys[which]);
		params.put("shop_id", shopIds[0]);

		baseOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (baseOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
					currentSelectKey = keys[which];
					sendDate.setText(values[which]);
				}
			}
		}, false);
	}

	//获取送货类型
	private void requestListShipDateTypeNew() {
		showWaitingProgressDialog();
		listShipDateTypeNewOperate = new ListShipDateTypeNewOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "list_ship_date_type_new");
		listShipDateTypeNewOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (listShipDateTypeNewOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
					// keys and values are turned into arrays of matching order, so a dialog index
					// picks both the key sent and the label shown.
					keys = listShipDateTypeNewOperate.getKeys().toArray(new String[0]);
					values = listShipDateTypeNewOperate.getValues().toArray(new String[0]);
					showShipDateTypeDialog();
				}
			}
		}, true);
	}

	//显示选择发票内容对话框
	private void showInvoiceContentDialog() {
		if (invoiceContents == null) {
			requestListInvoiceType();
		} else {
			if (invoiceContents.length == 0) {
				DialogUtil.showToastMsg(this, "没有发票内容可供选择");
			} else {
				DialogUtil.showListViewDialog(this, "选择发票内容", invoiceContents, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						// This only updates the button; the content is sent later, when the order
						// is submitted.
						invoiceContentButton.setText(invoiceContents[which]);
					}
				});
			}
		}
	}

	//获取发票内容类型
	private void requestListInvoiceType() {
		showWaitingProgressDialog();
		listInvoiceTypeOperate = new ListInvoiceTypeOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "list_invoice_type");
		listInvoiceTypeOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (listInvoiceTypeOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
					invoiceContents = listInvoiceTypeOperate.getContents().toArray(new String[0]);
					showInvoiceContentDialog();
				}
			}
		}, true);
	}

	private void requestGetOrderFlow() {
		showWaitingProgressDialog();
		// A new operate replaces the old one so that showOrderInfo and changeAddress read the
		// latest response.
		getOrderFlowOperate = new GetOrderFlowOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shopIds[0]);
		getOrderFlowOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				order_items_type = getOrderFlowOperate.getOrder_items_type();
				// Defaults to -1 when errorCode is absent. Codes 25 and 20 are checked before the
				// generic response check, so they send the user to pick an address instead of
				// closing the screen.
				int errorCode = getOrderFlowOperate.getResponse().optInt("errorCode", -1);
				// 25: 未设置收货地址；20: 收货地址不支持货到付款
				if (errorCode == 25) {
					DialogUtil.showToastMsg(OrderEditActivity.this, "请先设置你的收货地址");
					startOtherActivity(MyAddressActivity.class, getIntent().getExtras(), NEED_ADDRESS);
				} else if (errorCode == 20) {
					DialogUtil.showToastMsg(OrderEditActivity.this, "你当前的收货地址不支持货到付款，请重新编辑收货地址或者新增一个收货地址");
					startOtherActivity(MyAddressActivity.class, getIntent().getExtras(), NEED_ADDRESS);
				} else {
					// Any other failure closes the screen.
					if (!getOrderFlowOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
						finish();
					} else {
						showOrderInfo();
					}
				}
			}
		}, false);
	}

	/**
	 * 提交订单，勾选发票时先提交发票信息
	 */
	private void submit() {
		if (checkBox.isChecked()) {
			submitInvoice();
		} else {
			submitOrderFlow();
		}
	}

	/**
	 * 提交订单流程
	 */
	private void submitOrderFlow() {
		showWaitingProgressDialog();
		baseOperate = new BaseOperate();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "submit_order_flow");
		params.put("shop_id", shopIds[0]);
		baseOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				closeCurrentProgressDialog();
				if (baseOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
					// The cart count is reset to 0 only once the server accepts the order.
					updateShopCartNum(0);
					startOtherActivity(OrderSubmitOkActivity.class, true);
				}
			}
		}, false);
	}

	/**
	 * 改变发票信息
	 */
	private void submitInvoice() {
		// A title and a chosen content, not the button's placeholder, are needed before anything is
		// sent.
		if (StringUtil.isBlank(invoiceTitle.getText().toString())) {
			DialogUtil.showToastMsg(this, "请填写发票抬头信息");
		} else if (StringUtil.isBlank(invoiceContentButton.getText().toString())
				|| "选择发票内容".equals(invoiceContentButton.getText().toString())) {
			DialogUtil.showToastMsg(this, "请选择发票内容信息");
		} else {
			showWaitingProgressDialog();
			baseOperate = new BaseOperate();
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", "submit_invoice");
			params.put("shop_id", shopIds[0]);
			params.put("invoice_title", invoiceTitle.getText().toString());
			params.put("invoice_content", invoiceContentButton.getText().toString());

			baseOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
				@Override
				public void callBack() {
					// On success the dialog is left open and the order is submitted next; on
					// failure the flow stops and the order is not submitted.
					if (!baseOperate.checkResponseAndShowMsg(OrderEditActivity.this)) {
						closeCurrentProgressDialog();
					} else {
						submitOrderFlow();
					}
				}
			}, false);
		}
	}
}
