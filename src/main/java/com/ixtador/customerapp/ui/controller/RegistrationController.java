/*
 * Keeps the activity and fields for a register and a login operation, and is notified as an
 * OperationObserver. Its update callback receives the event data and does nothing with it.
 */
package com.ixtador.customerapp.ui.controller;

import com.ixtador.customerapp.operations.LoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RegisterOperation;
import com.ixtador.customerapp.ui.activity.BaseActivity;

public class RegistrationController implements OperationObserver {

    private RegisterOperation mRegisterOperation;
    private LoginOperation mLoginOperation;

    private BaseActivity mActivity;

    public RegistrationController(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void update(Object eventData) {

    }
}
