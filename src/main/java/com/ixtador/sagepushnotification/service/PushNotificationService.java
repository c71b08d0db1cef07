/*
 * Starts a push notification client from host, port and token values that arrive as intent extras,
 * and saves those values to private shared preferences. When the system restarts the service with
 * a null intent, the saved values are loaded instead. The client is then created and started on a
 * new background thread, which reads the fields set in onStartCommand.
 */
package com.ixtador.sagepushnotification.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.ixtador.sagepushnotification.SagePushNotification;

public class PushNotificationService extends Service {

    public static final String EXTRA_HOST = "extra_host";
    public static final String EXTRA_PORT = "extra_port";
    public static final String EXTRA_TOKEN = "extra_token";

    private String mHost;
    private int mPort;
    private String mToken;
    private SagePushNotification mSagePushNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the arguments aren't null, get them and store them in the preferences
        SharedPreferences prefs = getSharedPreferences("push_notification_prefs", MODE_PRIVATE);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // If the intent has no extras, the fields keep whatever values an earlier call set.
            if (extras != null) {
                mHost = extras.getString(EXTRA_HOST);
                mPort = extras.getInt(EXTRA_PORT);
                mToken = extras.getString(EXTRA_TOKEN);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("host", mHost);
                editor.putInt("port", mPort);
                editor.putString("token", mToken);
                // commit writes synchronously, so the values are on disk before any later restart
                // reads them.
                editor.commit();
            }
        } else {
            // Otherwise pull up the stored data
            mHost = prefs.getString("host", null);
            mPort = prefs.getInt("port", -1);
            mToken = prefs.getString("token", null);
        }

        if (mHost != null && mPort != 0 && mToken != null) {
            // Every start command that passes this check starts another thread.
            new Thread(new PushNotificationRunnable()).start();
        }

        // After the process is killed, START_STICKY makes the system recreate the service with a
        // null intent, which takes the preferences branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PushNotificationRunnable implements Runnable {

        @Override
        public void run() {
            // Runs off the main thread and uses the fields as they were when the thread ran.
            mSagePushNotification =
                    SagePushNotification.getInstance(getApplicationContext(), mHost, mPort, mToken);
            mSagePushNotification.start();
        }
    }
}
