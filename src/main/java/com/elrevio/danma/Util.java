/*
 * Decodes Base64 written over a custom 64-character alphabet. Each character is mapped back to the
 * standard alphabet by its position in the table, and the result is decoded with Android's Base64.
 * BaseUtil.decode relies on the IllegalArgumentException to tell encoded text from plain text.
 */
package com.elrevio.danma;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Util {

	//标准 Base64 字母表
	static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * 自定义字母表的 Base64 解码：table 的 64 个字符依次代表 A–Z a–z 0–9 + /，'=' 为填充
	 * @throws IllegalArgumentException data 不是这种编码时
	 */
	public String base64de(String data, String charset, String table) {
		StringBuilder sb = new StringBuilder();
		for (char c : data.toCharArray()) {
			int i = table.indexOf(c);
			// '=' is let through as padding even when the table lacks it; any other character
			// outside the table stops decoding here.
			if (c != '=' && i < 0) {
				throw new IllegalArgumentException("not in table: " + c);
			}
			sb.append(c == '=' ? c : STANDARD.charAt(i));
		}
		try {
			// Android's Base64.decode also throws IllegalArgumentException on malformed input, so
			// that case reaches the caller the same way.
			return new String(Base64.decode(sb.toString(), Base64.NO_WRAP), charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
