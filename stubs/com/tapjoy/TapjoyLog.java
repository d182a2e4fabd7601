package com.tapjoy;

import android.util.Log;

/** Stand-in for the Tapjoy SDK's logger: writes to android.util.Log. Tapjoy is not rebuilt here. */
public class TapjoyLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
