/*
 * Computes MD5 digests as lowercase hexadecimal text.
 */
package com.dangdang.tv.util;

import java.security.MessageDigest;

/**
 * 摘要帮助类
 */
public class DigestUtil {

	/**
	 * 返回32位小写十六进制的MD5（按UTF-8取字节），出错时返回空串
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xFF reads the byte as unsigned: -1 becomes 255, which is written
				// "ff".
				String hex = Integer.toHexString(b & 0xFF);
				// Pads one-digit values such as 0x0a ("a") to "0a", so the 16 digest bytes always
				// give 32 characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.ex(DigestUtil.class, e);
			return "";
		}
	}
}
