/*
 * Sends the add_wishlist action through BaseOperate; the caller reads the raw response afterwards.
 */
package com.dangdang.tv.operate;

import java.util.Map;

/**
 * 添加一条wishlist
 */
public class AddWishlistOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "add_wishlist");
		super.request(params);
	}

}
