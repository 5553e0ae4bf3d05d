/*
 * Sends the delete_address action through BaseOperate; success can then be read with
 * checkResponse.
 */
package com.dangdang.tv.operate;

import java.util.Map;

/**
 * 删除地址
 */
public class DeleteAddressOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "delete_address");
		super.request(params);
	}
}
