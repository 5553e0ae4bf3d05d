/*
 * Runs at startup: initialises DangDangSetting and fetches a server timestamp through
 * GetTimesTampOperate on a worker. handleMessage then either exits on failure or stores the time
 * difference, starts the image cache and log file services and moves on. A stored user with
 * auto-login set is logged in first through login(), whose callback saves the outcome and then
 * opens HomeActivity; otherwise HomeActivity opens straight away.
 */
package com.dangdang.tv;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.config.ClientStoreUtil;
import com.dangdang.tv.config.DangDangSetting;
import com.dangdang.tv.operate.BaseOperate;
import com.dangdang.tv.operate.GetTimesTampOperate;
import com.dangdang.tv.operate.LoginUserOperate;
import com.dangdang.tv.util.DialogUtil;
import com.dangdang.tv.util.NetOperateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载界面,首先会初始化应用数据，然后判断用户是否存在，如果存在的话就会进行自动登录
 */

public class LoadingActivity extends BaseActivity {
	
	private TextView tipsText;
	private UserBean userBean;
	private GetTimesTampOperate getTimesTampOperate;
	private LoginUserOperate loginUserOperate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		tipsText = (TextView) findViewById(R.id.tipsText);
		tipsText.setText("初始化中");
		DangDangSetting.init(this);
		NetOperateUtil.newThreadWork(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				Message message = new Message();
				getTimesTampOperate = new GetTimesTampOperate();
				getTimesTampOperate.request(params);
				sendMessage(message);
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The timestamp must succeed before anything else; without it nothing is stored and the
		// app exits.
		if(!getTimesTampOperate.checkResponse()) {
			errorExit(getTimesTampOperate.getErrorMsg());
		} else {
			ClientStoreUtil.updateDifferenceTime(this, getTimesTampOperate.getDifferenceTime());
			// The global is read back from storage rather than from the operate, so it holds
			// whatever ClientStoreUtil saved.
			DangDangSetting.DIFFERENCE_TIME = ClientStoreUtil.getDifferenceTime(this);
			//获取用户数据
			userBean = ClientStoreUtil.getUserBean(this);
			//启动图片缓存服务
			startImageCacheService();
			startLogFileService();
			//是否需要登录
			if(userBean != null && userBean.isAutoLogin()) {
				login();
			} else {
				startOtherActivity(HomeActivity.class, true);
			}
		}
	}
	
	/**
	 * 错误退出
	 * @param msg
	 */
	private void errorExit(String msg) {
		DialogUtil.showToastMsg(this, msg);
		tipsText.setText("初始化失败,即将退出程序:" + msg);
		// The one-second delay leaves the toast and tip text visible before the process ends.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				System.exit(0);
			}
		}, 1000);
	}
	
	/**
	 * 进行登录的操作
	 */
	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userBean.getUsername());
		params.put("password", userBean.getPassword());
		// union_id is sent empty, the same as in the manual login in LoginActivity.
		params.put("union_id", "");
		loginUserOperate = new LoginUserOperate();
		loginUserOperate.asyncRequest(params, new BaseOperate.AsyncRequestCallBack() {
			@Override
			public void callBack() {
				if(loginUserOperate.checkResponse()) {
					tipsText.setText("自动登录成功,即将跳转到首页");
					// The stored credentials and auto-login flag are copied onto the returned user
					// bean, so the saved user can auto-login again with the same values.
					loginUserOperate.getUserBean().setAutoLogin(true);
					loginUserOperate.getUserBean().setUsername(userBean.getUsername());
					loginUserOperate.getUserBean().setPassword(userBean.getPassword());
					getDangdang().setUser(loginUserOperate.getUserBean());
					ClientStoreUtil.setUserBean(LoadingActivity.this, loginUserOperate.getUserBean());
				} else {
					tipsText.setText("即将跳转到首页");
					// On failure the stored user is replaced by a new UserBean; HomeActivity opens
					// either way.
					ClientStoreUtil.setUserBean(LoadingActivity.this, new UserBean());
				}
				startOtherActivity(HomeActivity.class, true);
			}
		}, false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Drawable d = ((ImageView)findViewById(R.id.logoBig)).getDrawable();
		// instanceof is also false for null, so only a BitmapDrawable logo has its bitmap
		// recycled.
		if (d != null && d instanceof BitmapDrawable) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
}
