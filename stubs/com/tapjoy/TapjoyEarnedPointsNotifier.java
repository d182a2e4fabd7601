package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for points the user earned. Tapjoy is not rebuilt here. */
public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
