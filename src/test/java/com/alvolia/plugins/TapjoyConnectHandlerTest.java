/*
 * Connects Tapjoy through a launched Invoker before each test, then drives the connect handler and
 * checks what reaches the TapjoyConnect stub, the flags and totals the handler keeps, and the
 * views it places on the window. The stub answers each request by posting to the main looper, so a
 * flag or total changes only after idle(); asserting before idle() shows the state in between.
 * Banners land on an overlay that the handler adds as the content view's last child. Log checks
 * match whole messages under the plug-in's or the stub's tag.
 */
package com.alvolia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Tapjoy through Invoker as launched and its connect handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class TapjoyConnectHandlerTest {
    private Invoker invoker;
    private TapjoyConnectHandler tapjoy;

    @Before
    public void connect() {
        invoker = InvokerTest.launch();
        // Setup ends with idle() so answers posted during connect are delivered before any test
        // runs.
        invoker.tapJoyInit("tapjoy-app", "tapjoy-secret");
        tapjoy = invoker.getTapjoyConnectHandler();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String tag, String message) {
        // String.valueOf lets an entry whose message is null match the text "null".
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> String.valueOf(log.msg).equals(message));
    }

    private ViewGroup overlay() {
        ViewGroup content = invoker.findViewById(android.R.id.content);
        // Relies on the overlay being the last child of the content view; a view added after it
        // would be returned instead.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void connectKeepsIdsAndAddsTheBannerOverlay() {
        tapjoy.setUserID("player-1");
        assertEquals("player-1", tapjoy.getUserID());
        assertEquals("tapjoy-app", tapjoy.getAppID());
        assertEquals("8.1.1", tapjoy.getTapjoyVersion());
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertEquals(0, overlay().getChildCount());
        // Expected from setup alone, since this test starts no video itself.
        assertTrue(logged("TapjoyConnectHandler", "VIDEO READY"));
    }

    @Test
    public void offersAndPaidAppActionsAreHandedToTheSdk() {
        tapjoy.showOffers();
        tapjoy.showOffersWithCurrencyID("gems", true);
        tapjoy.enablePaidAppWithActionID("paid-action");
        tapjoy.actionComplete("action-7");
        tapjoy.setCurrencyMultiplier(2.5f);

        assertEquals(2.5f, tapjoy.getCurrencyMultiplier(), 0f);
        assertTrue(logged("TapjoyConnect", "Offer wall shown"));
        assertTrue(logged("TapjoyConnect", "Offer wall shown for currency gems, selector true"));
        assertTrue(logged("TapjoyConnect", "Paid app enabled with action paid-action"));
        assertTrue(logged("TapjoyConnect", "Action complete: action-7"));
    }

    @Test
    public void pointsAreAwardedSpentEarnedAndReported() {
        tapjoy.awardTapPoints(100);
        // The award is only queued; the received flag stays false until the stub's posted answer
        // runs.
        assertFalse(tapjoy.didReceiveAwardTapPointsData());
        idle();
        assertTrue(tapjoy.didReceiveAwardTapPointsData());
        assertEquals(100, tapjoy.getTapPointsTotal());

        tapjoy.spendTapPoints(30);
        idle();
        assertTrue(tapjoy.didReceiveSpendTapPointsData());
        assertEquals(70, tapjoy.getTapPointsTotal());

        // Earned points are added to the handler's total at once, with no looper turn: 70 + 5 =
        // 75, while the stub's balance stays 70.
        tapjoy.earnedTapPoints(5);
        assertEquals(75, tapjoy.getTapPointsTotal());

        // Asking the stub for points replaces the total with its balance, so the 5 earned points
        // drop out and the total is back to 70.
        tapjoy.getTapPoints();
        idle();
        assertTrue(tapjoy.didReceiveGetTapPointsData());
        assertFalse(tapjoy.didFailedGetTapPointsData());
        assertEquals(70, tapjoy.getTapPointsTotal());
    }

    @Test
    public void refusedSpendSetsTheFailedFlagAndKeepsTheTotal() {
        tapjoy.awardTapPoints(10);
        idle();
        // 11 exceeds the balance of 10, so the stub reports failure; the handler sets the failed
        // flag, leaves the received one false and keeps 10.
        tapjoy.spendTapPoints(11);
        idle();
        assertTrue(tapjoy.didFailedSpendTapPointsData());
        assertFalse(tapjoy.didReceiveSpendTapPointsData());
        assertEquals(10, tapjoy.getTapPointsTotal());
    }

    @Test
    public void featuredAppIsTheSdksObject() {
        tapjoy.setFeaturedAppDisplayCount(3);
        tapjoy.getFeaturedAppWithCurrencyID("gems");
        idle();
        assertTrue(tapjoy.didReceiveFeaturedAppData());
        assertFalse(tapjoy.didFailedFeaturedAppData());
        assertNotNull(tapjoy.getFeaturedAppObject());

        // A new request clears the received flag at once, before its answer arrives.
        tapjoy.getFeaturedApp();
        assertFalse(tapjoy.didReceiveFeaturedAppData());
        idle();
        assertTrue(tapjoy.didReceiveFeaturedAppData());
        tapjoy.showFeaturedAppFullScreenAd();
        // The stub reports the display count set at the start, 3, when showing the ad full screen.
        assertTrue(logged("TapjoyConnect", "Featured app shown full screen, at most 3 times"));
    }

    @Test
    public void bannerIsShownOnTheOverlayAtItsPositionAndSizeThenHiddenAndRemoved() {
        tapjoy.setBannerAdPosition(15, 25);
        tapjoy.getDisplayAdWithCurrencyID("gems");
        idle();
        assertTrue(tapjoy.didReceiveDisplayAdData());
        View banner = tapjoy.getBannerAdView();
        // At hdpi's 1.5, the desired 200 × 40 becomes the 300 × 60 px layout params checked below.
        tapjoy.setBannerAdDesiredSize(200, 40);

        tapjoy.showBannerAd();
        idle();
        ViewGroup overlay = overlay();
        assertSame(overlay, banner.getParent());
        // The position is carried by the overlay's padding, not by the banner's layout.
        assertEquals(15, overlay.getPaddingLeft());
        assertEquals(25, overlay.getPaddingTop());
        assertEquals(300, banner.getLayoutParams().width);
        assertEquals(60, banner.getLayoutParams().height);

        // Hiding makes the overlay invisible but leaves the banner attached; only removeBannerAd
        // detaches it.
        tapjoy.hideBannerAd();
        idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertSame(overlay, banner.getParent());

        tapjoy.removeBannerAd();
        idle();
        assertNull(banner.getParent());
    }

    @Test
    public void overlayTakesEveryTouchOnlyWhileHidden() {
        // The empty overlay intercepts touches from the start, stops once a banner is shown, and
        // intercepts again once it is hidden.
        assertTrue(AdWhirlLayoutExTest.takesTouch(overlay()));
        tapjoy.getDisplayAd();
        idle();
        tapjoy.showBannerAd();
        idle();
        assertFalse(AdWhirlLayoutExTest.takesTouch(overlay()));
        tapjoy.hideBannerAd();
        idle();
        assertTrue(AdWhirlLayoutExTest.takesTouch(overlay()));
    }

    @Test
    public void desiredSizeKeepsTheBannersAspectAndNeedsABanner() {
        // With no banner received yet, the answer stays 320 × 50 whatever is asked.
        tapjoy.setBannerAdDesiredSize(100);
        assertEquals(320, tapjoy.getBannerDesiredWidth());
        assertEquals(50, tapjoy.getBannerDesiredHeight());

        tapjoy.getDisplayAd();
        idle();
        tapjoy.setBannerAdDesiredSize(100);
        // Once a banner has arrived, 100 is scaled to 150 px and the height follows the banner's
        // aspect; for a 320 × 50 banner that is 150 × 50 / 320 = 23.4, kept as 23.
        assertEquals(150, tapjoy.getBannerDesiredWidth());
        assertEquals(23, tapjoy.getBannerDesiredHeight());
    }

    @Test
    public void bannerRequestMessageDependsOnWhetherItIsForAdWhirl() {
        final List<Integer> messages = new ArrayList<>();
        // This handler gets its own Handler that only records each message's what, so the messages
        // it sends can be seen without the Invoker acting on them.
        TapjoyConnectHandler recorded = new TapjoyConnectHandler(invoker, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        recorded.getDisplayAdForAdWhirl();
        idle();
        recorded.getDisplayAd();
        idle();
        // A size not in WxH form makes the stub fail the request, which yields the failure
        // messages.
        recorded.setBannerAdSize("none");
        recorded.getDisplayAdForAdWhirl();
        idle();
        recorded.getDisplayAd();
        idle();
        // Success gives 6 for AdWhirl and 8 for a plain request; failure gives 7 and 9
        // respectively.
        assertEquals(List.of(6, 8, 7, 9), messages);
        assertTrue(recorded.didFailedDisplayAdData());
    }

    @Test
    public void tapjoyBannerBecomesTheAdWhirlSlotsView() {
        AdWhirlLayoutEx slot = AdWhirlLayoutExTest.initSlot(invoker, 0, 0);
        tapjoy.setBannerAdPosition(4, 6);
        invoker.tapjoyBanner();
        idle();
        // The slot shows a wrapper group holding the Tapjoy banner, and the banner position set
        // earlier becomes the wrapper's padding.
        ViewGroup shown = (ViewGroup) slot.getChildAt(0);
        assertSame(tapjoy.getBannerAdView(), shown.getChildAt(0));
        assertEquals(4, shown.getPaddingLeft());
        assertEquals(6, shown.getPaddingTop());
        // After the view is handed over a rotation is scheduled, which the stub only logs.
        assertTrue(logged("AdWhirl SDK", "Rotation scheduled for adwhirl-key (no network to rotate)"));
    }

    @Test
    public void adWhirlRollsOverOnAFailedRequest() {
        AdWhirlLayoutExTest.initSlot(invoker, 0, 0);
        tapjoy.setBannerAdSize("none");
        // The none size makes the request fail, so the slot gets no view and AdWhirl is told to
        // roll over.
        tapjoy.getDisplayAdForAdWhirl();
        idle();
        assertEquals(0, invoker.getAdWhirlLayout().getChildCount());
        assertTrue(logged("AdWhirl SDK", "Rollover to the next network for adwhirl-key (none configured)"));
    }

    @Test
    public void videoEventsAreLogged() {
        tapjoy.setVideoCacheCount(2);
        tapjoy.initVideoAd();
        idle();
        // The cache count set before initVideoAd reaches the stub, which logs it when its posted
        // answer runs.
        assertTrue(logged("TapjoyConnect", "Caching up to 2 videos"));
        // Code 2 maps to a readable message; code 9 is expected to log an entry that reads as null
        // through String.valueOf in logged.
        tapjoy.videoError(2);
        tapjoy.videoError(9);
        tapjoy.videoComplete();
        assertTrue(logged("TapjoyConnectHandler", "VIDEO ERROR: Network error on init videos"));
        assertTrue(logged("TapjoyConnectHandler", "null"));
        assertTrue(logged("TapjoyConnectHandler", "VIDEO COMPLETE"));
    }
}
