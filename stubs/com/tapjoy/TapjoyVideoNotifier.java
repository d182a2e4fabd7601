package com.tapjoy;

/** Stand-in for the Tapjoy SDK's callback for video ads. Tapjoy is not rebuilt here. */
public interface TapjoyVideoNotifier {
    void videoReady();

    void videoError(int statusCode);

    void videoComplete();
}
