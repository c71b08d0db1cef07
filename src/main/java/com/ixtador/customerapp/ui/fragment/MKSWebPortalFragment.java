/*
 * Signs the user into the web portal inside a WebView. It checks the email and password, loads the
 * portal, and fills in and submits the site's login form by script once the first page has
 * finished. The form fields give way to a progress bar during sign-in, and the WebView is shown on
 * the page load after the script runs. A main-frame load error while the progress bar is visible
 * brings the form back. mMKSAuthenticated is shared by the page-finished and error callbacks to
 * tell whether the script has already run.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ixtador.customerapp.R;

import org.json.JSONObject;

public class MKSWebPortalFragment extends BaseFragment {

    /**
     * The first page loaded; the injected script expects it to have elements with ids email,
     * password and LoginBtn.
     */
    private static final String URL = "https://www.mykidsspending.com";

    private EditText mEmailAddress;
    private EditText mPassword;
    private Button mSignIn;
    private ProgressBar mProgressBar;
    private WebView mMKSWebView;

    private boolean mError;
    /**
     * Set by validate: mError marks any failed check, and mFocusView is the field to focus, which
     * is the email field whenever both fields fail.
     */
    private View mFocusView;

    /**
     * Becomes true once the credentials have been injected, so later page loads only reveal the
     * WebView. It is reset only when a sign-in page fails to load, so a second sign-in after a
     * successful one in the same fragment will not inject again.
     */
    private boolean mMKSAuthenticated = false;

    public static MKSWebPortalFragment newInstance() {
        Bundle args = new Bundle();
        MKSWebPortalFragment fragment = new MKSWebPortalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mks_webportal, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmailAddress = (EditText) view.findViewById(R.id.email_address);
        mPassword = (EditText) view.findViewById(R.id.password);
        mSignIn = (Button) view.findViewById(R.id.sign_in);
        mMKSWebView = (WebView) view.findViewById(R.id.mks_web_view);

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSignIn();
            }
        });

        return view;
    }

    private void performSignIn() {

        clearErrors();

        // Reset before validating, so an error from an earlier attempt does not block this one.
        mFocusView = null;
        mError = false;

        String password = mPassword.getText().toString();
        String emailAddress = mEmailAddress.getText().toString();

        validate(emailAddress, password);
        if (mError) {
            mFocusView.requestFocus();
        }
        else {
            mEmailAddress.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mSignIn.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            launchMKSSite(emailAddress, password);
        }
    }

    /**
     * Password is checked before email. With both empty, both fields show the required error and
     * focus goes to the email field. A non-empty but malformed email gets the invalid-address
     * error.
     */
    private void validate(String emailAddress, String password) {
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.error_required));
            mError = true;
            mFocusView = mPassword;
        }

        if (TextUtils.isEmpty(emailAddress)) {
            mEmailAddress.setError(getString(R.string.error_required));
            mError = true;
            mFocusView = mEmailAddress;
        }
        else {
            if (!validateEmailAddress(emailAddress)) {
                mEmailAddress.setError(getString(R.string.error_email_address_invalid));
                mError = true;
                mFocusView = mEmailAddress;
            }
        }
    }

    private boolean validateEmailAddress(String emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    private void clearErrors() {
        mEmailAddress.setError(null);
        mPassword.setError(null);
    }

    private void launchMKSSite(final String email, final String password) {

        // The settings and client below are installed within the same main-thread call, before any
        // load callback can run.
        mMKSWebView.loadUrl(URL);

        mMKSWebView.getSettings().setLoadWithOverviewMode(true);
        mMKSWebView.getSettings().setUseWideViewPort(true);

        mMKSWebView.getSettings().setBuiltInZoomControls(true);
        // Needed for the injected login script to run.
        mMKSWebView.getSettings().setJavaScriptEnabled(true);
        mMKSWebView.getSettings().setDomStorageEnabled(true);

        mMKSWebView.setWebViewClient(new WebViewClient() {
            // Belongs to one client only; once set, its page-finished callback does nothing more.
            // Each sign-in installs a new client with this flag false.
            private boolean mLoadFailed;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLoadFailed) {
                    return;
                }

                    // First load fills in and submits the login form; the next one shows the portal
                    if (!mMKSAuthenticated) {
                        // JSONObject.quote turns each value into a quoted, escaped string literal,
                        // so an input like a"b becomes "a\"b" and cannot end the script string
                        // early.
                        String js = "javascript:" +
                                "document.getElementById('email').value = " + JSONObject.quote(email) + "; " +
                                "document.getElementById('password').value = " + JSONObject.quote(password) + "; " +
                                "document.getElementById('LoginBtn').click();";

                        // evaluateJavascript exists from API 19; older versions run the same
                        // javascript: URL through loadUrl. The result value is ignored.
                        if (Build.VERSION.SDK_INT >= 19) {
                            view.evaluateJavascript(js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                        }
                        else
                            view.loadUrl(js);

                        // Set once the script is issued, so the next finished page, the one after
                        // the form is submitted, takes the else branch and reveals the portal.
                        mMKSAuthenticated = true;
                    }
                    else {
                        mProgressBar.setVisibility(View.GONE);
                        mMKSWebView.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest,
                                        WebResourceError webResourceError) {
                super.onReceivedError(view, webResourceRequest, webResourceError);
                // Only main-frame failures during sign-in, while the progress bar shows, bring the
                // form back; failed subresources are ignored. Clearing mMKSAuthenticated lets the
                // next attempt inject again.
                if (webResourceRequest.isForMainFrame() && mProgressBar.getVisibility() == View.VISIBLE) {
                    mLoadFailed = true;
                    mMKSAuthenticated = false;
                    mProgressBar.setVisibility(View.GONE);
                    mEmailAddress.setVisibility(View.VISIBLE);
                    mPassword.setVisibility(View.VISIBLE);
                    mSignIn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation, including redirects after login, inside
                // this WebView.
                return false;
            }
        });
    }

}
