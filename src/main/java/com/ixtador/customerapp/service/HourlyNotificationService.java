/*
 * Runs the recommended items notification check for student accounts at most about once an hour.
 * Each intent promotes the service to the foreground with a placeholder notification on the
 * "hourly" channel. It then skips the work when there is no account type or the last check was
 * under an hour ago on the same day of the year. Otherwise it saves the current time to shared
 * preferences and starts the recommended items controller if the account type is "student".
 */
package com.ixtador.customerapp.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.notifications.recommendeditems.RecommendedItemsNotificationController;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;

public class HourlyNotificationService extends IntentService {

    private RecommendedItemsNotificationController mRecommendedItemsNotificationController;

    public HourlyNotificationService() {
        super("HourlyNotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must equal the ID registered in initChannels, where the channel is created on API 26 and
        // above.
        String channelID = "hourly";

        initChannels(getApplicationContext());
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(Notification.CATEGORY_SERVICE).build();

        // 12004 keeps this foreground notification distinct from the daily service's 12005.
        startForeground(12004, notification);

        if (canRunNotificationCheck()) {
            try {
                runNotificationCheck();
            } finally {
                // Executes even when the controller throws, so the foreground notification is
                // always dropped after a check.
                stopForeground(true);
            }

        }

    }

    private void runNotificationCheck() {

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());
        // Stored before the controller runs, so a failed check still waits an hour before the next
        // attempt.
        sharedPreferences.setLastHourlyNotificationCheck(System.currentTimeMillis());
        sharedPreferences.commit();

        // If the calling user is a student, do the recommended items check

        if (canRunRecommendedItemsNotificationCheck()) {
            mRecommendedItemsNotificationController = new RecommendedItemsNotificationController(getApplicationContext());
            mRecommendedItemsNotificationController.start();
        }
    }

    private boolean canRunNotificationCheck() {

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());

        // A null account type means no user to notify; it also keeps the later equals call in
        // canRunRecommendedItemsNotificationCheck off a null value.
        if (sharedPreferences.getAccountType() == null) {
            return false;
        }

        long lastNotificationCheckTimeMillis = sharedPreferences.getLastHourlyNotificationCheck();

        return !isLastNotificationCheckLessThanHour(lastNotificationCheckTimeMillis);
    }

    private boolean isLastNotificationCheckLessThanHour(long lastNotificationCheckTimeMillis) {
        LocalDateTime lastNotificationCheckDateTime = new LocalDateTime(lastNotificationCheckTimeMillis);
        LocalDateTime currentTime = LocalDateTime.now();

        // Built from now to the earlier check, so the period is negative and needs Math.abs below.
        // Example: a check at 09:30 with now 10:15 gives -45 minutes, 0 hours, so it returns true
        // and the run is skipped; at 10:45 the hours are -1, abs 1, so it returns false and the
        // check runs; 23:50 then 00:10 fall on different days and also run.
        Period period = new Period(currentTime, lastNotificationCheckDateTime);


        // If it's a new day it doesn't matter what the last notification
        // check hour was, it was at least an hour ago.
        //
        // However if it's not a new day, we do need to check if it's an
        // hour ago.
        return (currentTime.getDayOfYear() == lastNotificationCheckDateTime.getDayOfYear()) &&
                Math.abs(period.getHours()) < 1;
    }

    private boolean canRunRecommendedItemsNotificationCheck() {
        // Only student accounts get the recommended items check.

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());
        // Safe from null only because canRunNotificationCheck returned true first.
        return sharedPreferences.getAccountType().equals("student");
    }
    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("hourly",
                "Hourly Menu Item", NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        channel.setDescription("Hourly Menu Item Notification");


        notificationManager.createNotificationChannel(channel);
    }
}
