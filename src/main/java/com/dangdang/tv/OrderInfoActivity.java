/*
 * Shows read-only details of an existing order whose id arrives in the intent extras. onCreate
 * checks the id, and requestGetOrder fetches the order. Its callback closes the screen on failure,
 * or fills in the receiver, goods, invoice and totals through showOrderInfo.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.tv.bean.GoodsBean;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetOrderOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取我的订单信息界面
 */
public class OrderInfoActivity extends NavigationActivity {
	/**
	 * Extras key under which callers pass the order id.
	 */
	public static final String REQUEST_ORDER_ID = "id";
	private GetOrderOperate getOrderOperate;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString(REQUEST_ORDER_ID);
		}
		// A missing bundle leaves orderId null, which counts as blank here, so the screen ends
		// before any layout is set.
		if (StringUtil.isBlank(orderId)) {
			DialogUtil.showToastMsg(this, "缺少订单编号");
			finish();
		} else {
			setContentView(R.layout.orderinfo);
			requestGetOrder();
		}
	}

	private void requestGetOrder() {
		showWaitingProgressDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "get_order");
		params.put("order_id", orderId);
		getOrderOperate = new GetOrderOperate();
		getOrderOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				// The progress dialog is closed only on the success path, just before the views
				// are filled.
				if (!getOrderOperate.checkResponseAndShowMsg(OrderInfoActivity.this)) {
					finish();
				} else {
					closeCurrentProgressDialog();
					showOrderInfo();
				}
			}
		}, false);
	}

	private void showOrderInfo() {
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		// Each part is followed by a comma, so the text reads like "name,address,phone," with a
		// trailing comma.
		StringBuilder address = new StringBuilder();
		address.append(getOrderOperate.getOrderBean().getReceiverName()).append(",");
		address.append(getOrderOperate.getOrderBean().getReceiverAddress()).append(",");
		address.append(getOrderOperate.getOrderBean().getReceiverMobilePhone()).append(",");

		((TextView) findViewById(R.id.orderId)).setText(getOrderOperate.getOrderBean().getOrderId());

		((TextView) findViewById(R.id.createDate)).setText(getOrderOperate.getOrderBean().getOrderCreationDate());
		((TextView) findViewById(R.id.address)).setText(address.toString());
		((TextView) findViewById(R.id.shipType)).setText(getOrderOperate.getOrderBean().getShipType());
		((TextView) findViewById(R.id.payWay)).setText(getOrderOperate.getOrderBean().getPayTypeName());

		List<GoodsBean> goodsBeanList = getOrderOperate.getGoodsBeanList();
		LinearLayout goodsContain = (LinearLayout) findViewById(R.id.goodsContain);
		// The goods container is filled only once per screen, so it is not cleared first. Unit
		// price comes from the sale price rather than the VIP price used on the edit screen.
		for (int i = 0; i < goodsBeanList.size(); i++) {
			GoodsBean bean = goodsBeanList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_orderedit, null);
			((TextView) view.findViewById(R.id.goodsNum)).setText(StringUtil.convertRedColor("数量：", bean.getCount()));
			((TextView) view.findViewById(R.id.sprice)).setText(StringUtil.convertRedColor("单价：", "￥" + bean.getSale_price()));
			((TextView) view.findViewById(R.id.goodsName)).setText(bean.getName());
			goodsContain.addView(view);
		}
		((TextView) findViewById(R.id.invoiceTitle)).setText("发票抬头：" + getOrderOperate.getInvoiceTitle());

		((TextView) findViewById(R.id.invoiceContent)).setText("发票内容：" + getOrderOperate.getInvoiceContent());

		// Same layout as the edit screen: goods total plus shipping, equals the server's payable
		// amount in red.
		String money = "支付总额：（商品总额）￥" + getOrderOperate.getOrderBean().getProductTotal() + " + （运费）￥" + getOrderOperate.getOrderBean().getShippingFee() + " = ";
		((TextView) findViewById(R.id.payable)).setText(StringUtil.convertRedColor(money, "￥" + getOrderOperate.getOrderBean().getPayable()));

	}
}
