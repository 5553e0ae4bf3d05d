/*
 * Sends the default_address action through BaseOperate; results are read from its stored response.
 */
package com.dangdang.tv.operate;

import java.util.Map;

/**
 * 设置默认地址
 */
public class DefaultAddressOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "default_address");
		super.request(params);
	}
}
