/*
 * Converts text to and from the verification server's encoding. encode does standard Base64 and
 * then swaps each symbol for the PASSLIST character at the same position. decode hands the reverse
 * mapping to Util.base64de.
 */
package com.elrevio.danma;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 与验证服务器之间的编码：字母表为 EasyConfig.PASSLIST 的 Base64
 */
public class BaseUtil {

	public static String encode(String text, String charset) {
		try {
			String std = Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
			StringBuilder sb = new StringBuilder();
			for (char c : std.toCharArray()) {
				// '=' padding is kept as is, and every other symbol is looked up by position. For
				// example, Base64 'Q' sits at index 16 of STANDARD and becomes
				// PASSLIST.charAt(16), so PASSLIST needs at least 64 characters.
				sb.append(c == '=' ? c : EasyConfig.PASSLIST.charAt(Util.STANDARD.indexOf(c)));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	//不是这种编码的文字（如"网络错误"）原样返回
	public static String decode(String text, String charset) {
		try {
			// Text is treated as plain only when base64de throws, so plain text made only of table
			// characters would still be decoded.
			return new Util().base64de(text, charset, EasyConfig.PASSLIST);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
