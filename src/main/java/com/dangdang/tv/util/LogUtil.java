/*
 * Wraps android.util.Log, tagging each message with the caller class's full name, with a constant
 * switch for each level.
 */
package com.dangdang.tv.util;

import android.util.Log;

public class LogUtil {
	
	/**
	 * 各级别日志开关
	 */
	private static final boolean D = true;
	
	private static final boolean E = true;
	
	private static final boolean I = true;
	
	private static final boolean W = true;
	
	public static void d(Class<?> logClass,String msg){
		if(D)
			Log.d(logClass.getName(),msg);
	}
	
	public static void e(Class<?> logClass,String msg){
		if(E)
			Log.e(logClass.getName(),msg);
	}
	
	/**
	 * 记录异常
	 * @param logClass
	 * @param e
	 */
	public static void ex(Class<?> logClass,Exception e){
		// Logged at error level as class name and localized message only, with no stack trace.
		LogUtil.e(logClass, e.getClass().getName() + ":" + e.getLocalizedMessage());
	}
	
	public static void i(Class<?> logClass,String msg){
		if(I)
			Log.i(logClass.getName(), msg);
	}
	
	public static void w(Class<?> logClass,String msg){
		if(W)
			Log.w(logClass.getName(), msg);
	}
}
