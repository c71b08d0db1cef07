/*
 * Starts a new server before each test and points the app at it through the customerapp.base_url
 * system property, clearing both afterwards; subclasses use mServer to inspect server state and
 * mContext for preferences. waitFor alternates advancing the Robolectric main looper with short
 * real sleeps, so both posted UI work and background threads can progress.
 */
package com.ixtador.customerapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixtador.customerapp.ui.activity.LoginRegisterActivity;
import com.ixtador.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The screen tests' common part: a fresh stand-in server per test, with the app pointed at it.
 */
public abstract class ServerTestBase {

    protected StubServer mServer;
    protected Context mContext;

    @Before
    public void startServer() {
        mServer = StubServer.start(0);
        System.setProperty("customerapp.base_url", mServer.getBaseUrl());
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Clearing the property keeps one test's server address from reaching the next test.
        System.clearProperty("customerapp.base_url");
        mServer.stop();
    }

    /**
     * Logs in from the launcher's log-in form, as the user does, and returns the screen it opens.
     */
    static Intent logIn(String username) {
        Activity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The first click and idle let the launcher show its log-in form before the fields are
        // filled.
        launcher.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) launcher.findViewById(R.id.username)).setText(username);
        ((EditText) launcher.findViewById(R.id.password)).setText("Password1!");
        launcher.findViewById(R.id.login).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one must be
        // kept.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the looper clock 50 ms and runs delayed tasks; the real sleep gives
            // network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
