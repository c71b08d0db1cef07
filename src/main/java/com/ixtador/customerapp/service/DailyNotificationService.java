/*
 * Runs the favorites and recommended item occurrences notification checks at most once per
 * calendar day. Each intent first puts the service in the foreground with a placeholder
 * notification on the "daily" channel. It then reads shared preferences. With no account type
 * nothing more runs, and if the stored last-check time falls on today's date the check is skipped.
 * Otherwise the time is saved, the favorites controller starts, and student accounts also get the
 * occurrences controller.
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
import com.ixtador.customerapp.notifications.favorites.FavoritesNotificationController;
import com.ixtador.customerapp.notifications.recommendeditemoccurrences.RecommendedItemOccurrencesNotificationController;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import org.joda.time.LocalDate;

public class DailyNotificationService extends IntentService {

    private FavoritesNotificationController mFavoritesNotificationController;

    private RecommendedItemOccurrencesNotificationController mRIONotificationController;

    public DailyNotificationService() {
        super("DailyNotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must equal the ID registered in initChannels so that on API 26 and above the foreground
        // notification is posted to an existing channel.
        String channelID = "daily";

        initChannels(getApplicationContext());
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelID)
                .setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
                .setCategory(Notification.CATEGORY_SERVICE).build();

        // 12005 is this service's foreground notification ID; the hourly service uses 12004, so
        // the two notifications stay separate.
        startForeground(12005, notification);

        if (canRunNotificationCheck()) {
            try {
                runNotificationCheck();
            } finally {
                // Runs even if a controller throws, so the foreground notification is removed once
                // the check ends.
                stopForeground(true);
            }
        }

    }

    private void runNotificationCheck() {

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());
        // The timestamp is saved before the controllers start, so the day counts as checked even
        // if a controller then fails.
        sharedPreferences.setLastDailyNotificationCheck(System.currentTimeMillis());
        sharedPreferences.commit();

        mFavoritesNotificationController = new FavoritesNotificationController(getApplicationContext());
        mFavoritesNotificationController.start();

        // If the calling user is a student, do the RIO check

        if (canRunRIONotificationCheck()) {
            mRIONotificationController = new RecommendedItemOccurrencesNotificationController(getApplicationContext());
            mRIONotificationController.start();
        }
    }

    private boolean canRunNotificationCheck() {

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());

        // Without an account type there is no user to notify; this also guarantees that
        // canRunRIONotificationCheck never calls equals on null.
        if (sharedPreferences.getAccountType() == null) {
            return false;
        }

        long lastNotificationCheckMillis = sharedPreferences.getLastDailyNotificationCheck();

        return !isLastNotificationCheckEqualToToday(lastNotificationCheckMillis);
    }

    private boolean isLastNotificationCheckEqualToToday(long millis) {
        // Joda turns the millis into a date in the default time zone, so only the calendar day
        // matters: a check at 23:59 followed by a run at 00:01 counts as a new day.
        LocalDate lastNotificationCheck = new LocalDate(millis);
        return LocalDate.now().equals(lastNotificationCheck);
    }

    private boolean canRunRIONotificationCheck() {
        // Only student accounts get the recommended item occurrence check.

        SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(getApplicationContext());
        return sharedPreferences.getAccountType().equals("student");
    }

    private void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("daily",
                "Daily Menu Item", NotificationManager.IMPORTANCE_DEFAULT);

        // Configure the notification channel.
        channel.setDescription("Daily Menu Item Notification");


        // Creating a channel whose ID and values already exist changes nothing, so this can run on
        // every intent.
        notificationManager.createNotificationChannel(channel);
    }

}
