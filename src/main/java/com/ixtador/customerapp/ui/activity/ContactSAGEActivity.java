/*
 * Collects a contact message in a form and sends it through a customer feedback operation that
 * reports back to this activity as its observer. The submit button calls sendFeedback, which
 * validates the required fields, shows a progress bar and starts the operation. When the result
 * arrives, update detaches from the operation, hides the progress bar, and either shows an error
 * or shows a success toast and closes the screen. The mOperation field doubles as the in-flight
 * flag: it is set when sending starts and cleared when the result arrives.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.network.networkmodel.customerFeedback.CustomerFeedbackResponse;
import com.ixtador.customerapp.operations.CustomerFeedbackOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.NavController;

/**
 * The contact form: the sender's name, e-mail address and phone number, who they are, the
 * location, manager and topic the message is about, and the message, sent as customer feedback.
 */
public class ContactSAGEActivity extends BaseActivity implements OperationObserver {

    private NavController mNavController;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mEmailAddress;
    private EditText mPhoneNumber;
    private Spinner mWho;
    private EditText mSageLocation;
    private EditText mSageManager;
    private EditText mSubtopic;
    private EditText mMessage;
    private Button mSubmitButton;

    /**
     * Non-null only while a send is in progress; update clears it, which lets the next submit go
     * through.
     */
    private CustomerFeedbackOperation mOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_contact_sage));
        }
        mNavController = new NavController(this, toolbar);

        // The status bar colour can only be set from Lollipop (API 21) on; older devices keep the
        // theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mFirstName = (EditText) findViewById(R.id.first_name);
        mLastName = (EditText) findViewById(R.id.last_name);
        mEmailAddress = (EditText) findViewById(R.id.email_address);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mWho = (Spinner) findViewById(R.id.who_spinner);
        mSageLocation = (EditText) findViewById(R.id.sage_location);
        mSageManager = (EditText) findViewById(R.id.sage_manager);
        mSubtopic = (EditText) findViewById(R.id.subtopic);
        mMessage = (EditText) findViewById(R.id.message);
        mSubmitButton = (Button) findViewById(R.id.submit_button);

        // The choices come from the account_types string array, and the selected entry's text is
        // sent as it is.
        ArrayAdapter<CharSequence> whoAdapter = ArrayAdapter.createFromResource(this,
                R.array.account_types, android.R.layout.simple_spinner_item);
        whoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWho.setAdapter(whoAdapter);

        // The reply address and the location start out as the account's own.
        SageSharedPreferences prefs = getSharedPreferences();
        mEmailAddress.setText(prefs.getUserEmail());
        School school = getUserController().getSchool();
        // With no school on the user, the location field starts empty for the sender to fill.
        if (school != null) {
            mSageLocation.setText(school.getName());
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void update(Object object) {
        // Detaching and clearing the field ends this send, so the form can be submitted again,
        // also after an error.
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }
        hideProgressBar();

        CustomerFeedbackResponse response = (CustomerFeedbackResponse) object;
        // A null result is reported as a generic failure; otherwise the response's error flag
        // chooses between the server's reason and success.
        if (response == null) {
            showErrorAlert("An error occurred");
        } else if (response.error) {
            showErrorAlert(response.reason);
        } else {
            showToast("Message sent", Toast.LENGTH_LONG);
            // finish runs on the UI thread through runOnUiThread; the long toast shown just before
            // stays on screen after the activity closes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private void sendFeedback() {
        // Only one message is sent at a time.
        if (mOperation != null || !validate()) {
            // A failed validate has already marked the fields in error and moved the focus, so the
            // form shows what to correct.
            return;
        }

        showProgressBar();
        mOperation = new CustomerFeedbackOperation(this);
        mOperation.attach(this);
        // Every text field is trimmed before sending; the who value is the selected spinner
        // entry's text.
        mOperation.sendCustomerFeedback(
                mFirstName.getText().toString().trim(),
                mLastName.getText().toString().trim(),
                mEmailAddress.getText().toString().trim(),
                mPhoneNumber.getText().toString().trim(),
                mWho.getSelectedItem().toString(),
                mSubtopic.getText().toString().trim(),
                mSageLocation.getText().toString().trim(),
                mSageManager.getText().toString().trim(),
                mMessage.getText().toString().trim(),
                null);
    }

    /**
     * Name, e-mail address and message are required, and the address must look like one. The
     * first field in error, from the top, takes the focus.
     */
    private boolean validate() {
        // Phone, location, manager and subtopic are not in this array, so they may be left blank.
        EditText[] required = {mFirstName, mLastName, mEmailAddress, mMessage};
        View focusView = null;

        for (EditText field : required) {
            // Clearing the old error first lets a field that was corrected since the last submit
            // lose its mark.
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.error_required));
            } else if (field == mEmailAddress
                    && !Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches()) {
                field.setError(getString(R.string.error_email_address_invalid));
            }
            // Only the first field with an error is remembered, but the loop keeps going so every
            // field gets its mark.
            if (field.getError() != null && focusView == null) {
                focusView = field;
            }
        }

        // Any error stops the send, and the focus goes to the first failing field in array order.
        if (focusView != null) {
            focusView.requestFocus();
            return false;
        }
        return true;
    }
}
