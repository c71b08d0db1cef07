/*
 * Base for the push-notification handlers: the constructor stores the context and message, and
 * each subclass reads them through these getters inside handleMessage.
 */
package com.ixtador.customerapp.pushnotification;

import android.content.Context;

public abstract class Handler {
    private Context mContext;
    private String mMessage;

    public Handler(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    protected Context getContext() { return mContext; }
    protected String getMessage() { return mMessage; }

    public abstract void handleMessage();
}
