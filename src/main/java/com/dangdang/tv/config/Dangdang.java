package com.dangdang.tv.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dangdang.tv.HomeActivity;
import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.service.ImageFileCacheService;
import com.dangdang.tv.service.LogFileService;

public class Dangdang extends Application {
	private UserBean user;

	public UserBean getUser_2() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static void exitAppProcesses(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.APPBUTTON_CHENGED");
		intent.putExtra("mode", "0");
		context.sendBroadcast(intent);
		// 结束服务
		Intent intent1 = new Intent(context, LogFileService.class);
		context.stopService(intent1);
		Intent intent2 = new Intent(context, ImageFileCacheService.class);
		context.stopService(intent2);
		// 结束所有activity
		Intent aintent = new Intent(context, HomeActivity.class);
		aintent.putExtra("type", 0);
		aintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(aintent);
	}
}
