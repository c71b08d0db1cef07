package com.ixtador.customerapp.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.receiver.AlarmReceiver;

public class FavoritesUtils {

    /**
     * Arms the daily favourites check (AlarmReceiver alerts when a favourite is on today's menu).
     */
    public static void setupFavoritesCheckAlarm(Context context) {
        // Repeats every AlarmManager.INTERVAL_DAY (24 hours), and the action string identifies
        // this alarm.
        AlarmReceiver.setupAlarm(context, Constants.ACTION_FAVORITES_CHECK_ALARM, AlarmManager.INTERVAL_DAY);
    }
}
