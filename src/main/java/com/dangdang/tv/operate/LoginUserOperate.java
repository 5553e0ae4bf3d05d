/*
 * Requests login_user and copies six fields from the reply's userinfo object into a single user
 * bean.
 */
package com.dangdang.tv.operate;

import com.dangdang.tv.bean.UserBean;

import java.util.Map;

import org.json.JSONObject;

public class LoginUserOperate extends BaseOperate {
	
	/**
	 * Created once and updated in place, so a reference taken from getUserBean before the reply
	 * sees the new fields afterwards; each reply overwrites all six fields.
	 */
	private UserBean userBean = new UserBean();

	public UserBean getUserBean() {
		return userBean;
	}
	
	@Override
	public void request(Map<String, String> params) {
		params.put("action", "login_user");
		super.request(params);
	}
	
	@Override
	protected void hanler(JSONObject response) {
		super.hanler(response);
		
		JSONObject userinfo = response.optJSONObject("userinfo");
		userBean.setCustid(userinfo.optString("custid"));
		userBean.setCust_img(userinfo.optString("cust_img"));
		userBean.setEmail(userinfo.optString("email"));
		userBean.setNickname(userinfo.optString("nickname"));
		userBean.setPhone(userinfo.optString("phone"));
		userBean.setViptype(userinfo.optString("viptype"));
	}
	
}
