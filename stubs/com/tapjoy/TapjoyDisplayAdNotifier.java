package com.tapjoy;

import android.view.View;

/** Stand-in for the Tapjoy SDK's callback for a banner (display ad). Tapjoy is not rebuilt here. */
public interface TapjoyDisplayAdNotifier {
    void getDisplayAdResponse(View view);

    void getDisplayAdResponseFailed(String error);
}
