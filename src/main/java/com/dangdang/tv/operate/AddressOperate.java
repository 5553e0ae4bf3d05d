/*
 * Passes requests straight to BaseOperate, so the caller must put the action into params before
 * calling request.
 */
package com.dangdang.tv.operate;

import java.util.Map;

import org.json.JSONObject;

/**
 * 地址请求，action由调用方传入
 */
public class AddressOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		super.request(params);
	}

	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
	}
}
