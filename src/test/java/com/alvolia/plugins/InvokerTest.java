/*
 * Starts the game's activity through its launch intent and checks what it reads on start: the
 * country code, a user name from the Google accounts, the installer and the density. Accounts and
 * installer must be registered before launch, since the values are checked straight after setup.
 * launch and addAccount are reused by the other test classes, which all reach the plug-ins through
 * this activity.
 */
package com.alvolia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game's activity as Robolectric launches it. */
@RunWith(RobolectricTestRunner.class)
public class InvokerTest {

    /** Launches the activity that the manifest names as the launcher, as Unity's player is started. */
    public static Invoker launch() {
        // Going through the package's launch intent, rather than building Invoker directly, also
        // checks that the manifest names Invoker as the launcher activity.
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Invoker.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so everything
        // done on creation has run when the instance is returned.
        return Robolectric.buildActivity(Invoker.class, launcher).setup().get();
    }

    public static void addAccount(String name, String type) {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the account on Robolectric's AccountManager shadow, where the activity finds
        // it when it asks for accounts.
        shadowOf(AccountManager.get(context)).addAccount(new Account(name, type));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void startReadsAccountLocaleInstallerAndDensity() {
        // Only com.google accounts count: the example.org one is skipped, and of the two Google
        // accounts the first added gives the user name, the part before the @.
        addAccount("other@example.org", "com.example");
        addAccount("player@gmail.com", "com.google");
        addAccount("second@gmail.com", "com.google");
        Context context = RuntimeEnvironment.getApplication();
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");

        Invoker invoker = launch();

        assertSame(invoker, Invoker.getInvoker());
        assertTrue(invoker.getHandler() != null);
        // The default locale is US English, expected here as the three-letter country code; hdpi
        // gives density 1.5.
        assertEquals("USA", invoker.getLocaleCountryCode());
        assertEquals("player", invoker.getUserName());
        assertEquals("com.android.vending", invoker.getInstallationSource());
        assertEquals(1.5f, invoker.getDeviceDensity(), 0f);
    }

    @Test
    @Config(qualifiers = "fr")
    public void startWithoutAccountInstallerOrCountry() {
        // The fr qualifier gives a language with no region, so the country is expected empty; with
        // no Google account the name is null, and with no installer the source is an empty string
        // rather than null.
        addAccount("player@example.org", "com.example");

        Invoker invoker = launch();

        assertEquals("", invoker.getLocaleCountryCode());
        assertNull(invoker.getUserName());
        assertEquals("", invoker.getInstallationSource());
    }

    @Test
    public void hasAccountNameMatchesLocalPartOfAnyGoogleAccount() {
        addAccount("first@gmail.com", "com.google");
        addAccount("Player@gmail.com", "com.google");
        addAccount("other@example.org", "com.example");
        Invoker invoker = launch();

        // The match is exact and case-sensitive on the part before the @, over Google accounts
        // only: Player matches, player does not, other belongs to a com.example account, and null
        // gives false.
        assertTrue(invoker.hasAccountName("Player"));
        assertFalse(invoker.hasAccountName("player"));
        assertFalse(invoker.hasAccountName("other"));
        assertFalse(invoker.hasAccountName(null));
    }
}
