/*
 * Small helpers for the app's screens. The card key is kept under one key of a private preferences
 * file, and the other methods test for a JSON object, hash text, hex-encode text and read the
 * device's ANDROID_ID, which the tests fix through Start.launch.
 */
package com.elrevio.danma;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EggUtil {

	private static final String PREFS = "kami";
	private static final String KEY = "km";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	//读取本地保存的卡密
	public static String dqkm(Context context) {
		// Gives "" when no key has been saved yet, so the card-key field starts empty on a first
		// launch.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	//保存卡密
	public static void bckm(Context context, String km) {
		// apply() updates the in-memory preferences at once and writes the file later, so a dqkm
		// call made right after already sees the new key.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, km).apply();
	}

	//是否为 json 对象
	public static boolean isJson(String text) {
		try {
			// Only a top-level object counts: an array or a number parses but is not a JSONObject,
			// and text that fails to parse is caught and gives false.
			return JSON.parse(text) instanceof JSONObject;
		} catch (RuntimeException e) {
			return false;
		}
	}

	//32 位小写 md5
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255 so that %02x prints two
				// digits, e.g. -1 gives "ff"; the 16 digest bytes give 32 lower-case characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	//字符串的 UTF-8 字节转十六进制
	public static String str2HexStr(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// Masking after the shift keeps only the nibble even for negative bytes: 'é' is C3 A9
			// in UTF-8, (byte)0xC3 >> 4 is -4, and -4 & 0x0f is 12, so the output is "C3A9" in
			// upper case, unlike getMD5.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	//设备ID
	public static String getid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
