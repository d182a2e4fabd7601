package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for the featured app. Tapjoy is not rebuilt here. */
public interface TapjoyFeaturedAppNotifier {
    void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp);

    void getFeaturedAppResponseFailed(String error);
}
