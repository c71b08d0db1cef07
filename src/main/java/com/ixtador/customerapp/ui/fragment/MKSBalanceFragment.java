/*
 * Shows the balance of the active child's MKS account. The stored value is used when it is present
 * and not due for an update; otherwise the balance is requested through MKSBalanceHandler. The
 * account is looked up by the current active child id each time the view is created. A successful
 * reply updates and saves that account and the label. A failed reply can trigger one retry after
 * the auth token is invalidated. mRetried is only ever set to true, so each fragment instance
 * retries at most once.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.authentication.AuthenticationUtils;
import com.ixtador.customerapp.datamodel.MKSAccount;
import com.ixtador.customerapp.network.handler.MKSBalanceHandler;
import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceRequest;
import com.ixtador.customerapp.network.networkmodel.mksbalance.MKSBalanceResponse;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.utils.OAuthUtils;

public class MKSBalanceFragment extends BaseFragment implements MKSBalanceHandler.MKSBalanceListener {

    private SageSharedPreferences mPrefs;
    private MKSAccount mAccount;
    private TextView mBalanceTextView;
    private ListView mTransfersListView;
    /**
     * Set before the single retry, so a second failure falls through to the toast.
     */
    private boolean mRetried;

    public static MKSBalanceFragment newInstance() {
        Bundle args = new Bundle();

        MKSBalanceFragment fragment = new MKSBalanceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mks_balance, container, false);

        mPrefs = getSharedPreferences();
        // Null when no account is stored for that child; getBalanceFromRemote then shows an alert
        // instead of sending a request.
        mAccount = MKSAccount.getAccountForStudentId(mPrefs.getCurrentActiveChildId());

        mBalanceTextView = (TextView) view.findViewById(R.id.balance);
        mTransfersListView = (ListView) view.findViewById(R.id.transfers_list);

        // Shows either the cached balance or "0.00" while a remote request runs; onMKSBalance
        // replaces the text when the reply comes.
        setBalanceText(getBalanceText());

        return view;
    }

    @Override
    public void onMKSBalance(MKSBalanceResponse response) {

        // A success reply with an empty balance leaves both the label and the stored account
        // unchanged. The update time is stamped before save, so the stored account carries the
        // time of this balance.
        if (!TextUtils.isEmpty(response.accountBalance)) {
            if (mAccount != null) {
                mAccount.balance = response.accountBalance;
                mAccount.setLastBalanceUpdate();
                mAccount.save();
            }
            setBalanceText(response.accountBalance);
        }
    }

    @Override
    public void onMKSBalanceFailure(MKSBalanceResponse response) {

        // When access was refused for an expired token, the fragment invalidates it and retries
        // once.
        if (OAuthUtils.checkIfRefreshNeeded(response) && !response.accessGranted && !mRetried) {
            mRetried = true;
            AuthenticationUtils.invalidateAuthToken(getContext());
            getBalanceFromRemote();
        }
        else {
            // A refusal's reason (such as no account for the student ID) is shown as it is.
            if (response != null && !TextUtils.isEmpty(response.reason)) {
                SageLog.e("Error retrieving balance: " + response.reason);
                showToast(response.reason, Toast.LENGTH_SHORT);
            } else {
                showToast("Failed to retrieve balance", Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Adds a dollar sign only when the text lacks one: "12.50" becomes "$12.50", and "$12.50"
     * stays as it is. Empty or null text leaves the label's current value.
     */
    private void setBalanceText(final String balanceText) {
        if (!TextUtils.isEmpty(balanceText)) {
            String dollar = "$";
            String prependDollar;
            if (!balanceText.substring(0,1).equals(dollar)) {
                prependDollar = dollar + balanceText;
            }
            else {
                prependDollar = balanceText;
            }
            mBalanceTextView.setText(prependDollar);
        }
    }

    /**
     * For example, a stored account with balance "5.00" that does not need an update returns
     * "5.00" and sends no request. A missing account, a stale one or an empty balance starts a
     * request (or the alert) and returns "0.00".
     */
    private String getBalanceText() {
        String displayText = "0.00";

        if (mAccount == null || mAccount.needsBalanceUpdate() || TextUtils.isEmpty(mAccount.balance))
            getBalanceFromRemote();
        else
            displayText = mAccount.balance;


        return displayText;
    }

    private void getBalanceFromRemote() {
        MKSBalanceHandler handler = new MKSBalanceHandler(getContext(), this);

        // The request names the account by school id, student id number and last name, all taken
        // from the stored account.
        if (mAccount != null) {
            MKSBalanceRequest request = new MKSBalanceRequest();
            request.schoolId = mAccount.schoolId;
            request.studentIdNum = mAccount.studentIdNum;
            request.studentLastName = mAccount.studentLastName;

            handler.getBalance(request);
        }
        else {
            SageLog.e("MKSAccount is null when it shouldn't be");
            showErrorAlert("There has been a problem accessing your MyKidsSpending account information, please proceed to the Account page and verify the information");
        }

    }

}
