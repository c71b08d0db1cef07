/*
 * Base wrapper around one AlertDialog that a subclass builds in its constructor and stores through
 * setDialog. Callers then use showDialog, unShowDialog and isShowing. Each of these does nothing,
 * or returns false, while no dialog has been set.
 */
package com.ixtador.customerapp.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public abstract class SageDialog {

    private final Context mContext;
    private AlertDialog mDialog;

    SageDialog(Context context) {
        mContext = context;
    }

    public void showDialog() {
        // The context must be an Activity for this cast. A finishing activity gets no dialog at
        // all.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog != null) {
            // A dialog that is already open is dismissed before show is called again.
            if (isShowing()) {
                unShowDialog();
            }
            mDialog.show();
        }
    }

    public void unShowDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    protected Context getContext() {
        return mContext;
    }

    protected AlertDialog getDialog() {
        return mDialog;
    }

    protected void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

}
