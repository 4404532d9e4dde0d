/*
 * Thin wrappers over android.util.Log: debug takes the caller's tag, while info always uses the
 * tag "forum".
 */
package com.zenvavan.forum.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "forum";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
