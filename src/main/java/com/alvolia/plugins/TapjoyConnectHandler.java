package com.alvolia.plugins;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

/**
 * One object receives every Tapjoy callback for this class. Each request clears its
 * received/failed pair first, and the callback sets them, so callers poll the didReceive and
 * didFailed methods after a request. The handler and SDK instance are static, so constructing
 * another handler replaces them for every existing one.
 */
public final class TapjoyConnectHandler implements
        TapjoyNotifier,
        TapjoyFeaturedAppNotifier,
        TapjoySpendPointsNotifier,
        TapjoyDisplayAdNotifier,
        TapjoyAwardPointsNotifier,
        TapjoyEarnedPointsNotifier,
        TapjoyVideoNotifier {

    private final static String TAPJOY_CONNECT = "TapjoyConnectHandler";

    private static TapjoyConnect tapjoyConnectInstance = null;

    private Context mContext;
    private static Handler handler = null;
    /**
     * Holds the total from the most recent get, spend or award response, plus any earned amounts
     * since then. It stays 0 until one of these arrives.
     */
    private int tapjoyPointTotal = 0;
    private boolean getFeaturedAppResponse = false; // did we receive a response?
    /**
     * The failed flags have no initializer and start false as Java defaults.
     */
    private boolean getFeaturedAppResponseFailed; // did a failure happen during the response?
    private boolean getTapPointsResponse = false; // did we receive a response?
    private boolean getTapPointsResponseFailed; // did a failure happen during the response?
    private boolean getSpendPointsResponse = false; // did we receive a response?
    private boolean getSpendPointsResponseFailed; // did a failure happen during the response?
    private boolean getAwardPointsResponse = false; // did we receive a response?
    private boolean getAwardPointsResponseFailed; // did a failure happen during the response?
    private boolean getBannerAdResponse = false; // did we receive a response?
    private boolean getBannerAdResponseFailed; // did a failure happen during the response?
    private boolean isBannerForAdWhirl;
    // featured app object
    private TapjoyFeaturedAppObject tapjoyFeaturedAppObject;
    private View tapjoyBannerAd;

    /** banner position */
    private int bannerX;
    private int bannerY;

    /** banner desired size */
    private int bannerDesiredWid;
    private int bannerDesiredHei;

    public TapjoyConnectHandler(Context mainContext, Handler theHandler) {
        handler = theHandler;
        mContext = mainContext;

        tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
        // Registers this object so earnedTapPoints is called when points are earned.
        tapjoyConnectInstance.setEarnedPointsNotifier(this);

        // Default desired banner size, applied before any setBannerAdDesiredSize call.
        bannerDesiredWid = 320;
        bannerDesiredHei = 50;

        isBannerForAdWhirl = false;
    }

    public String getTapjoyVersion() {
        // Fixed string, not read from the SDK.
        return "8.1.1";
    }

    public void setUserID(String userID) {
        tapjoyConnectInstance.setUserID(userID);
    }

    public String getUserID() {
        return tapjoyConnectInstance.getUserID();
    }

    public String getAppID() {
        return tapjoyConnectInstance.getAppID();
    }

    // ////////////////////////////////////////////////////////////////////////
    // offer wall functions
    // used to open the tapjoy offer wall

    public void enablePaidAppWithActionID(String paidAppPayPerActionID) {
        tapjoyConnectInstance.enablePaidAppWithActionID(paidAppPayPerActionID);
    }

    public void setCurrencyMultiplier(float multiplyValue) {
        tapjoyConnectInstance.setCurrencyMultiplier(multiplyValue);
    }

    public float getCurrencyMultiplier() {
        return tapjoyConnectInstance.getCurrencyMultiplier();
    }

    public void actionComplete(String actionID) {
        tapjoyConnectInstance.actionComplete(actionID);
    }

    public void showOffers() {
        tapjoyConnectInstance.showOffers();
    }

    // allows for selecting which currency to use
    public void showOffersWithCurrencyID(String currencyID,
            boolean selector) {
        tapjoyConnectInstance.showOffersWithCurrencyID(currencyID,
                selector);
    }

    // ////////////////////////////////////////////////////////////////////////
    // getupdatepoints function
    // use this call to get the current point value of tap points
    // it is returned in getUpdatePoints

    public void getTapPoints() {
        getTapPointsResponse = false;
        getTapPointsResponseFailed = false;
        // Passes this object as the notifier; the result arrives in getUpdatePoints or
        // getUpdatePointsFailed.
        tapjoyConnectInstance.getTapPoints(this);
    }

    // ////////////////////////////////////////////////////////////////////////
    // spendpoints functions

    // used to spend tap points
    // if successful, the point total will be returned
    public void spendTapPoints(int pointsToSpend) {
        getSpendPointsResponse = false;
        getSpendPointsResponseFailed = false;
        // The result arrives in getSpendPointsResponse or getSpendPointsResponseFailed.
        tapjoyConnectInstance.spendTapPoints(pointsToSpend, this);
    }

    // ////////////////////////////////////////////////////////////////////////
    // awardtappoints functions

    // used to award tap points
    // if successful, the point total will be returned
    public void awardTapPoints(int pointsToAward) {
        getAwardPointsResponse = false;
        getAwardPointsResponseFailed = false;
        // The argument is the amount to award; the result arrives in getAwardPointsResponse or
        // getAwardPointsResponseFailed.
        tapjoyConnectInstance.awardTapPoints(pointsToAward, this);
    }

    // ////////////////////////////////////////////////////////////////////////
    // featured app functions

    // gets the featured app
    // the callback is getFeaturedAppResponse
    public void getFeaturedApp() {
        getFeaturedAppResponse = false;
        getFeaturedAppResponseFailed = false;
        // The result arrives in getFeaturedAppResponse or getFeaturedAppResponseFailed.
        tapjoyConnectInstance.getFeaturedApp(this);
    }

    // used to pass in currency when getting the featured app
    public void getFeaturedAppWithCurrencyID(String currencyID) {
        getFeaturedAppResponse = false;
        getFeaturedAppResponseFailed = false;
        tapjoyConnectInstance.getFeaturedAppWithCurrencyID(currencyID,
                this);
    }

    // sets the times the user can get the featured app
    public void setFeaturedAppDisplayCount(int count) {
        tapjoyConnectInstance.setFeaturedAppDisplayCount(count);
    }

    // shows the full screen ad view without having to push any buttons
    public void showFeaturedAppFullScreenAd() {
        tapjoyConnectInstance.showFeaturedAppFullScreenAd();
    }

    // ////////////////////////////////////////////////////////////////////////
    // other functions

    // sets the to be displayed banner ad size
    public void setBannerAdSize(String theSize) {
        tapjoyConnectInstance.setBannerAdSize(theSize);
    }

    // get the display ad view
    public void getDisplayAd() {
        getBannerAdResponse = false;
        getBannerAdResponseFailed = false;
        // getDisplayAdResponse and getDisplayAdResponseFailed read this flag to choose which
        // message code to send to the handler.
        this.isBannerForAdWhirl = false;

        tapjoyConnectInstance.getDisplayAd(this);
    }

    // get the display ad view for AdWhirl
    public void getDisplayAdForAdWhirl() {
        getBannerAdResponse = false;
        getBannerAdResponseFailed = false;
        this.isBannerForAdWhirl = true;

        tapjoyConnectInstance.getDisplayAd(this);
    }

    // get the display ad view with a specified currency ID
    public void getDisplayAdWithCurrencyID(String currencyID) {
        getBannerAdResponse = false;
        getBannerAdResponseFailed = false;
        // This does not touch isBannerForAdWhirl, so the response uses whatever the last
        // getDisplayAd or getDisplayAdForAdWhirl call left.
        tapjoyConnectInstance.getDisplayAdWithCurrencyID(currencyID,
                this);
    }

    // ////////////////////////////////////////////////////////////////////////
    // video functions

    // used to initialize the tapjoy video ads
    public void initVideoAd() {
        tapjoyConnectInstance.initVideoAd(this);
    }

    // used to set the number of videos you want to cache
    public void setVideoCacheCount(int cacheCount) {
        tapjoyConnectInstance.setVideoCacheCount(cacheCount);
    }

    // receives the banner ad view and notifies the handler
    public void getDisplayAdResponse(View theView) {
        getBannerAdResponseFailed = false;
        getBannerAdResponse = true;
        // The view is stored before the message is sent, so the handler can fetch it through
        // getBannerAdView.
        tapjoyBannerAd = theView;

        if (isBannerForAdWhirl)
            handler.sendEmptyMessage(Invoker.MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_SUCCESS);
        else
            handler.sendEmptyMessage(Invoker.MSG_TAPPJOY_BANNER_REQUEST_SUCCESS);
    }

    // failure call for the getDisplayAd
    public void getDisplayAdResponseFailed(String error) {
        // The received flag stays false here because the request reset it.
        getBannerAdResponseFailed = true;
        TapjoyLog.w(TAPJOY_CONNECT, "getDisplayAdResponseFailed: " + error);

        if (isBannerForAdWhirl)
            handler.sendEmptyMessage(Invoker.MSG_TAPPJOY_BANNER_REQUEST_ADWHIRL_FAILED);
        else
            handler.sendEmptyMessage(Invoker.MSG_TAPPJOY_BANNER_REQUEST_FAILED);
    }

    // receives the currency name and the current point total
    public void getSpendPointsResponse(String currencyName, int points) {
        getSpendPointsResponseFailed = false;
        getSpendPointsResponse = true;
        // Replaces the cached total with the one reported after spending.
        tapjoyPointTotal = points;
    }

    // failure call for the getSpendPoints
    public void getSpendPointsResponseFailed(String error) {
        getSpendPointsResponseFailed = true;
        TapjoyLog.w(TAPJOY_CONNECT, "getSpendPointsResponseFailed: " + error);
    }

    // receives the TapjoyFeaturedAppObject object
    // extract the featured app data out of this as it is your response
    public void getFeaturedAppResponse(TapjoyFeaturedAppObject theTFAO) {
        getFeaturedAppResponseFailed = false;
        getFeaturedAppResponse = true;
        // Kept until the next successful response; a failure does not clear it.
        tapjoyFeaturedAppObject = theTFAO;
    }

    // failure call for the getFeaturedApp
    public void getFeaturedAppResponseFailed(String error) {
        getFeaturedAppResponseFailed = true;
        TapjoyLog.w(TAPJOY_CONNECT, "getFeaturedAppResponseFailed: " + error);
    }

    // receives the currency name and the current point total
    public void getUpdatePoints(String currencyName, int pointTotal) {
        getTapPointsResponseFailed = false;
        TapjoyLog.i(TAPJOY_CONNECT, "getUpdatePoints: " + pointTotal + " " + currencyName);
        getTapPointsResponse = true;
        // Replaces the cached total with the reported one, dropping any earned amounts added
        // locally.
        tapjoyPointTotal = pointTotal;
    }

    // failure call for the getUpdatePoints
    public void getUpdatePointsFailed(String error) {
        getTapPointsResponseFailed = true;
        TapjoyLog.w(TAPJOY_CONNECT, "getUpdatePointsFailed: " + error);
    }

    // receives the currency name and the current point total
    public void getAwardPointsResponse(String currencyName, int pointTotal) {
        getAwardPointsResponseFailed = false;
        getAwardPointsResponse = true;
        // Replaces the cached total with the one reported after awarding.
        tapjoyPointTotal = pointTotal;
    }

    // failure call for the getAwardPoints
    public void getAwardPointsResponseFailed(String error) {
        getAwardPointsResponseFailed = true;
        TapjoyLog.w(TAPJOY_CONNECT, "getAwardPointsResponseFailed: " + error);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // video relating functions

    public void videoReady() {
        TapjoyLog.i(TAPJOY_CONNECT, "VIDEO READY");
    }

    public void videoError(int statusCode) {
        // A status code outside 1 to 3 leaves this null, so null is what gets logged.
        String error = null;
        switch (statusCode) {
            case 1:
                error = "VIDEO ERROR: No SD card or external media storage mounted on device";
                break;
            case 2:
                error = "VIDEO ERROR: Network error on init videos";
                break;
            case 3:
                error = "VIDEO ERROR: Error playing video";
                break;
            default:
                break;
        }
        TapjoyLog.e(TAPJOY_CONNECT, error);
    }

    public void videoComplete() {
        TapjoyLog.i(TAPJOY_CONNECT, "VIDEO COMPLETE");
    }

    // amount is the number of tap points that were just earned (awarded) to the user
    public void earnedTapPoints(int amount) {
        // Adds to the cached total. The next get, spend or award response overwrites it with the
        // reported total.
        tapjoyPointTotal += amount;
        TapjoyLog.i(TAPJOY_CONNECT, "earnedTapPoints notified. Amount = " + amount);
    }

    // ////////////////////////////////////////////////////////////////////////
    // get values back from the callback functions

    public boolean didReceiveFeaturedAppData() {
        return getFeaturedAppResponse;
    }

    public boolean didReceiveGetTapPointsData() {
        return getTapPointsResponse;
    }

    public boolean didReceiveSpendTapPointsData() {
        return getSpendPointsResponse;
    }

    public boolean didReceiveAwardTapPointsData() {
        return getAwardPointsResponse;
    }

    public boolean didReceiveDisplayAdData() {
        return getBannerAdResponse;
    }

    // returns the featured app object
    public TapjoyFeaturedAppObject getFeaturedAppObject() {
        return tapjoyFeaturedAppObject;
    }

    // returns the current point total
    public int getTapPointsTotal() {
        TapjoyLog.i(TAPJOY_CONNECT, "getTapPointsTotal: " + tapjoyPointTotal);
        return tapjoyPointTotal;
    }

    // returns the banner ad view
    public View getBannerAdView() {
        return tapjoyBannerAd;
    }

    public void showBannerAd() {
        TapjoyLog.i(TAPJOY_CONNECT, "showBannerAd");
        handler.sendEmptyMessage(Invoker.MSG_SHOW_CACHED_BANNER_TAPJOY);
    }

    public void hideBannerAd() {
        TapjoyLog.i(TAPJOY_CONNECT, "hideBannerAd");
        handler.sendEmptyMessage(Invoker.MSG_HIDE_BANNER_TAPJOY);
    }

    public void removeBannerAd() {
        TapjoyLog.i(TAPJOY_CONNECT, "removeBannerAd");
        handler.sendEmptyMessage(Invoker.MSG_REMOVE_BANNER_TAPJOY);
    }

    /**
     * Only stored here; the position is read back through getBannerX and getBannerY.
     */
    public void setBannerAdPosition(int x, int y) {
        bannerX = x;
        bannerY = y;
    }

    public int getBannerX() {
        return bannerX;
    }

    public int getBannerY() {
        return bannerY;
    }

    public void setBannerAdDesiredSize(int desiredW, int desiredH) {
        // @ If you want just set the size, you can use this.
        Resources r = Invoker.getInvoker().getResources();
        // Converts dp to pixels and truncates, so 50 dp at density 1.5 gives 75 px. The
        // constructor's 320x50 default is stored as is, with no density scaling.
        bannerDesiredWid = (int) (desiredW * r.getDisplayMetrics().density);
        bannerDesiredHei = (int) (desiredH * r.getDisplayMetrics().density);
    }

    public void setBannerAdDesiredSize(int desiredSize) {
        // @ If you want keeping the ratio of aspect, you can use this.
        Resources r = mContext.getResources();
        // The compound assignment casts the float product back to int and drops the fraction. For
        // example, 100 dp at density 1.5 becomes 150 px, and 100 dp at density 1.33 becomes 133
        // px.
        desiredSize *= r.getDisplayMetrics().density; // @ Change the unit from dp to pixel

        // With no banner view yet, the desired size is left as it was. The height keeps the ad's
        // aspect ratio using integer division: a 320x50 ad with 150 px gives 150*50/320 = 23. The
        // view needs layout params with a positive width for this to hold.
        if (tapjoyBannerAd != null) {
            int ad_width = tapjoyBannerAd.getLayoutParams().width;
            int ad_height = tapjoyBannerAd.getLayoutParams().height;

            bannerDesiredWid = desiredSize;
            bannerDesiredHei = desiredSize * ad_height / ad_width;
        }
    }

    public int getBannerDesiredWidth() {
        return bannerDesiredWid;
    }

    public int getBannerDesiredHeight() {
        return bannerDesiredHei;
    }


    // ////////////////////////////////////////////////////////////////////////
    // check whether the calls failed

    public boolean didFailedFeaturedAppData() {
        return getFeaturedAppResponseFailed;
    }

    public boolean didFailedGetTapPointsData() {
        return getTapPointsResponseFailed;
    }

    public boolean didFailedSpendTapPointsData() {
        return getSpendPointsResponseFailed;
    }

    public boolean didFailedAwardTapPointsData() {
        return getAwardPointsResponseFailed;
    }

    public boolean didFailedDisplayAdData() {
        return getBannerAdResponseFailed;
    }
}
