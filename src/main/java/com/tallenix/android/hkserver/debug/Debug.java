package com.tallenix.android.hkserver.debug;

import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

/**
 * Log front end of the service: each level goes to android.util.Log only when the debug_flag bit
 * of that level is set in the device configuration (Custom.debugV() .. debugE()).
 */
public class Debug {
	private static Debug mSelf = null;
	private Context mContext = null;

	private Debug(Context context) {
		mContext = context;
	}

	public static Debug getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new Debug(context);
		}
		return mSelf;
	}

	public static void v(String tag, String msg) {
		if (Custom.getInstance().debugV()) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Custom.getInstance().debugD()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Custom.getInstance().debugI()) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Custom.getInstance().debugW()) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Custom.getInstance().debugE()) {
			Log.e(tag, msg);
		}
	}
}
