/*
 * Shows one school's logo, name, address and contact list. onCreate binds the toolbar and views,
 * then calls initialize, which chooses the school. For parent accounts it uses the school of the
 * stored active child. For other accounts it uses the last School returned from the stored
 * records. When no school is found, the views keep their layout defaults. Back presses go to the
 * NavController first.
 */
package com.ixtador.customerapp.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.NavController;
import com.ixtador.customerapp.ui.adapter.SchoolContactAdapter;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.Iterator;
import java.util.List;

public class SchoolInfoActivity extends BaseActivity {

    private NavController mNavController;

    private ImageView mSchoolLogo;
    private TextView mSchoolName;
    private TextView mSchoolAddress;
    private ListView mListView;

    private List<SchoolContact> mContacts;

    private SchoolContactAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mNavController = new NavController(this, toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mSchoolLogo = (ImageView) findViewById(R.id.school_logo);
        mSchoolName = (TextView) findViewById(R.id.school_name);
        mSchoolAddress = (TextView) findViewById(R.id.school_address);
        mListView = (ListView) findViewById(R.id.list_view);

        initialize();
    }

    @Override
    public void onBackPressed() {
        // The NavController gets the first chance to handle back; the default back behaviour runs
        // only when it returns false.
        if (!mNavController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initialize() {
        UserController userController = getUserController();
        SageSharedPreferences prefs = getSharedPreferences();
        School school = null;

        // The account type decides which source is used, and exactly one of the two is consulted.
        if (userController.getAccountType() == UserController.AccountType.PARENT) {
            long id = prefs.getCurrentActiveChildId();

            // An id of -1 or below, or one with no stored child, means no active child is set, so
            // the screen is left empty.
            if (id > -1) {
                Student student = SugarRecord.findById(Student.class, id);
                if (student != null) {
                    school = student.getSchool();
                }
            }
        } else {
            // The loop keeps overwriting school, so only the last record returned survives. With
            // no stored schools, school stays null and nothing is filled in.
            Iterator<School> iterator = School.findAll(School.class);

            while (iterator.hasNext()) {
                school = iterator.next();
            }
        }

        if (school != null) {
            // The logo URL is the base URL with the school's logo path appended directly, so any
            // separating slash must come from one of the two parts.
            URLImageLoader.loadImage(com.ixtador.customerapp.Constants.getBaseUrl() + school.getLogoPath(), mSchoolLogo);
            mSchoolName.setText(school.getName());
            // Stored addresses hold a literal backslash followed by n; replacing it gives real
            // line breaks, so "1 Main St\nTown" shows as two lines.
            mSchoolAddress.setText(school.getAddress().replace("\\n", "\n"));

            mContacts = school.getContacts();
            mAdapter = new SchoolContactAdapter(this, mContacts);

            mListView.setAdapter(mAdapter);
        }
    }
}
