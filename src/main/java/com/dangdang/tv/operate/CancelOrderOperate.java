/*
 * Sends the cancel_order action through BaseOperate with the caller's other parameters unchanged.
 */
package com.dangdang.tv.operate;

import java.util.Map;

/**
 * 取消当前订单
 */
public class CancelOrderOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "cancel_order");
		super.request(params);
	}
}
