package com.ixtador.customerapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtador.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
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
        System.clearProperty("customerapp.base_url");
        mServer.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
