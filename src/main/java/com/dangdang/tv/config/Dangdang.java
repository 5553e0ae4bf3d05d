/*
 * Application subclass that keeps the current user in memory only, plus a static helper that winds
 * the app back to its home screen.
 */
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

	public UserBean getUserBean() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Broadcasts a mode change, stops the log and image cache services, then starts HomeActivity
	 * with CLEAR_TOP so activities above it are finished; NEW_TASK lets this start from a
	 * non-activity context.
	 */
	public static void exitAppProcesses(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.APPBUTTON_CHENGED");
		intent.putExtra("mode", "0");
		context.sendBroadcast(intent);
		// 结束服务
		context.stopService(new Intent(context, LogFileService.class));
		context.stopService(new Intent(context, ImageFileCacheService.class));
		// 结束所有activity
		Intent homeIntent = new Intent(context, HomeActivity.class);
		homeIntent.putExtra("type", 0);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(homeIntent);
	}
}
