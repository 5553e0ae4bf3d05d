/*
 * Sends the multi_update_cart action through the base request; reply handling stays with the base
 * class.
 */
package com.dangdang.tv.operate;

import java.util.Map;

public class MultiUpdateCartOperate extends BaseOperate {

	@Override
	public void request(Map<String, String> params) {
		params.put("action", "multi_update_cart");
		super.request(params);
	}
	
}
