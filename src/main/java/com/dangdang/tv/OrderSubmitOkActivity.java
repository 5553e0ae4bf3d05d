/*
 * Confirmation screen shown after an order is accepted, offering a way back to the home screen or
 * on to the order list.
 */
package com.dangdang.tv;

import android.os.Bundle;
import android.view.View;

/**
 * 提交订单成功界面
 */
public class OrderSubmitOkActivity extends NavigationActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordersubmitok);
		findViewById(R.id.goshopping).setOnClickListener(this);
		findViewById(R.id.orderInfo).setOnClickListener(this);
		findViewById(R.id.goshoppingLayout).setOnClickListener(this);
		findViewById(R.id.orderInfoLayout).setOnClickListener(this);
		// Sets the initial focus on the keep-shopping button.
		findViewById(R.id.goshopping).requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Each button and the layout around it lead to the same screen, so a click on either
		// works.
		switch (v.getId()) {
		case R.id.goshoppingLayout:
			startOtherActivity(HomeActivity.class, true);
			break;
		case R.id.goshopping:
			startOtherActivity(HomeActivity.class, true);
			break;
		case R.id.orderInfoLayout:
			startOtherActivity(MyOrdersActivity.class, true);
			break;
		case R.id.orderInfo:
			startOtherActivity(MyOrdersActivity.class, true);
			break;
		}
	}
}
