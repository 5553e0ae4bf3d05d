/*
 * Small text helpers: a blank test, random strings of letters and digits, and two builders of
 * styled text. One builder colors a value red after its label; the other strikes through a whole
 * string.
 */
package com.dangdang.tv.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.util.Random;

/**
 * 字符串帮助类
 */
public class StringUtil {

	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random random = new Random();

	/**
	 * null、空串和只含空白的串都算空
	 */
	public static boolean isBlank(String str) {
		// trim drops leading and trailing characters up to the space character, so "\t \n" counts
		// as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 生成长度为length的随机字符串（字母和数字）
	 */
	public static String randomString(int length) {
		// Each character is drawn on its own from the 62 in RANDOM_CHARS. Length 0 gives "", and a
		// negative length makes the StringBuilder constructor throw.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 返回label + value，其中value显示为红色
	 */
	public static CharSequence convertRedColor(String label, String value) {
		String start = label == null ? "" : label;
		String end = value == null ? "" : value;
		SpannableString text = new SpannableString(start + end);
		// The span covers only the value: label "价格：" (3 chars) with value "19.80" colors indexes
		// 3 to 8 red.
		text.setSpan(new ForegroundColorSpan(Color.RED), start.length(), start.length() + end.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * 整段文字加删除线
	 */
	public static CharSequence convertStrikethrough(String str) {
		SpannableString text = new SpannableString(str == null ? "" : str);
		text.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
