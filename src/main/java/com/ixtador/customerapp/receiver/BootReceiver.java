/*
 * Runs after the device boots to restore work that a restart clears. It reconnects to the push
 * server and re-arms the menu sync, favorites check, hourly and daily notification alarms.
 */
package com.ixtador.customerapp.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.sync.MenuItemSyncAdapter;
import com.ixtador.customerapp.utils.FavoritesUtils;
import com.ixtador.customerapp.utils.PushNotificationUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // connect to the push notification server
        PushNotificationUtils.connectToPushServer(context);
        MenuItemSyncAdapter.setupMenuItemSyncAlarm(context);
        FavoritesUtils.setupFavoritesCheckAlarm(context);
        // setupAlarm leaves an alarm that is already armed as it is. Each check first fires one
        // interval after boot.
        AlarmReceiver.setupAlarm(context, Constants.ACTION_HOURLY_NOTIFICATION_CHECK_ALARM, AlarmManager.INTERVAL_HOUR);
        AlarmReceiver.setupAlarm(context, Constants.ACTION_DAILY_NOTIFICATION_CHECK_ALARM, AlarmManager.INTERVAL_DAY);
    }
}
