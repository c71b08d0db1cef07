package com.ixtador.customerapp.ui.activity;

import com.ixtador.customerapp.authentication.AccountAuthenticatorActivity;

// SKELETON
public class LoginRegisterActivity extends AccountAuthenticatorActivity {
    public void pushToMainScreen() {
    }
}
