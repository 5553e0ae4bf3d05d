/*
 * Sends the reg2 action through the base request, adding nothing else.
 */
package com.dangdang.tv.operate;

import java.util.Map;

public class UserReg2Operate extends BaseOperate {

	@Override
	public void request(Map<String, String> params) {
		params.put("action", "reg2");
		super.request(params);
	}

}
