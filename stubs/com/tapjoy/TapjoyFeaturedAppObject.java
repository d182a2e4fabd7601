package com.tapjoy;

/** Stand-in for the Tapjoy SDK's featured-app data. Tapjoy is not rebuilt here; nothing reads its fields. */
public class TapjoyFeaturedAppObject {
}
