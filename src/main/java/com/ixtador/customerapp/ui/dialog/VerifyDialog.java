/*
 * Asks the user to confirm deleting a child's account and calls the listener's onVerify only when
 * Yes is pressed. No just dismisses, so callers put the deletion work inside onVerify.
 */
package com.ixtador.customerapp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class VerifyDialog extends SageDialog {

    private OnVerifyListener mListener;

    public VerifyDialog(Context context, OnVerifyListener listener) {
        super(context);
        // Stored before build because the Yes handler reads mListener when the click happens.
        mListener = listener;
        build();
    }


    private void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Verify")
                .setMessage("You are about to delete this child's account, are you sure you want to do this?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onVerify();
                    }
                })
                .setNegativeButton("No", null);
        setDialog(builder.create());
    }

    public interface OnVerifyListener {
        void onVerify();
    }
}
