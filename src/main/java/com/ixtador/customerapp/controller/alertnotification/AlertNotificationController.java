/*
 * Shows app alerts as Android notifications, either at once or in batches on a repeating timer,
 * through one shared instance created on first use. Both static alert methods and
 * alertPreferencesChanged go through getInstance. An alert is dropped when alerts are disabled,
 * shown immediately when the frequency is 0, and otherwise appended to mAlerts. The timer task and
 * a switch back to immediate mode both show everything in mAlerts and then clear it, holding the
 * list's lock so a concurrent add cannot interleave.
 */
package com.ixtador.customerapp.controller.alertnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.preferences.SageSharedPreferences;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AlertNotificationController {
    private static AlertNotificationController mInstance;

    /**
     * This is volatile because the timer thread reads it in AlertNotificationTimerTask.run while
     * another thread can rewrite it in alertPreferencesChanged.
     */
    private volatile boolean mAlertsEnabled;
    /**
     * Hours between batched deliveries; 0 means each alert is shown at once.
     */
    private int mNotifFreq;
    private LinkedList<AlertNotification> mAlerts = new LinkedList<>();
    private Timer mAlertTimer;

    private AlertNotificationController(Context context) {
        SageSharedPreferences prefs = SageSharedPreferences.getSharedPreferences(context);
        mAlertsEnabled = prefs.getAlertsActiveStatus();
        mNotifFreq = prefs.getNotificationFrequency();
        // With a nonzero frequency the timer starts here, so queued alerts are delivered without
        // waiting for a preference change.
        if(mNotifFreq != 0) {
            setupTimer(context);
        }
    }

    /**
     * Only the first context passed builds the instance; later calls get the existing one whatever
     * context they pass.
     */
    private static AlertNotificationController getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new AlertNotificationController(context);
        }

        return mInstance;
    }

    public static void alert(Context context, int notificationId, String notificationText, Class intentClass, Bundle intentData) {
        mInstance = getInstance(context);
        AlertNotification alertNotification = new AlertNotification(notificationId, notificationText, intentClass, intentData);
        if(mInstance.mAlertsEnabled && mInstance.mNotifFreq == 0) {
            mInstance.displayAlert(context, alertNotification);
        }
        else if(mInstance.mAlertsEnabled) {
            synchronized(mInstance.mAlerts) {
                mInstance.mAlerts.add(alertNotification);
            }
        }
    }

    /**
     * Uses the same routing as the other alert method, for an alert the caller has already built.
     */
    public static void alert(Context context, AlertNotification alertNotification) {
        mInstance = getInstance(context);
        if(mInstance.mAlertsEnabled && mInstance.mNotifFreq == 0) {
            mInstance.displayAlert(context, alertNotification);
        }
        else if(mInstance.mAlertsEnabled) {
            synchronized(mInstance.mAlerts) {
                mInstance.mAlerts.add(alertNotification);
            }
        }
    }

    public static void alertPreferencesChanged(Context context) {
        mInstance = getInstance(context);

        // Reads the preference keys directly instead of through SageSharedPreferences. Missing
        // keys default to alerts on and frequency 0, which means immediate display.
        SharedPreferences prefs = context.getSharedPreferences("customer_app_prefs", Context.MODE_PRIVATE);
        mInstance.mAlertsEnabled = prefs.getBoolean("alerts_active", true);
        mInstance.mNotifFreq = prefs.getInt("notif_freq", 0);
        // A nonzero frequency restarts the timer, so the first batch comes one full period after
        // this call.
        if(mInstance.mNotifFreq != 0) {
            mInstance.setupTimer(context);
        }
        else {
            if(mInstance.mAlertTimer != null) {
                mInstance.mAlertTimer.cancel();
                mInstance.mAlertTimer = null;
            }
            // Switching to immediate mode shows everything queued so far, then clears the queue.
            synchronized(mInstance.mAlerts) {
                if(mInstance.mAlerts.size() > 0) {
                    for(AlertNotification alert : mInstance.mAlerts) {
                        mInstance.displayAlert(context, alert);
                    }
                }
                mInstance.mAlerts.clear();
            }
        }
    }

    private void displayAlert(Context context, AlertNotification alertNotification) {
        initChannels(context);
        // Posts on the "default" channel, which initChannels creates just above on Android O and
        // later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_swoosh);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationBuilder.setContentText(alertNotification.getNotificationText());
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(alertNotification.getNotificationText()));

        // Without a target class no content intent is set, so tapping the notification opens
        // nothing.
        if(alertNotification.getIntentClass() != null) {
            PendingIntent intent = getPendingIntent(context, alertNotification.getNotificationId(), alertNotification.getIntentClass(), alertNotification.getIntentData());
            notificationBuilder.setContentIntent(intent);
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(alertNotification.getNotificationId(), notificationBuilder.build());
    }

    private PendingIntent getPendingIntent(Context context, int requestCode, Class toClass, Bundle bundle) {
        Intent intent = new Intent(context, toClass);
        if(bundle != null) {
            intent.putExtras(bundle);
        }

        // Builds a back stack from the target's declared parent activities, so pressing Back after
        // a tap goes to those parents.
        TaskStackBuilder stack = TaskStackBuilder.create(context);
        stack.addParentStack(toClass);
        stack.addNextIntent(intent);

        // Each notification id gets its own request code so its extras are kept; the intent is
        // immutable where supported.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return stack.getPendingIntent(requestCode, flags);
    }


    private void setupTimer(Context context) {
        // A cancelled Timer cannot take new tasks, so a fresh Timer is always created after the
        // old one is stopped.
        if(mAlertTimer != null) {
            mAlertTimer.cancel();
            mAlertTimer.purge();
        }
        // Converts hours to milliseconds in long arithmetic. For example, a frequency of 2 gives 2
        // × 60 × 60 × 1000 = 7,200,000 ms, used as both the first delay and the period.
        long notifFreqTimeMS = mNotifFreq * 60L * 60 * 1000;
        mAlertTimer = new Timer("AlertTimer");
        mAlertTimer.schedule(new AlertNotificationTimerTask(context), notifFreqTimeMS, notifFreqTimeMS);
    }

    public void initChannels(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists updates its name and description instead of
        // adding another channel.
        NotificationChannel channel = new NotificationChannel("default", "Menu Item", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Menu Item Notification");
        notificationManager.createNotificationChannel(channel);
    }

    private class AlertNotificationTimerTask extends TimerTask {
        private Context mContext;

        AlertNotificationTimerTask(Context context) {
            // Keeps the application context, so the task, which lives as long as the timer, does
            // not hold a caller's activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            // Runs on the timer thread and shows every queued alert each period, then empties the
            // queue.
            if(!mAlertsEnabled) {
                return;
            }
            synchronized(mAlerts) {
                for(AlertNotification alert : mAlerts) {
                    displayAlert(mContext, alert);
                }
                mAlerts.clear();
            }
        }
    }

}
