package com.norranex.android_test_1;

import android.util.Base64;

// URL-safe Base64 ('-' and '_', never '+'), on one line
public class MyBase64 {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.URL_SAFE);
	}
}
