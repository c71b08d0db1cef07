/*
 * Shows the current school's logo, name, address and contacts, and offers a menu action for
 * choosing a different school. onCreate opts into the options menu, and onCreateView binds the
 * views and fills them from the user controller's school. The action opens SignupStep3Activity in
 * search-only mode with extras saying whose school is changing. A RESULT_OK reply then tells the
 * host SchoolActivity to refresh through onSchoolChanged.
 */
package com.ixtador.customerapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.ui.activity.SchoolActivity;
import com.ixtador.customerapp.ui.activity.SignupStep3Activity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.ui.adapter.SchoolContactAdapter;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.List;

public class SchoolInfoFragment extends BaseFragment {
    private ImageView mSchoolLogo;
    private TextView mSchoolName;
    private TextView mSchoolAddress;
    private ListView mListView;

    public SchoolInfoFragment() {

    }

    public static SchoolInfoFragment newInstance() {
        Bundle args = new Bundle();
        SchoolInfoFragment fragment = new SchoolInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_school_info, container, false);

        mSchoolLogo = (ImageView) rootView.findViewById(R.id.school_logo);
        mSchoolName = (TextView) rootView.findViewById(R.id.school_name);
        mSchoolAddress = (TextView) rootView.findViewById(R.id.school_address);
        mListView = (ListView) rootView.findViewById(R.id.list_view);

        initialize();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_school_info, menu);

        // The change-school item is kept only when the stored preferences mark a manager and there
        // is no current student; for example, a manager viewing a student's school sees no item.
        if (!getSharedPreferences().isManager() || getStudent() != null) {
            menu.removeItem(R.id.action_change_school);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_change_school) {
            Intent intent = new Intent(getContext(), SignupStep3Activity.class);
            Bundle extras = new Bundle();
            // The extras tell the picker whose school is being set: a student id when there is a
            // student, otherwise a manager or a parent flag. A user who is neither gets only
            // search_only.
            Student student = getStudent();
            if (student != null) {
                extras.putLong("new_student_id", student.getId());
            } else {
                if (getUserController().isManager()) {
                    extras.putBoolean("manager_school", true);
                } else if (getUserController().isParent()) {
                    extras.putBoolean("parent_school", true);
                }
            }

            extras.putBoolean("search_only", true);
            intent.putExtras(extras);
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, YourProfileActivity.REQUEST_SCHOOL_UPDATED);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new school was picked.
        if (requestCode == YourProfileActivity.REQUEST_SCHOOL_UPDATED
                && resultCode == Activity.RESULT_OK) {
            // The cast assumes the host is a SchoolActivity. The null check covers a fragment that
            // is no longer attached when the result arrives.
            if (getActivity() != null) {
                ((SchoolActivity) getActivity()).onSchoolChanged();
            }
        }
    }

    private void initialize() {
        School school = getUserController().getSchool();

        // With no school, every view keeps its layout default and the list gets no adapter.
        if (school != null) {
            // The base URL and the logo path are joined directly, with no separator added between
            // them.
            String schoolLogoUrl = com.ixtador.customerapp.Constants.getBaseUrl() + school.getLogoPath();
            URLImageLoader.loadImage(schoolLogoUrl, mSchoolLogo);
            mSchoolName.setText(school.getName());
            // The stored address holds the two characters backslash and n as line markers, and
            // they are turned into real line breaks here.
            mSchoolAddress.setText(school.getAddress().replace("\\n", "\n"));

            List<SchoolContact> contacts = school.getContacts();
            SchoolContactAdapter adapter = new SchoolContactAdapter(getContext(), contacts);
            mListView.setAdapter(adapter);
        }
    }
}
