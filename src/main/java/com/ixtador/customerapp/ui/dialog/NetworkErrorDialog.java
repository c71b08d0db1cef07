/*
 * Shows a fixed Network Error dialog that asks about connectivity. The caller's listener is
 * attached to its single OK button, so the caller decides what happens on dismissal.
 */
package com.ixtador.customerapp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class NetworkErrorDialog extends SimpleDialog {

    private DialogInterface.OnClickListener mListener;

    public NetworkErrorDialog(Context context,  DialogInterface.OnClickListener listener) {
        super(context);
        setTitle("Network Error");
        setMessage("Error retrieving data from network, are you connected to the internet?");
        super.build(listener);
    }

}
