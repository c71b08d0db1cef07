package com.ixtador.customerapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.authentication.AccountAuthenticatorActivity;
import com.ixtador.customerapp.ui.fragment.LoginFragment;
import com.ixtador.customerapp.ui.fragment.RegisterFragment;
import com.ixtador.customerapp.ui.fragment.WelcomeFragment;

/**
 * The launcher. Shows the welcome logo, then the log-in or the register form in its place; sign up
 * opens the three signup steps. Also the screen the account authenticator opens to add an account.
 */
public class LoginRegisterActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        // Only on a fresh start: after a recreate the fragment manager restores the fragment that
        // was shown, and adding here again would stack a second welcome on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_register_container, WelcomeFragment.newInstance())
                    .commit();
        }

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        findViewById(R.id.sign_up_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener; the two forms take the welcome's place in the
        // same container.
        switch (v.getId()) {
            case R.id.login_btn:
                showForm(LoginFragment.newInstance());
                break;
            case R.id.register_btn:
                showForm(RegisterFragment.newInstance());
                break;
            case R.id.sign_up_btn:
                startActivity(new Intent(this, SignupStep1Activity.class));
                break;
        }
    }

    /**
     * Called by the log-in and register forms once the account is stored and its device id known.
     */
    public void pushToMainScreen() {
        startHomeActivity(true);
        // Finished so that back from the home screen does not return to the log-in forms.
        finish();
    }

    private void showForm(Fragment fragment) {
        // Kept on the back stack, so back leaves the form and shows the welcome logo again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_register_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
