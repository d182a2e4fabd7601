/*
 * Walks the plug-in through a game session in the order a Unity script would: launch, account and
 * density queries, the AdWhirl slot, Tapjoy connect, offers, points, featured app, banner, video,
 * then gift codes against a local auth server. It asserts nothing and prints each result, with the
 * plug-in's and the stubs' logs interleaved. Each step answered through the main looper is
 * followed by idle(); without it the next print would show the state before the answer.
 */
package com.alvolia.plugins;

import static com.alvolia.plugins.TapjoyConnectHandlerTest.idle;

import android.view.View;

import com.cytaro.api.giftcode.CytaRoGiftcode;
import com.sun.net.httpserver.HttpServer;

import giftcode.AuthServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: launches the game's activity as Unity's player does, then calls the plug-in as
 * the game's scripts would, and prints what comes back. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out; // the plug-in's and the SDK stand-ins' logs, between the results
        // The account has to exist before launch for the user name to be read; both spellings are
        // printed to show the match is case-sensitive.
        InvokerTest.addAccount("player@gmail.com", "com.google");

        Invoker invoker = InvokerTest.launch();
        System.out.println("start: country=" + Invoker.getInvoker().getLocaleCountryCode() + " user=" + invoker.getUserName()
                + " installer='" + invoker.getInstallationSource() + "' handler=" + (invoker.getHandler() != null));
        System.out.println("account: player=" + invoker.hasAccountName("player") + " Player=" + invoker.hasAccountName("Player"));
        System.out.println("density: " + invoker.getDeviceDensity());

        invoker.adWhirlInit("adwhirl-key", 0, 10);
        AdWhirlLayoutEx slot = invoker.getAdWhirlLayout();
        // At density 1.5 the printed maximum is 450x75 px.
        slot.setMaxSize(300, 50, true);
        slot.setVisible(false);
        idle();
        System.out.println("AdWhirl slot: max " + slot.getMaxWidth(true) + "x" + slot.getMaxHeight(true) + " px, visible=" + slot.isVisible());
        slot.setVisible(true);
        idle();

        invoker.tapJoyInit("tapjoy-app", "tapjoy-secret");
        TapjoyConnectHandler tapjoy = invoker.getTapjoyConnectHandler();
        tapjoy.setUserID("player-1");
        idle();
        System.out.println("Tapjoy: app=" + tapjoy.getAppID() + " user=" + tapjoy.getUserID() + " version=" + tapjoy.getTapjoyVersion());

        tapjoy.showOffers();
        tapjoy.actionComplete("tutorial-done");
        tapjoy.setCurrencyMultiplier(2f);
        System.out.println("offers shown, multiplier=" + tapjoy.getCurrencyMultiplier());

        // 100 is awarded and 30 spent, leaving 70; the 500 spend exceeds that balance, so it fails
        // and the printed total stays 70.
        tapjoy.awardTapPoints(100);
        idle();
        tapjoy.spendTapPoints(30);
        idle();
        tapjoy.spendTapPoints(500);
        idle();
        System.out.println("points: total=" + tapjoy.getTapPointsTotal() + " refused spend failed=" + tapjoy.didFailedSpendTapPointsData());

        tapjoy.getFeaturedApp();
        idle();
        System.out.println("featured app: received=" + tapjoy.didReceiveFeaturedAppData() + " object=" + tapjoy.getFeaturedAppObject());

        tapjoy.setBannerAdPosition(20, 30);
        tapjoy.getDisplayAd();
        idle();
        // At hdpi, 200 gives a banner 300 px wide, with the height following the banner's aspect.
        tapjoy.setBannerAdDesiredSize(200);
        tapjoy.showBannerAd();
        idle();
        View banner = tapjoy.getBannerAdView();
        System.out.println("Tapjoy banner: " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height + " px, on overlay=" + (banner.getParent() != null));
        // Both calls are posted and run in order on the single idle() below, so the banner ends
        // detached.
        tapjoy.hideBannerAd();
        tapjoy.removeBannerAd();
        idle();
        System.out.println("  hidden and removed, on overlay=" + (banner.getParent() != null));

        // The Tapjoy banner goes to the AdWhirl slot made earlier, which then holds one child.
        invoker.tapjoyBanner();
        idle();
        System.out.println("banner in AdWhirl slot: " + (slot.getChildCount() == 1));

        tapjoy.setVideoCacheCount(2);
        tapjoy.initVideoAd();
        idle();
        tapjoy.videoComplete();
        System.out.println("video ads set up, events logged");

        // Port 0 lets the system pick a free port; giftcode.host points the gift-code client at
        // it, and the finally block stops the server even if a call throws.
        HttpServer server = AuthServer.start(0);
        System.setProperty("giftcode.host", "127.0.0.1:" + server.getAddress().getPort());
        try {
            // app_SPEEDX3D is a known app id; 9 is printed to show how an id outside the known
            // ones is answered.
            boolean inited = CytaRoGiftcode.init(invoker, CytaRoGiftcode.app_SPEEDX3D);
            System.out.println("gift code: init=" + inited + " unknown app init=" + CytaRoGiftcode.init(invoker, 9)
                    + " account=" + CytaRoGiftcode.getPrimaryGoogleAccount());
            System.out.println("  server answered: " + CytaRoGiftcode.sendGiftcodeToServer("ABCD-1234"));
            CytaRoGiftcode.clearSavedGiftcode();
            System.out.println("  check=" + CytaRoGiftcode.checkGiftCode());
        } finally {
            server.stop(0);
        }
    }
}
