/*
 * Collects a username and password, checks that neither is blank, and sends them through
 * LoginUserOperate on a worker. handleMessage then reports errors, or saves the user globally and
 * in storage. After success it either forwards to the activity whose class name came in the
 * FORWARD_CLASS extra or returns RESULT_OK to its caller. The register button starts
 * RegisterActivity with request code 100, and its result fills the form and logs in at once.
 */
package com.dangdang.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.operate.LoginUserOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.EditTextHelpUtil;
import com.dangdang.tv.util.NetOperateUtil;
import com.dangdang.tv.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * @Title: LoginActivity.java 
 */

public class LoginActivity extends NavigationActivity implements View.OnClickListener {

	private EditText username;
	private EditText password;
	private CheckBox isAutoLogin;
	
	private LoginUserOperate loginUserOperate;
	/**
	 * Extra key holding a fully qualified activity class name to open after a successful login.
	 */
	public static final String FORWARD_CLASS = "class";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.loginin).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		isAutoLogin = (CheckBox) findViewById(R.id.isAutoLogin);
		username.setOnKeyListener(new EditTextHelpUtil(this));
		password.setOnKeyListener(new EditTextHelpUtil(this));
		UserBean bean = ClientStoreUtil.getUserBean(this);
		// Only the username is restored from storage; password and auto-login are reset, so the
		// user must enter them again.
		if(bean != null) {
			username.setText(bean.getUsername());
			password.setText("");
			isAutoLogin.setChecked(false);
		}
		username.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginin: //用户登录请求
			requestLogin();
			break;
		case R.id.register: //跳转到注册界面
			startOtherActivity(RegisterActivity.class, null, 100);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		closeCurrentProgressDialog();
		if(!loginUserOperate.checkResponse()) {
			String errorMsg = loginUserOperate.getErrorMsg();
			// A message starting with "密码错误" is replaced by a generic username-or-password toast;
			// any other failure shows the operate's own message.
			if( (errorMsg != null) && (errorMsg.startsWith("密码错误")) ) {
				DialogUtil.showToastMsg(this, "用户名或密码错误，请重试");
			} else {
				loginUserOperate.checkResponseAndShowMsg(this);
			}
		} else { //添加全局对象
			UserBean bean = loginUserOperate.getUserBean();
			// The flag and credentials come from the form, so the stored user carries exactly what
			// was typed and whether auto-login was ticked.
			bean.setAutoLogin(isAutoLogin.isChecked());
			bean.setUsername(username.getText().toString());
			bean.setPassword(password.getText().toString());
			getDangdang().setUser(bean);
			ClientStoreUtil.setUserBean(this, bean);
			
			Bundle bundle = getIntent().getExtras();
			if( (bundle != null) && (bundle.containsKey(LoginActivity.FORWARD_CLASS)) ) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> targetClass = (Class<? extends Activity>) Class.forName(bundle.getString(LoginActivity.FORWARD_CLASS));
					if(targetClass != null) {
						startOtherActivity(targetClass, bundle, true);
					}
					// Returning here skips setResult, so a forwarded login sends no result to the
					// caller.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 matches the request code used when opening RegisterActivity.
		if( (100 == requestCode)
				&& (resultCode == RESULT_OK) 
				&& (data != null)) {
			if(data.getStringExtra("username") != null) {
				username.setText(data.getStringExtra("username"));
			}
			if(data.getStringExtra("password") != null) {
				password.setText(data.getStringExtra("password"));
			}
			// Login runs with whatever is in the form, so a missing password extra leaves the
			// field as it was and requestLogin's blank check still applies.
			requestLogin();
		}
	}
	
	/**
	 * 请求登录服务器
	 */
	private void requestLogin() {
		if(StringUtil.isBlank(username.getText().toString())) {
			DialogUtil.showToastMsg(this, "登录名称未填写");
		} else if(StringUtil.isBlank(password.getText().toString())) {
			DialogUtil.showToastMsg(this, "登录密码未填写");
		} else {
			showWaitingProgressDialog();
			NetOperateUtil.newThreadWork(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", username.getText().toString());
					params.put("password", password.getText().toString());
					params.put("union_id", "");
					loginUserOperate = new LoginUserOperate();
					loginUserOperate.request(params);
					sendMessage(getHandler().obtainMessage());
				}
			});
		}
	}
}
