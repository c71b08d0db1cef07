/*
 * Lists a parent's children. Each row shows the child's profile image, full name and school. The
 * settings button opens the profile screen for that student. The switch button stores the student
 * as the active child and restarts the home activity. The switch button is hidden on the row of
 * the child who is already active.
 */
package com.ixtador.customerapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.ui.fragment.BaseFragment;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.List;

public class HomeYourChildrenAdapter extends BaseAdapter {

    private Context mContext;
    private BaseFragment mBaseFragment;

    /**
     * The caller's list is held directly, not copied, so count and rows reflect any later changes
     * to it.
     */
    private List<Student> mStudents;


    public HomeYourChildrenAdapter(Context context, BaseFragment baseFragment, List<Student> students) {
        mContext = context;
        mBaseFragment = baseFragment;
        mStudents = students;
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public Student getItem(int position) {
        return mStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are student ids, not positions.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Student student = getItem(position);

        ViewHolder viewHolder;
        // A view is inflated only when none is recycled. The holder is stored in the view's tag so
        // rebinding skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.userProfileIcon = (ImageView) convertView.findViewById(R.id.child_icon);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.child_name);
            viewHolder.schoolName = (TextView) convertView.findViewById(R.id.child_school);
            viewHolder.settingsBtn = (ImageView) convertView.findViewById(R.id.settings_btn);
            viewHolder.switchBtn = (ImageView) convertView.findViewById(R.id.switch_btn);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        // With no image path, the default icon is shown. Otherwise the URL is the base URL, the
        // intranet path and the image path joined with no separator added, so the stored path must
        // already fit that form.
        if (student.getUserProfileImagePath() == null) {
            viewHolder.userProfileIcon.setImageResource(R.drawable.ic_default_user);
        } else {
            URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH + student.getUserProfileImagePath(), viewHolder.userProfileIcon);
        }

        String fullName = student.getFirstName() + " " + student.getLastName();
        viewHolder.userName.setText(fullName);

        // A student with no school shows "No School" instead of a name.
        if (student.getSchool() == null) {
            viewHolder.schoolName.setText("No School");
        } else {
            viewHolder.schoolName.setText(student.getSchool().getName());
        }

        final SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);

        // The listener is set on every bind, because a recycled row must open the profile of the
        // student it now shows.
        viewHolder.settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, YourProfileActivity.class);

                Bundle bundle = new Bundle();
                bundle.putLong("student_id", student.getId());
                intent.putExtras(bundle);

                mContext.startActivity(intent);
            }
        });

        // The switch button is hidden with INVISIBLE, which keeps its space, so rows line up
        // whether or not they show it.
        if (sharedPreferences.getCurrentActiveChildId() == student.getId()) {
            viewHolder.switchBtn.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.switchBtn.setVisibility(View.VISIBLE);
            // The listener is set again each time the button is shown, because a recycled row's
            // old listener captures a different student.
            viewHolder.switchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new active id is written and applied before the home activity is
                    // restarted.
                    SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);
                    sharedPreferences.setCurrentActiveChildId(student.getId());
                    sharedPreferences.apply();

                    ((BaseActivity) mBaseFragment.getActivity()).startHomeActivity(true);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches a row's subviews so that binding avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        public ImageView userProfileIcon;
        public TextView userName;
        public TextView schoolName;
        public ImageView settingsBtn;
        public ImageView switchBtn;
    }
}
