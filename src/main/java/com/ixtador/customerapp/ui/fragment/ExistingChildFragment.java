/*
 * Sends a request to link an existing student by the typed username and reports the outcome in an
 * alert. The button starts a RequestExistingStudentOperation with this fragment attached as its
 * observer, and update receives the result. mRESOperation doubles as an in-flight flag, so taps
 * while a request is pending are ignored. update detaches and clears the operation and hides the
 * progress bar before it looks at the data.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.network.networkmodel.requestexistingstudent.RequestExistingStudentResponse;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.RequestExistingStudentOperation;

public class ExistingChildFragment extends BaseFragment implements OperationObserver {

    private EditText mExistingChildUsername;
    private RequestExistingStudentOperation mRESOperation;

    /**
     * Set in onCreateView after the listener is installed; the listener reads it only when tapped,
     * and by then it is already set.
     */
    private Context mContext;

    public ExistingChildFragment() {
        super();
    }

    public static ExistingChildFragment newInstance() {
        Bundle args = new Bundle();

        ExistingChildFragment fragment = new ExistingChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_existing_child, container, false);

        mExistingChildUsername = (EditText)view.findViewById(R.id.existing_child_username);
        Button existingChildBtn = (Button)view.findViewById(R.id.add_existing_child_btn);
        existingChildBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null operation means a request is pending, so a second tap is ignored
                // until update clears it.
                if (mRESOperation == null) {
                    showProgressBar();
                    // The username is sent as typed, including empty text; no check is made here.
                    String childUsername = mExistingChildUsername.getText().toString();
                    mRESOperation = new RequestExistingStudentOperation(mContext);
                    mRESOperation.attach(ExistingChildFragment.this);
                    mRESOperation.requestExistingStudent("request", childUsername);
                }
            }
        });
        mContext = getContext();

        return view;
    }

    @Override
    public void update(Object data) {
        // Detached first so the operation no longer reports to this fragment, then cleared so the
        // button can start a new request.
        if (mRESOperation != null) {
            mRESOperation.detach(this);
            mRESOperation = null;
        }
        hideProgressBar();

        // A null result still ends the request and hides the progress bar, but no alert is shown.
        if (data == null) return;

        if (data instanceof RequestExistingStudentResponse) {
            RequestExistingStudentResponse response = (RequestExistingStudentResponse)data;
            // On error the server's reason becomes the alert message; otherwise a fixed success
            // alert is shown.
            if (response.error) {
                showErrorAlert(response.reason);
            } else {
                showAlert("Success", "Your request has been sent");
            }
        }
    }
}
