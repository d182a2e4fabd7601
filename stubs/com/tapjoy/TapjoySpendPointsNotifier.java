package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for a spend of points. Tapjoy is not rebuilt here. */
public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
