/*
 * Collects an email, a password and its confirmation, and checks them locally before two server
 * checks run in sequence. A register click runs validate(); on failure it focuses the field that
 * validate() chose, otherwise it starts the username check. update() receives each response,
 * clears any pending operation and hides the progress bar. A valid username starts the password
 * check, and a passed password check opens SignupStep2Activity with both values as extras. Each
 * operation field being non-null marks a request in flight and blocks starting another of the same
 * kind.
 */
package com.ixtador.customerapp.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.network.networkmodel.validatepassword.ValidatePasswordResponse;
import com.ixtador.customerapp.network.networkmodel.validateusername.ValidateUsernameResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.ValidatePasswordOperation;
import com.ixtador.customerapp.operations.ValidateUsernameOperation;
import com.ixtador.customerapp.ui.ClickSpan;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

/**
 *
 * First part of the signup process. The user is required to enter:
 *
 * - Email address
 * - Password
 * - Confirm password
 *
 * Once the username and the password have been validated by the
 * server, the user is sent to signup step 2.
 *
 */
public class SignupStep1Activity extends BaseActivity implements OperationObserver {

    /**
     * These are the keys under which update() passes the entered email and password to
     * SignupStep2Activity.
     */
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_PASSWORD = "extra_password";

    private EditText mEmailEntry;
    private EditText mPasswordEntry;
    private EditText mConfirmPasswordEntry;
    private TextView mPasswordRequirements;
    private Button mRegisterBtn;
    private TextView mLogInText;

    private AlertDialog mPasswordRequirementDialog;

    /**
     * Both are written only by validate(). Whenever mError is true, mFocusView points at a failing
     * entry.
     */
    private boolean mError;
    private View mFocusView;

