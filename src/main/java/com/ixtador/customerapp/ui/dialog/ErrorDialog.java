/*
 * Shows an Error dialog whose message is the reason carried by a network response, with one OK
 * button that only dismisses.
 */
package com.ixtador.customerapp.ui.dialog;

import android.content.Context;

import com.ixtador.customerapp.network.networkmodel.Response;
import com.ixtador.customerapp.network.networkmodel.login.LoginResponse;

public class ErrorDialog extends SimpleDialog {

    public ErrorDialog(Context context, Response errorResponse) {
        super(context);

        // A null response is replaced so the message is never taken from a null object.
        if (errorResponse == null) {
            errorResponse = new LoginResponse();
            errorResponse.reason = "Unknown error";
        }

        setTitle("Error");
        setMessage(errorResponse.reason);
        super.build(null);

    }

}
