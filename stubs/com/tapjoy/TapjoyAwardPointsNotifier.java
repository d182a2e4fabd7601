package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for an award of points. Tapjoy is not rebuilt here. */
public interface TapjoyAwardPointsNotifier {
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
