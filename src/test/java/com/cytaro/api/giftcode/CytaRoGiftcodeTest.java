/*
 * Checks the gift-code client against a local auth server: initialisation per app id, reading the
 * primary Google account, sending a code and checking the saved one. Each test starts from an
 * uninitialised client, a fresh server on a free port and two accounts. Afterwards the server is
 * stopped and the host property cleared, so nothing carries into the next test.
 */
package com.cytaro.api.giftcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alvolia.plugins.Invoker;
import com.alvolia.plugins.InvokerTest;
import com.sun.net.httpserver.HttpServer;

import giftcode.AuthServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gift codes, from Invoker as launched, against the auth-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CytaRoGiftcodeTest {
    private HttpServer server;
    private Invoker invoker;

    @Before
    public void launch() throws Exception {
        // inited is static and outlives a single test; resetting it through reflection makes each
        // test begin uninitialised.
        Field inited = CytaRoGiftcode.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        server = AuthServer.start(0);
        System.setProperty("giftcode.host", "127.0.0.1:" + server.getAddress().getPort());
        invoker = InvokerTest.launch();
        // The Google account is added after launch and is still expected to be found by init.
        InvokerTest.addAccount("player@example.org", "com.example");
        InvokerTest.addAccount("Player@gmail.com", "com.google");
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("giftcode.host");
    }

    @Test
    public void codeIsSentToTheAuthServerWhichRefusesIt() {
        // Before init, both the account and the send give empty strings.
        assertEquals("", CytaRoGiftcode.getPrimaryGoogleAccount());
        assertEquals("", CytaRoGiftcode.sendGiftcodeToServer("ABCD-EFGH"));

        assertTrue(CytaRoGiftcode.init(invoker, CytaRoGiftcode.app_PLUSHWAR));
        assertEquals("Player@gmail.com", CytaRoGiftcode.getPrimaryGoogleAccount());
        // The answer names the code trimmed and in lower case; after the refusal, checkGiftCode
        // reports INVALID_GIFTCODE.
        assertEquals("Gift code abcd-efgh is not valid", CytaRoGiftcode.sendGiftcodeToServer(" ABCD-EFGH "));
        assertEquals(CytaRoGiftcode.INVALID_GIFTCODE, CytaRoGiftcode.checkGiftCode());
    }

    @Test
    public void unknownAppIsRefused() {
        assertFalse(CytaRoGiftcode.init(invoker, 3));
        assertFalse(CytaRoGiftcode.init(invoker, -1));
        assertEquals("", CytaRoGiftcode.sendGiftcodeToServer("ABCD-EFGH"));
    }

    @Test
    public void nothingIsAnsweredWhenTheServerStaysSilent() throws Exception {
        // A socket with backlog 1 accepts the connection but never replies, so the send, given
        // 300, is expected to come back with an empty string.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("giftcode.host", "127.0.0.1:" + silent.getLocalPort());
            assertTrue(CytaRoGiftcode.init(invoker, CytaRoGiftcode.app_SPEEDX3D));
            assertEquals("", CytaRoGiftcode.sendGiftcodeToServer("ABCD-EFGH", 300));
        }
    }

    @Test
    public void onlyACodeMadeForThisAppAndAccountChecks() {
        assertTrue(CytaRoGiftcode.init(invoker, CytaRoGiftcode.app_SHAKYTOWER));
        assertEquals(0, CytaRoGiftcode.checkGiftCode());

        SharedPreferences saved = invoker.getSharedPreferences("giftcode", 0);
        // A saved code of 36 hex characters that was not made for this app and account still
        // checks as 0.
        saved.edit().putString("giftcode", "0123456789abcdef0123456789abcdef0123").commit();
        assertEquals(0, CytaRoGiftcode.checkGiftCode());

        // Clearing stores an empty string under the key rather than removing it.
        CytaRoGiftcode.clearSavedGiftcode();
        assertEquals("", saved.getString("giftcode", null));
    }
}
