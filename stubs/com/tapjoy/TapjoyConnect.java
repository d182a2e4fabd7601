package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Tapjoy SDK's connection. Tapjoy is an ad and offer service and is not rebuilt:
 * this keeps the point balance and settings in the instance, and answers each request later on
 * the main looper, as the SDK answers from its network thread. Banners are a plain placeholder
 * view of one colour; offer walls and full-screen ads are only logged.
 */
public class TapjoyConnect {
    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY_NAME = "Points";
    private static final int BANNER_COLOR = Color.rgb(255, 140, 0);

    private static TapjoyConnect instance;

    private final Context context;
    private final String appID;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userID;
    private float currencyMultiplier = 1.0f;
    private int featuredAppDisplayCount;
    private int videoCacheCount;
    private String bannerAdSize;
    private int tapPoints;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;

    private TapjoyConnect(Context context, String appID) {
        this.context = context;
        this.appID = appID;
    }

    /**
     * The secret key is ignored and nothing goes over the network, whereas the real SDK's connect
     * call registers with Tapjoy's servers; here it only replaces the static instance.
     */
    public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
        instance = new TapjoyConnect(context, appID);
        TapjoyLog.i(TAG, "Connect requested for app " + appID);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getAppID() {
        return appID;
    }

    public void enablePaidAppWithActionID(String paidAppPayPerActionID) {
        TapjoyLog.i(TAG, "Paid app enabled with action " + paidAppPayPerActionID);
    }

    public void setCurrencyMultiplier(float multiplier) {
        currencyMultiplier = multiplier;
    }

    public float getCurrencyMultiplier() {
        return currencyMultiplier;
    }

    public void actionComplete(String actionID) {
        TapjoyLog.i(TAG, "Action complete: " + actionID);
    }

    public void showOffers() {
        TapjoyLog.i(TAG, "Offer wall shown");
    }

    public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
        TapjoyLog.i(TAG, "Offer wall shown for currency " + currencyID + ", selector " + enableCurrencySelector);
    }

    /**
     * The balance lives only in this instance's field, starting at 0, whereas the real SDK reads
     * and changes point balances on Tapjoy's servers.
     */
    public void getTapPoints(final TapjoyNotifier notifier) {
        mainHandler.post(() -> notifier.getUpdatePoints(CURRENCY_NAME, tapPoints));
    }

    public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
        mainHandler.post(() -> {
            if (amount > tapPoints) {
                notifier.getSpendPointsResponseFailed("Balance of " + tapPoints + " is too low to spend " + amount);
                return;
            }
            tapPoints -= amount;
            notifier.getSpendPointsResponse(CURRENCY_NAME, tapPoints);
        });
    }

    public void awardTapPoints(final int amount, final TapjoyAwardPointsNotifier notifier) {
        mainHandler.post(() -> {
            tapPoints += amount;
            notifier.getAwardPointsResponse(CURRENCY_NAME, tapPoints);
        });
    }

    public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
        getFeaturedAppWithCurrencyID(null, notifier);
    }

    public void getFeaturedAppWithCurrencyID(String currencyID, final TapjoyFeaturedAppNotifier notifier) {
        mainHandler.post(() -> notifier.getFeaturedAppResponse(new TapjoyFeaturedAppObject()));
    }

    public void setFeaturedAppDisplayCount(int count) {
        featuredAppDisplayCount = count;
    }

    public void showFeaturedAppFullScreenAd() {
        TapjoyLog.i(TAG, "Featured app shown full screen, at most " + featuredAppDisplayCount + " times");
    }

    public void setBannerAdSize(String size) {
        bannerAdSize = size;
    }

    public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
        getDisplayAdWithCurrencyID(null, notifier);
    }

    /** Answers with a placeholder banner of the size set ("WxH"), or fails for any other size. */
    public void getDisplayAdWithCurrencyID(String currencyID, final TapjoyDisplayAdNotifier notifier) {
        mainHandler.post(() -> {
            String[] size = bannerAdSize == null ? new String[0] : bannerAdSize.split("x");
            if (size.length != 2 || !size[0].matches("\\d+") || !size[1].matches("\\d+")) {
                notifier.getDisplayAdResponseFailed("Invalid banner size: " + bannerAdSize);
                return;
            }
            View banner = new View(context);
            banner.setBackgroundColor(BANNER_COLOR);
            banner.setLayoutParams(new ViewGroup.LayoutParams(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
            notifier.getDisplayAdResponse(banner);
        });
    }

    public void initVideoAd(final TapjoyVideoNotifier notifier) {
        mainHandler.post(() -> {
            TapjoyLog.i(TAG, "Caching up to " + videoCacheCount + " videos");
            notifier.videoReady();
        });
    }

    public void setVideoCacheCount(int count) {
        videoCacheCount = count;
    }
}
