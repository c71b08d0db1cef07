/*
 * Title-and-message dialog with a single OK button. It can be used directly through the
 * three-argument constructor, or extended through the context-only one.
 */
package com.ixtador.customerapp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog extends SageDialog {

    private String mTitle;
    private String mMessage;

    public SimpleDialog(Context context, String title, String message) {
        super(context);
        mTitle = title;
        mMessage = message;
        build(null);
    }

    /**
     * Subclasses using this constructor must set the title and message and then call build
     * themselves; nothing is shown or created until then.
     */
    public SimpleDialog(Context context) {
        super(context);
    }

    protected void setTitle(String title) {
        mTitle = title;

    }

    protected String getTitle() {
        return mTitle;
    }

    protected void setMessage(String message) {
        mMessage = message;
    }

    protected String getMessage() {
        return mMessage;
    }

    /**
     * A null listener leaves OK dismissing the dialog with no callback. Title or message changes
     * made after this call do not reach the dialog already created.
     */
    protected void build(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mTitle)
                .setMessage(mMessage)
                .setNegativeButton("OK", onClickListener);
        setDialog(builder.create());
    }
}
