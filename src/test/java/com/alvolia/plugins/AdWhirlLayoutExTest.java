/*
 * Drives the banner slot only through a launched Invoker: adWhirlInit creates the slot and
 * getAdWhirlLayout hands it back, then each test checks placement, visibility, touch handling,
 * size limits or the Tapjoy hand-off. Visibility and position changes take effect only after the
 * main looper runs, so tests idle that looper before asserting. The hdpi qualifier fixes the
 * density at 1.5, which every pixel figure here relies on. Both helpers are reused by
 * TapjoyConnectHandlerTest.
 */
package com.alvolia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The AdWhirl banner slot, from Invoker as launched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AdWhirlLayoutExTest {

    /**
     * The key given here is the one the AdWhirl stubs print in their rollover and rotation logs,
     * which other tests match word for word.
     */
    static AdWhirlLayoutEx initSlot(Invoker invoker, int x, int y) {
        invoker.adWhirlInit("adwhirl-key", x, y);
        return invoker.getAdWhirlLayout();
    }

    /**
     * Builds a synthetic ACTION_DOWN at (1,1) and asks whether the group would intercept it; true
     * means the group keeps the touch from its children.
     */
    static boolean takesTouch(ViewGroup view) {
        long now = SystemClock.uptimeMillis();
        return view.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void slotIsLaidOverTheWindowAtItsPositionAndFadesInAndOut() {
        Invoker invoker = InvokerTest.launch();
        AdWhirlLayoutEx slot = initSlot(invoker, 10, 20);

        // The slot sits in a wrapper added to the window's content view, and the x/y position is
        // carried by the wrapper's padding, not the slot's own.
        ViewGroup banner = (ViewGroup) slot.getParent();
        ViewGroup content = invoker.findViewById(android.R.id.content);
        assertSame(content, banner.getParent());
        assertEquals(10, banner.getPaddingLeft());
        assertEquals(20, banner.getPaddingTop());
        // At density 1.5, 480 px and 78 px correspond to 320 and 52 before scaling.
        assertEquals(480, slot.getMaxWidth(true));
        assertEquals(78, slot.getMaxHeight(true));

        slot.setVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(slot.isVisible());
        assertEquals(View.INVISIBLE, slot.getVisibility());

        slot.setVisible(true);
        slot.setPosition(30, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slot.isVisible());
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(30, banner.getPaddingLeft());
        assertEquals(40, banner.getPaddingTop());
    }

    @Test
    public void hiddenSlotTakesEveryTouch() {
        AdWhirlLayoutEx slot = initSlot(InvokerTest.launch(), 0, 0);
        assertFalse(takesTouch(slot));

        slot.setVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(takesTouch(slot));
    }

    @Test
    public void maxSizeWithAndWithoutDensityAndInvalidSizeIgnored() {
        AdWhirlLayoutEx slot = initSlot(InvokerTest.launch(), 0, 0);

        // Sizes read back with true are scaled by density: 40 × 1.5 = 60 px, while
        // getMaxWidth(false) returns the stored 100 unchanged.
        slot.setMaxSize(100, 40, true);
        assertEquals(100, slot.getMaxWidth(false));
        assertEquals(60, slot.getMaxHeight(true));

        // A zero width is refused and logged under the AdWhirlLayoutEx tag, so the width stays
        // 100; the height check cannot tell old from new, as both are 40.
        slot.setMaxSize(0, 40, false);
        assertEquals(100, slot.getMaxWidth(false));
        assertEquals(40, slot.getMaxHeight(false));
        assertTrue(ShadowLog.getLogsForTag("AdWhirlLayoutEx").get(0).msg.contains("Invalid banner size: 0x40"));
    }

    @Test
    public void tapjoyBannerWithoutTapjoyRollsOver() {
        Invoker invoker = InvokerTest.launch();
        initSlot(invoker, 0, 0);
        // With no Tapjoy connection made, the Tapjoy banner request ends in the AdWhirl stub's
        // rollover log.
        invoker.tapjoyBanner();
        assertTrue(TapjoyConnectHandlerTest.logged("AdWhirl SDK", "Rollover to the next network for adwhirl-key (none configured)"));
    }
}
