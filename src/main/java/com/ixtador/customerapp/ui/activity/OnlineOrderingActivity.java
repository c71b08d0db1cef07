/*
 * Asks the backend for an online ordering session for the user's school, then loads the ordering
 * site with that session in a WebView. If no school is stored, it shows an error and starts no
 * request. The login operation reports back through update, which detaches the observer, then
 * either hides the progress bar and shows the error or loads the page. Subclasses can change the
 * site path and the toolbar title through the two protected hooks.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixtador.customerapp.Constants;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.network.networkmodel.onlineorderinglogin.OnlineOrderingLoginResponse;
import com.ixtador.customerapp.operations.OnlineOrderingLoginOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.NavController;

/**
 * The drawer's Order screen: gets an online ordering session for the current school and opens the
 * ordering site with it in a WebView.
 */
public class OnlineOrderingActivity extends BaseActivity implements OperationObserver {

    private NavController mNavController;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Set only while a login request is running; update clears it, so it is null once a result is
     * in.
     */
    private OnlineOrderingLoginOperation mOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_ordering);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitleResId());
        }
        mNavController = new NavController(this, toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView = (WebView) findViewById(R.id.web_view);
        // The ordering site runs in the WebView with JavaScript and DOM storage turned on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links the site opens load in this WebView instead of an
        // outside browser. The progress bar hides when any page finishes loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Ordering is per school; without one there is nothing to sign in to.
        School school = getUserController().getSchool();
        // With no school there is no request to make, so the spinner is hidden at once and only
        // the alert remains.
        if (school == null) {
            mProgressBar.setVisibility(View.GONE);
            showErrorAlert("You have not setup a school");
        } else {
            mOperation = new OnlineOrderingLoginOperation(this);
            // The observer is attached before the request starts, so a quick result is not missed.
            mOperation.attach(this);
            mOperation.onlineOrderingLogin(school.getId());
        }
    }

    @Override
    public void onBackPressed() {
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Result of the login operation. UI changes are posted to the main looper, so they run on the
     * main thread whichever thread delivers the result.
     */
    @Override
    public void update(Object object) {
        // One result is expected per request, so the observer is detached and the operation
        // dropped at once.
        if (mOperation != null) {
            mOperation.detach(this);
            mOperation = null;
        }

        final OnlineOrderingLoginResponse response = (OnlineOrderingLoginResponse) object;
        // Both a missing response and one flagged as an error stop here. A flagged error shows the
        // response's reason; a null one shows the generic text.
        if (response == null || response.error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
            showErrorAlert(response != null ? response.reason : "An error occurred");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The address is the base URL, then the path from getOrderingPath, then the
                // session as a session query parameter.
                mWebView.loadUrl(Constants.getBaseUrl() + getOrderingPath() + "?session=" + response.session);
            }
        });
    }

    /**
     * The path of the ordering site on the backend host; the classroom screen uses its own.
     */
    protected String getOrderingPath() {
        // Subclasses override this to open another site with the same session flow.
        return Constants.ONLINE_ORDERING_URL;
    }

    /**
     * Read once in onCreate for the toolbar title; subclasses override it together with
     * getOrderingPath.
     */
    protected int getTitleResId() {
        return R.string.title_activity_online_ordering;
    }
}
