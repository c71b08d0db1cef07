/*
 * Exercises sign-in through AccountManager and the app's Authenticator, token renewal, a denied
 * call whose renewal fails, and listener removal on the ResponseEventBus. All of it runs against a
 * StubServer started once for the class. Blocking token calls run on a worker thread through
 * offMainThread, while waitUntil keeps the main looper turning. The SystemAccountManager shadow
 * makes AccountManager call the Authenticator whenever no token is cached.
 */
package com.ixtador.customerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.authentication.Authenticator;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.operations.GetMenusOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.sagenetworking.response.Response;
import com.ixtador.sagenetworking.response.ResponseEventBus;
import com.ixtador.sagenetworking.response.ResponseEventListener;
import com.ixtador.stubserver.StubServer;
import com.orm.SugarRecord;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Sign-in through the account authenticator, token renewal and the response bus, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthTest.SystemAccountManager.class)
public class AuthTest {

    /**
     * Robolectric's AccountManager never calls the app's authenticator; the system's does when no
     * token is cached, and caches what it returns. This does the same.
     */
    @Implements(AccountManager.class)
    public static class SystemAccountManager extends ShadowAccountManager {
        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String type, boolean notifyAuthFailure) {
            // The cached token comes first. The Authenticator is asked, with no response and no
            // options, only when none is stored.
            String token = super.blockingGetAuthToken(account, type, notifyAuthFailure);
            if (token == null) {
                token = new Authenticator(RuntimeEnvironment.getApplication())
                        .getAuthToken(null, account, type, null).getString(AccountManager.KEY_AUTHTOKEN);
                // Only a real token is cached, so after a refusal the next call asks the
                // Authenticator again.
                if (token != null) {
                    setAuthToken(account, type, token);
                }
            }
            return token;
        }
    }

    /**
     * Shared by every test in the class; its address is published through the customerapp.base_url
     * system property.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = StubServer.start(0);
        System.setProperty("customerapp.base_url", sServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Cleared so the address does not outlive this class in the same JVM.
        System.clearProperty("customerapp.base_url");
    }

    /** Adds the account with its password and stores its username as the log-in screen does, and signs in through AccountManager. */
    static String signIn(String username, String password) {
        Context app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account(username, Constants.ACCOUNT_TYPE), password, null);
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(app);
        prefs.setUsername(username);
        prefs.commit();
        // getAuthToken blocks, so it runs on a worker thread, and only after the account and the
        // stored username are in place.
        return offMainThread(() -> AuthenticationUtils.getAuthToken(app));
    }

    static <T> T offMainThread(Supplier<T> work) {
        AtomicReference<T> result = new AtomicReference<>();
        // If work throws, the thread dies without setting result, and null is returned.
        Thread thread = new Thread(() -> result.set(work.get()));
        thread.start();
        // Polling instead of join keeps idling the main looper, so anything the worker posts to
        // the main thread still runs.
        waitUntil(() -> !thread.isAlive());
        return result.get();
    }

    static void waitUntil(BooleanSupplier condition) {
        // Waits ten seconds at most, checking about every 20 ms; past that the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle, so main-thread tasks queued just as the condition turned true run before
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInStoresCredentials() {
        String token = signIn("parent", "Password1!");

        Credentials credentials = Credentials.getCredentials();
        assertNotNull(token);
        assertEquals(token, credentials.getAccessToken());
        // 5001 is the party id the server gives this user.
        assertEquals(5001, credentials.getPartyId());
        assertNotNull(credentials.getRefreshToken());
        assertNotNull(credentials.getRefreshTokenExpiry());
        assertEquals("parent", sServer.usernameForToken(token));
    }

    @Test
    public void refusedPasswordLeadsToLogInScreen() {
        Account account = new Account("parent", Constants.ACCOUNT_TYPE);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "wrong-Password1!", null);

        Bundle result = offMainThread(() -> new Authenticator(RuntimeEnvironment.getApplication())
                .getAuthToken(null, account, Constants.AUTH_TOKEN_TYPE, null));

        // A refused password gives no token and no stored Credentials; instead the result carries
        // an intent for LoginRegisterActivity.
        assertNull(result.getString(AccountManager.KEY_AUTHTOKEN));
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(Credentials.getCredentials());
    }

    @Test
    public void invalidatedTokenIsRenewedWithTheRefreshToken() {
        Context app = RuntimeEnvironment.getApplication();
        String first = signIn("parent", "Password1!");
        // The password alone can no longer sign in, so only the stored refresh token can renew.
        AccountManager.get(app).setPassword(AuthenticationUtils.getCurrentAccount(app), "changed-Password1!");

        // Dropping the cached token makes the shadow's super call return null, so the
        // Authenticator is asked to sign in again.
        AuthenticationUtils.invalidateAuthToken(app);
        String renewed = offMainThread(() -> AuthenticationUtils.getAuthToken(app));

        assertNotNull(renewed);
        // A token different from the first shows that a new one was issued and stored in
        // Credentials, not the old one handed back.
        assertNotEquals(first, renewed);
        assertEquals(renewed, Credentials.getCredentials().getAccessToken());
        assertEquals("parent", sServer.usernameForToken(renewed));
    }

    @Test
    public void aDeniedCallWhoseRenewalFailsStillReportsTheDenial() {
        Context app = RuntimeEnvironment.getApplication();
        signIn("parent", "Password1!");
        // The token is refused, and neither a refresh token nor the password can renew it.
        Account account = AuthenticationUtils.getCurrentAccount(app);
        AccountManager.get(app).setAuthToken(account, Constants.AUTH_TOKEN_TYPE, "stale");
        AccountManager.get(app).setPassword(account, "changed-Password1!");
        SugarRecord.deleteAll(Credentials.class);

        // A thread-safe list, since the response may be added from a thread other than the test's.
        List<Object> heard = new CopyOnWriteArrayList<>();
        GetMenusOperation operation = new GetMenusOperation(app);
        operation.attach(heard::add);
        operation.getMenus(1);

        // If no response arrived, waitUntil would fail after ten seconds. The check is that the
        // denial is reported, not dropped.
        waitUntil(() -> !heard.isEmpty());
        assertFalse(((GetMenusResponse) heard.get(0)).accessGranted);
    }

    @Test
    public void listenersMayUnregisterWhileAResponseIsHanded() {
        ResponseEventBus bus = ResponseEventBus.getInstance(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        ResponseEventListener first = new ResponseEventListener() {
            public void onResponse(Response response) { heard.add("first"); bus.unregister(this); }
        };
        ResponseEventListener second = new ResponseEventListener() {
            public void onResponse(Response response) { heard.add("second"); bus.unregister(this); }
        };
        ResponseEventListener third = new ResponseEventListener() {
            public void onResponse(Response response) { heard.add("third"); bus.unregister(this); }
        };
        bus.register(first);
        bus.register(second);
        bus.register(third);

        // Each listener unregisters itself from inside its own callback while the bus is handing
        // over the response.
        bus.handleResponse(null, first.getClass());
        bus.handleResponse(null, second.getClass());
        bus.handleResponse(null, third.getClass());

        // All three calls arriving in order shows that removing a listener during a hand-off
        // neither throws nor makes the bus skip or repeat a listener.
        assertEquals(List.of("first", "second", "third"), heard);
    }
}
