/*
 * Debug and error logging that BuildConfig.DEBUG switches off in release builds.
 */
package com.cylavan.banma.utils;

import android.util.Log;

import com.cylavan.banma.BuildConfig;

/**
 * Log output, shown in debug builds only.
 */
public class Ld {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null".
		if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
	}
}
