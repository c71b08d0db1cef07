/*
 * Shows one stored chef message, looked up by the id passed to newInstance. onCreateView binds the
 * six views, loads the FromYourChef record from the Sugar database using the id in the arguments,
 * and then initialize fills the views. If there are no arguments, no id or no matching record, the
 * views keep their layout defaults.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.FromYourChef;
import com.ixtador.customerapp.utils.URLImageLoader;

/**
 * <h1>FromYourChefFragment</h1>
 * <p>A fragment to display a single message from a user's chef</p>
 */
public class FromYourChefFragment extends Fragment {

    /**
     * Argument key written by newInstance and read in onCreateView.
     */
    public static final String KEY_FROM_YOUR_CHEF_ID = "fromYourChefId";

    // views
    private ImageView mMessengerProfileImage;
    private TextView mMessengerName, mMessengerTitle, mMessageDate, mMessageSubject;
    private TextView mMessage;

    // data
    private FromYourChef mFromYourChef;

    /**
     * The framework re-creates fragments through this no-argument constructor and restores the
     * arguments bundle, which is why the id travels in arguments rather than through a
     * constructor.
     */
    public FromYourChefFragment() {

    }

    /**
     * Creates a new instance of FromYourChefFragment
     * @param fromYourChefId The id of the FromYourChef to be displayed
     * @return An instance of FromYourChefFragment
     */
    public static FromYourChefFragment newInstance (long fromYourChefId) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_FROM_YOUR_CHEF_ID, fromYourChefId);
        FromYourChefFragment fragment = new FromYourChefFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_from_your_chef, container, false);

        mMessengerProfileImage = (ImageView)view.findViewById(R.id.messenger_profile_image);
        mMessengerName = (TextView)view.findViewById(R.id.messenger_name);
        mMessengerTitle = (TextView)view.findViewById(R.id.messenger_title);
        mMessageDate = (TextView)view.findViewById(R.id.message_date);
        mMessageSubject = (TextView)view.findViewById(R.id.message_subject);
        mMessage = (TextView)view.findViewById(R.id.message);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(KEY_FROM_YOUR_CHEF_ID)) {
                // findById returns null when no row has this id, and initialize then leaves the
                // views untouched.
                mFromYourChef = SugarRecord.findById(FromYourChef.class, bundle.getLong(KEY_FROM_YOUR_CHEF_ID));
            }
        }

        // Must run after the views are bound and the record is loaded, since it reads both.
        initialize();

        return view;
    }

    /**
     * Loads the appropriate data into the views
     */
    private void initialize () {
        if (mFromYourChef != null) {
            // The photo path is appended directly to the base URL, so it is expected to be a path
            // relative to that base.
            URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + mFromYourChef.getMessengerPhotoPath(), mMessengerProfileImage);
            mMessengerName.setText(mFromYourChef.getMessengerName());
            mMessengerTitle.setText(mFromYourChef.getMessengerTitle());
            mMessageDate.setText(mFromYourChef.getPostDateAsDateString());
            mMessageSubject.setText(mFromYourChef.getMessageSubject());
            mMessage.setText(mFromYourChef.getMessage());
        }
    }
}
