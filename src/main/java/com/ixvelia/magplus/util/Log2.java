package com.ixvelia.magplus.util;

import android.util.Log;

public final class Log2 {
	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
