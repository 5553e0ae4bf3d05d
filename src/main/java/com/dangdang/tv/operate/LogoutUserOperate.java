/*
 * Sends the logout_user action through the base request, with no reply parsing of its own.
 */
package com.dangdang.tv.operate;

import java.util.Map;

public class LogoutUserOperate extends BaseOperate {

	@Override
	public void request(Map<String, String> params) {
		params.put("action", "logout_user");
		super.request(params);
	}
}
