/*
 * Hands the system the binder of an Authenticator built with this service as its context, for each
 * bind request.
 */
package com.ixtador.customerapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtador.customerapp.authentication.Authenticator;

public class AuthenticationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return new Authenticator(this).getIBinder();

    }

}
