/*
 * Parses a trimmed int, returning defaultValue for null, empty or bad input: " 7 " gives 7, "x"
 * the default.
 */
package com.dangdang.tv.util;

public class NumberUtil {

	public static int parseInt(String str,int defaultValue){
		if(str != null && !str.equals("")){
			try {
				defaultValue = Integer.parseInt(str.trim());
			} catch (NumberFormatException e) {
				LogUtil.ex(NumberUtil.class, e);
			}
		}
		return defaultValue;
	}
	
}
