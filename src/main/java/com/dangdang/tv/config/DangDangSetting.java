/*
 * Holds process-wide request settings: constants for the API and the client, plus static fields
 * that init fills from the telephony service, the package manager, the display and
 * ClientStoreUtil. BaseOperate reads UDID, CLIENT_VERSION and DIFFERENCE_TIME on every request, so
 * init must run before the first one.
 */
package com.dangdang.tv.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;

import com.dangdang.tv.NavigationActivity;

public class DangDangSetting {

	/** 加密KEY */
	public static final String ENCODE_STR = "ENCODE_KEY_PLACEHOLDER";
	/** API地址 */
	public static final String API_URL = "http://api.store.example/index.php";
	/** 移动客户端标识 */
	public static final String USER_CLIENT = "smarttv";
	/** 默认每页记录数 */
	public static final int DEFAULT_PAGE_SIZE = 16;
	/** 手机UDID */
	public static String UDID = "";
	/** 服务器与客户端的时间差,单位：秒 */
	public static int DIFFERENCE_TIME = 0;
	/** 客户端的程序版本号 */
	public static String CLIENT_VERSION = "";
	/** 客户端的宽度 */
	public static int CLIENT_WIDTH = 1000;

	/** 连接服务器超时时间 */
	public static final int TIMEOUT_TIME = 1000 * 15;
	/** 切换 */
	public static final int TAB_CHANGE = 183;
	/** 菜单KEY */
	public static final int MENU_KEY = KeyEvent.KEYCODE_MENU;

	/**
	 * The context must be an Activity, because the display is reached through its window manager;
	 * any other context fails the cast.
	 */
	public static void init(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		UDID = mTelephonyMgr.getDeviceId();
		// A null device id falls back to the stored random identifier from ClientStoreUtil.
		if (UDID == null) {
			UDID = ClientStoreUtil.getUDID(context);
		}
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// If the lookup fails, CLIENT_VERSION stays empty, which BaseOperate treats as not
			// initialized.
			CLIENT_VERSION = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		CLIENT_WIDTH = display.getWidth();
		NavigationActivity.shopCartNum = ClientStoreUtil.getShopCartNum(context);
		DIFFERENCE_TIME = ClientStoreUtil.getDifferenceTime(context);

	}
}
