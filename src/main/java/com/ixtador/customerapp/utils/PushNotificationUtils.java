package com.ixtador.customerapp.utils;

import android.content.Context;
import android.content.Intent;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.sagepushnotification.service.PushNotificationService;

import java.net.URI;

public class PushNotificationUtils {

    /**
     * Starts the push service with the stored access token. The push server runs on the backend's
     * host; the system properties customerapp.push_host and customerapp.push_port point it
     * elsewhere. Signed out, nothing starts.
     */
    public static void connectToPushServer(Context context){
        Credentials credentials = Credentials.getCredentials();
        if (credentials == null) {
            return;
        }
        Intent intent = new Intent(context, PushNotificationService.class);
        intent.putExtra(PushNotificationService.EXTRA_HOST,
                System.getProperty("customerapp.push_host", URI.create(Constants.getBaseUrl()).getHost()));
        intent.putExtra(PushNotificationService.EXTRA_PORT, Integer.getInteger("customerapp.push_port", 8081));
        intent.putExtra(PushNotificationService.EXTRA_TOKEN, credentials.getAccessToken());
        context.startService(intent);
    }
}
