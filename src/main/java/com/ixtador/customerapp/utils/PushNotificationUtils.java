package com.ixtador.customerapp.utils;

import android.content.Context;

public class PushNotificationUtils {

    /**
     * Intentionally empty no-op.
     */
    public static void connectToPushServer(Context context){
    }
}
