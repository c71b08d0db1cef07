/*
 * Presents a parent's request to access a student account as a 300dp-wide popup with Allow and
 * Deny buttons, and reports the choice through ChildAccessRequestResultListener. newInstance
 * inflates the layout and passes it to the constructor. The constructor keeps the request and
 * listener, wires both buttons to onClick and calls initialize, which sizes the window and writes
 * the request message. A click only calls the listener with true or false; the popup never
 * dismisses itself, so closing it is left to the listener.
 */
package com.ixtador.customerapp.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;

public class PopupChildAccessRequest extends PopupWindow implements View.OnClickListener {


    public static PopupChildAccessRequest newInstance(Context context, StudentAccountAccessRequest childAccountAccessReq, ChildAccessRequestResultListener listener) {
        // Inflate view from layout resource
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popup_child_account_request, null, false);

        // Create and return new instance
        return new PopupChildAccessRequest(context, childAccountAccessReq, listener, view);
    }

    private Context mContext;
    private StudentAccountAccessRequest mChildAccountAccessReq;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private ChildAccessRequestResultListener mListener;

    private TextView mAccessRequest;
    private Button mDeny;
    private Button mAllow;

    public PopupChildAccessRequest(Context context, StudentAccountAccessRequest childAccountAccessReq, ChildAccessRequestResultListener listener, View view) {
        super(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mContext = context;
        mChildAccountAccessReq = childAccountAccessReq;
        mListener = listener;

        // Find views
        mAccessRequest = (TextView) view.findViewById(R.id.access_request_tv);
        mDeny = (Button) view.findViewById(R.id.deny_btn);
        mAllow = (Button) view.findViewById(R.id.allow_btn);

        mDeny.setOnClickListener(this);
        mAllow.setOnClickListener(this);

        initialize();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view are ignored.
        switch (v.getId()) {

            case R.id.allow_btn:
                mListener.onChildAccessRequestResult(true);
                break;

            case R.id.deny_btn:
                mListener.onChildAccessRequestResult(false);
                break;

        }
    }

    private void initialize() {
        Resources resources = mContext.getResources();
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                300,
                resources.getDisplayMetrics());

        setWidth(width);
        // The width is fixed, but the height wraps its content, so the window grows with the
        // length of the message.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.white));

        float elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                resources.getDisplayMetrics()
        );
        // setElevation on PopupWindow needs API 21, so older versions skip the 24dp shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }

        // For a request from parent "p1" for student "s1", this reads "User p1 is requesting
        // access to s1's account".
        String accessRequest = "User " + mChildAccountAccessReq.getRequesterParentUsername() + " is requesting access to " + mChildAccountAccessReq.getRequestedStudentUsername() + "'s account";

        mAccessRequest.setText(accessRequest);

    }


    ///////////////////////////////////////////////////////////////////////////
    // ChildAccessRequestResultListener
    ///////////////////////////////////////////////////////////////////////////

    public interface ChildAccessRequestResultListener {
        /**
         * Receives true when Allow was pressed and false when Deny was pressed.
         */
        void onChildAccessRequestResult(boolean result);
    }


}
