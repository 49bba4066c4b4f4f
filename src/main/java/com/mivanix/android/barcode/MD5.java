package com.mivanix.android.barcode;

import android.util.Log;

import java.security.MessageDigest;

/**
 * MD5 of a string, as 32 lowercase hex digits. Used to sign the requests sent to the server.
 */
public class MD5 {
	private static final String TAG = "MD5";

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public String getMD5ofStr(String str) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				sb.append(HEX_DIGITS[(digest[i] >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[digest[i] & 0x0f]);
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		return result;
	}
}
