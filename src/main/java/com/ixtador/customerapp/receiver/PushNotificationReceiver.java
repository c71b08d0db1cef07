package com.ixtador.customerapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtador.customerapp.pushnotification.HandlerStrategy;
import com.ixtador.sagepushnotification.PushNotification;

/**
 * Takes the push service's com.ixtador.sagepushnotification.NOTIFICATION broadcast and hands the
 * notification to its subject's handler.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras is null when the broadcast carries none; processBundle receives it as it is.
        HandlerStrategy.handleMessage(context, PushNotification.processBundle(intent.getExtras()));
    }
}
