/*
 * Persists client state on the device in two stores. The user bean is written by Java
 * serialization into a private app file. The cart count, device identifier and server time offset
 * live in one private SharedPreferences store. Every read falls back to a default instead of
 * failing, and every write is committed synchronously.
 */
package com.dangdang.tv.config;

import android.content.Context;

import com.dangdang.tv.bean.UserBean;
import com.dangdang.tv.util.LogUtil;
import com.dangdang.tv.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClientStoreUtil {
	public static final String STORE = "dangdang_setting";
	public static final String FILE_NAME = "dangdang_user";

	/**
	 * Returns a fresh empty UserBean when the file is missing, unreadable or holds an incompatible
	 * object, so this path never returns null; the failure is only logged.
	 */
	public static UserBean getUserBean(Context context) {
		UserBean user = new UserBean();
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(FILE_NAME));
			user = (UserBean) ois.readObject();
		} catch (Exception e) {
			LogUtil.i(ClientStoreUtil.class, e.getClass().getName() + ":"
					+ e.getLocalizedMessage());
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return user;
	}

	/**
	 * Overwrites the whole file with the given bean; write errors are logged and swallowed, so the
	 * caller gets no signal of failure.
	 */
	public static void setUserBean(Context context, UserBean userBean) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(context.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE));
			oos.writeObject(userBean);
		} catch (Exception e) {
			LogUtil.w(ClientStoreUtil.class, e.getClass().getName() + ":"
					+ e.getLocalizedMessage());
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static int getShopCartNum(Context context) {
		return context
				.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.getInt("shopCartNum",
						0);
	}

	public static void updateShopCartNum(Context context, int num) {
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.edit().putInt("shopCartNum", num)
				.commit();
	}

	public static String getUDID(Context context) {
		String UDID = context
				.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.getString("UDID", "");
		// On the first call no identifier is stored, so a 15-character random one is generated and
		// committed; later calls return that same value.
		if (StringUtil.isBlank(UDID)) {
			UDID = StringUtil.randomString(15);
			context
					.getSharedPreferences(STORE, Context.MODE_PRIVATE)
					.edit()
					.putString("UDID", UDID)
					.commit();
		}
		return UDID;
	}

	public static int getDifferenceTime(Context context) {
		return context
				.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.getInt("DifferenceTime", 0);
	}

	public static void updateDifferenceTime(Context context, int diffTime) {
		context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
				.edit().putInt("DifferenceTime", diffTime).commit();
	}

}
