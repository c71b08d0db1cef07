/*
 * Both methods pass the same action constant to AlarmReceiver. That shared constant is what lets
 * the cancel call find the alarm that the setup call armed with a one-day interval.
 */
package com.ixtador.customerapp.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.receiver.AlarmReceiver;

/**
 * Arms and cancels the daily low-balance check of the MyKidsSpending accounts (AlarmReceiver).
 */
public class MKSAccountUtils {

    public static void setupLowBalanceAlertAlarm(Context context) {
        AlarmReceiver.setupAlarm(context, Constants.ACTION_MKS_LOW_BALANCE_ALERT, AlarmManager.INTERVAL_DAY);
    }

    public static void killLowBalanceAlertAlarm(Context context) {
        AlarmReceiver.cancelAlarm(context, Constants.ACTION_MKS_LOW_BALANCE_ALERT);
    }
}