    /**
     * Each field is non-null only while its request is pending, and it is reset to null in
     * update().
     */
    private ValidateUsernameOperation mValidateUsernameOperation;
    private ValidatePasswordOperation mValidatePasswordOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step1);

        // Set the virtual keyboard to push content up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Get pointers to views
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mLogInText = (TextView) findViewById(R.id.log_in_text);
        mEmailEntry = (EditText) findViewById(R.id.email_entry);
        mPasswordEntry = (EditText) findViewById(R.id.password_entry);
        mConfirmPasswordEntry = (EditText) findViewById(R.id.confirm_password_entry);
        mPasswordRequirements = (TextView) findViewById(R.id.password_requirements);

        setupTypefaces();
        // Removes any error markers from the three entries so the screen starts without any.
        clearErrors();

        ClickSpan.clickify(mPasswordRequirements, "Password Requirements", new ClickSpan.OnClickListener() {

            @Override
            public void onClick() {
                // Close the dialog first if it's already open
                if (mPasswordRequirementDialog != null && mPasswordRequirementDialog.isShowing()) {
                    mPasswordRequirementDialog.dismiss();
                }

                // Show the dialog
                mPasswordRequirementDialog = new AlertDialog.Builder(SignupStep1Activity.this)
                        .setTitle("Password Requirements")
                        .setMessage("Passwords must be at least 10 characters long")
                        .setNegativeButton("CANCEL", null)
                        .create();

                mPasswordRequirementDialog.show();
            }
        });

        ClickSpan.clickify(mLogInText, "Log in here.", new ClickSpan.OnClickListener() {

            @Override
            public void onClick() {
                // Navigate to the log in screen
                Intent intent = new Intent(SignupStep1Activity.this, LoginRegisterActivity.class);
                startActivity(intent);
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate the user entries
                validate();

                if (mError) {
                    // This is safe to call because every branch in validate() that sets mError
                    // also sets mFocusView.
                    mFocusView.requestFocus();
                }

                // If no errors, make a network call to validate the entered email
                // address as a username.
                else {
                    String username = mEmailEntry.getText().toString();

                    // While a username check is pending, further register clicks pass validation
                    // but send no second request.
                    if (mValidateUsernameOperation == null) {
                        showProgressBar();
                        mValidateUsernameOperation = new ValidateUsernameOperation(SignupStep1Activity.this);
                        mValidateUsernameOperation.attach(SignupStep1Activity.this);
                        mValidateUsernameOperation.validateUsername(username);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closes the requirements dialog so it does not stay attached to a stopped activity.
        if (mPasswordRequirementDialog != null && mPasswordRequirementDialog.isShowing()) {
            mPasswordRequirementDialog.dismiss();
        }
    }

    /**
     * Called when an async ValidateUsernameOperation or ValidatePasswordOperation
     * has completed. Checks if network call was a success and navigates the
     * user to the next screen.
     *
     * @param object Response object
     */
    @Override
    public void update(Object object) {
        // Both operation fields are cleared whichever response arrived, so every null guard allows
        // a new request afterwards.
        if (mValidateUsernameOperation != null) {
            mValidateUsernameOperation.detach(this);
            mValidateUsernameOperation = null;
        }

        if (mValidatePasswordOperation != null) {
            mValidatePasswordOperation.detach(this);
            mValidatePasswordOperation = null;
        }

        // The bar is hidden on every response and shown again below only if the password check is
        // started.
        hideProgressBar();

        // A null or unrelated object matches neither type, so it only clears the operations and
        // hides the bar.
        if (object instanceof ValidateUsernameResponse) {
            ValidateUsernameResponse response = (ValidateUsernameResponse) object;

            if (response.error) {
                // Display an alert dialog to the user
                showErrorAlert(response.reason);
            } else {
                // When error is false, usernameValid false means the address is already
                // registered, and the user is told so.
                if (response.usernameValid) {
                    // This is always null here because it was cleared above. The password check is
                    // started only after a valid username.
                    if (mValidatePasswordOperation == null) {
                        // Call the password validate endpoint
                        String password = mPasswordEntry.getText().toString();

                        showProgressBar();
                        mValidatePasswordOperation = new ValidatePasswordOperation(this);
                        mValidatePasswordOperation.attach(this);
                        mValidatePasswordOperation.validatePassword(password);
                    }
                } else {
                    showErrorAlert("Username is already taken");
                }
            }
        }

        if (object instanceof ValidatePasswordResponse) {
            ValidatePasswordResponse response = (ValidatePasswordResponse) object;

            if (response.error) {
                showErrorAlert(response.reason);
            } else {
                // The entries are read again at response time, so any edits made while the
                // requests ran are what step 2 receives.
                String email = mEmailEntry.getText().toString();
                String password = mPasswordEntry.getText().toString();

                Bundle extras = new Bundle();
                extras.putString(EXTRA_EMAIL, email);
                extras.putString(EXTRA_PASSWORD, password);

                Intent intent = new Intent(SignupStep1Activity.this, SignupStep2Activity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    /**
     * Sets all the typefaces within this activity
     */
    private void setupTypefaces() {
        TextView signUpText = (TextView) findViewById(R.id.sign_up_text);
        TextView emailText = (TextView) findViewById(R.id.email_text);
        TextView passwordText = (TextView) findViewById(R.id.password_text);
        TextView confirmPasswordText = (TextView) findViewById(R.id.confirm_password_text);

        // Each face is fetched once and shared by several views. The heading is the only view that
        // uses Raleway.
        Typeface latoRegular = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_REGULAR);
        Typeface latoLight   = TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.LATO_LIGHT);

        signUpText.setTypeface(TypefaceFactory.getTypeface(this, TypefaceFactory.TypefaceOption.RALEWAY_REGULAR));
        emailText.setTypeface(latoRegular);
        passwordText.setTypeface(latoRegular);
        confirmPasswordText.setTypeface(latoRegular);
        mPasswordRequirements.setTypeface(latoLight);
        mRegisterBtn.setTypeface(latoLight);
        mLogInText.setTypeface(latoLight);
    }

    /**
     * Iterates over all the input elements on the sign up
     * 1 screen and validates the input.
     */
    private void validate() {
        // The checks run in the order confirmation, password, email, and each failure overwrites
        // mFocusView. The top-most failing field therefore gets focus. For example, with an empty
        // password and an invalid email, both fields show errors and the email field gets focus.
        mFocusView = null;
        mError = false;
        String email = mEmailEntry.getText().toString();
        String password = mPasswordEntry.getText().toString();
        String confirmPassword = mConfirmPasswordEntry.getText().toString();

        // Check if the password validation entry was left empty
        if (TextUtils.isEmpty(confirmPassword)) {
            mConfirmPasswordEntry.setError(getString(R.string.error_required));
            mFocusView = mConfirmPasswordEntry;
            mError = true;
        }

        // Check if the password validation entry differs from
        // the password above.
        else if (!TextUtils.isEmpty(password) && !password.equals(confirmPassword)) {
            // This check runs only when the password is non-empty. For a password "" and a
            // confirmation "abc", only the password field shows the required error and no mismatch
            // is reported.
            mConfirmPasswordEntry.setError(getString(R.string.error_password_match));
            mFocusView = mConfirmPasswordEntry;
            mError = true;
        }

        // Check if the password entry was left empty
        if (TextUtils.isEmpty(password)) {
            mPasswordEntry.setError(getString(R.string.error_required));
            mFocusView = mPasswordEntry;
            mError = true;
        }

        // Check if the email address entry was left empty
        if (TextUtils.isEmpty(email)) {
            mEmailEntry.setError(getString(R.string.error_required));
            mFocusView = mEmailEntry;
            mError = true;
        }

        // Check if the given email address is valid
        else {
            // The format is checked only for a non-empty email, so an empty field shows just the
            // required error.
            if (!validateEmailAddress(email)) {
                mEmailEntry.setError(getString(R.string.error_email_address_invalid));
                mFocusView = mEmailEntry;
                mError = true;
            }
        }
    }

    private boolean validateEmailAddress(String emailAddress) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    private void clearErrors() {
        // Passing null removes any error indicator previously set on each entry.
        mEmailEntry.setError(null);
        mPasswordEntry.setError(null);
        mConfirmPasswordEntry.setError(null);
    }
}
