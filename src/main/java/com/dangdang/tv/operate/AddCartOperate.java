/*
 * Requests the add_cart action; the response is kept by BaseOperate and gets no extra parsing
 * here.
 */
package com.dangdang.tv.operate;

import java.util.Map;

import org.json.JSONObject;

/**
 * 添加商品到购物车
 */
public class AddCartOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "add_cart");
		super.request(params);
	}

	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);

	}
}
