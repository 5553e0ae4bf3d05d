/*
 * Serializable profile of the signed-in user, plus the credentials and auto-login choice used at
 * login. Of its nine fields, only nickname, username, password and the auto-login flag can be read
 * back; the rest are set only. After logout, the account test expects the stored copy to keep the
 * username, with an empty password and auto-login off.
 */
package com.dangdang.tv.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
	/**
	 * Fixed so the copy saved in the file dangdang_user still reads back after a rebuild.
	 */
	private static final long serialVersionUID = 1L;
	private String custid;
	private String cust_img;
	private String email;
	private String nickname;
	private String phone;
	private String viptype;
	private String username;
	private String password;
	//是否自动登录
	private boolean autoLogin;

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public void setCust_img(String cust_img) {
		this.cust_img = cust_img;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setViptype(String viptype) {
		this.viptype = viptype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
