package com.adwhirl;

import android.util.Log;

/**
 * Stand-in for the AdWhirl SDK's manager, which fetches and rotates the mediation config. AdWhirl
 * is an ad-mediation service and is not rebuilt: this only keeps and logs what it is asked.
 */
public class AdWhirlManager {
    private static long configExpireTimeout;

    public static void setConfigExpireTimeout(long timeout) {
        configExpireTimeout = timeout;
        Log.i(AdWhirlLayout.TAG, "Config expires after " + configExpireTimeout + " ms");
    }

    public static void resetRollover() {
        Log.i(AdWhirlLayout.TAG, "Rollover reset");
    }
}
