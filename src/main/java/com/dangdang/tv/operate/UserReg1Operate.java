/*
 * Sends the reg1 action through the base request, adding nothing else.
 */
package com.dangdang.tv.operate;

import java.util.Map;

public class UserReg1Operate extends BaseOperate {

	@Override
	public void request(Map<String, String> params) {
		params.put("action", "reg1");
		super.request(params);
	}

}
