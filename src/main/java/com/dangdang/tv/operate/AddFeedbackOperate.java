/*
 * Sends the add_feedback action through BaseOperate, keeping the response without extra parsing.
 */
package com.dangdang.tv.operate;

import java.util.Map;

/**
 * 新增一条反馈
 */
public class AddFeedbackOperate extends BaseOperate {
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "add_feedback");
		super.request(params);
	}
}
