package com.adwhirl;

import android.util.Log;

/**
 * Stand-in for the AdWhirl SDK's targeting settings. AdWhirl is an ad-mediation service and is
 * not rebuilt: this only keeps and logs the test mode.
 */
public class AdWhirlTargeting {
    private static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
        Log.i(AdWhirlLayout.TAG, "Test mode " + testMode);
    }
}
