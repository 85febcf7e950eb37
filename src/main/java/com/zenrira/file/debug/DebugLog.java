package com.zenrira.file.debug;

import android.util.Log;

/**
 * Des: error log, printed only while DebugConstant.DEBUG is on
 */
public class DebugLog {

    public static void e(String tag, String msg) {
        if (DebugConstant.DEBUG) {
            Log.e(tag, msg);
        }
    }

}
