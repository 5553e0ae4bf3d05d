/*
 * Sends the delete_wishlist action through BaseOperate with the caller's remaining parameters.
 */
package com.dangdang.tv.operate;

import java.util.Map;

public class DeleteWishlistOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "delete_wishlist");
		super.request(params);
	}
}
