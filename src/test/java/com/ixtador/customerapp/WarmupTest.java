package com.ixtador.customerapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WarmupTest {
    @Test
    public void appName() {
        assertEquals("Customer App", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
