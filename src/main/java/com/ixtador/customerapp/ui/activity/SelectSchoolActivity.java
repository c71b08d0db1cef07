package com.ixtador.customerapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.SageLog;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.SchoolContact;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.network.networkmodel.Response;
import com.ixtador.customerapp.network.networkmodel.findschool.FindSchoolResponse;
import com.ixtador.customerapp.network.networkmodel.getmenus.GetMenusResponse;
import com.ixtador.customerapp.network.networkmodel.studentschool.StudentSchoolResponse;
import com.ixtador.customerapp.operations.FindSchoolForZipOperation;
import com.ixtador.customerapp.operations.GetMenusOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.operations.StudentSchoolOperation;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.adapter.SelectSchoolAdapter;
import com.ixtador.customerapp.ui.dialog.ErrorDialog;

import java.util.List;

/**
 *
 * Lets the user enter a location name, searches for matching schools
 * and lets the user pick one of them.
 *
 * The selected school and its contacts are saved locally. When a new
 * child ID is provided, the school is assigned to that child and saved
 * on the server. For non-parent accounts the school is saved on the
 * server as well. The school's menus are then fetched and stored.
 *
 */
public class SelectSchoolActivity extends BaseActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, OperationObserver {

    /**
     * Result extra holding the local row id of the chosen school.
     */
    public static final String EXTRA_SCHOOL_ID = "extra_school_id";
    /**
     * Optional intent extra; when present, the chosen school is assigned to this child.
     */
    public static final String NEW_CHILD_ID = "new_child_id";

    /**
     * -1 means no child was passed in, which selects the non-child branch in onItemClick.
     */
    private long mNewChildId = -1;

    private ListView mListView;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private SelectSchoolAdapter mAdapter;

    private ErrorDialog mDialog;

    private String mSearchSchoolName;

    private boolean mError;

    private boolean mAttemptingFindSchool = false;
    private FindSchoolForZipOperation mFindSchoolForZipOperation;

    // All the info necessary to save a school and update the current active child
    private boolean mAttemptingSaveSchool = false;
    private long mSaveSchoolSchoolId = -1;
    private long mSaveSchoolStudentId = -1;
    private StudentSchoolOperation mStudentSchoolOperation;

    // Temp store the school the user has selected
    private School mSelectedSchool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);

        // Set the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_select_school)); // Title
            actionBar.setDisplayHomeAsUpEnabled(true); // Back button
        }

        // Grab the new student ID from the intent if provided
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(NEW_CHILD_ID)) {
                mNewChildId = extras.getLong(NEW_CHILD_ID);
            }
        }

        // Set views and listeners
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTextView = (TextView) findViewById(R.id.text_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if(mDialog != null) {
            mDialog.unShowDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_school, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Setup SearchView to accept search requests
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is kept in a field because validateForm and the search both read it from
        // there.
        mSearchSchoolName = query;
        searchForSchool();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves the SearchView's default handling; searching only happens on
        // submit.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View pview, final int position, long id) {
        // Called when a search result is tapped. The school is saved locally, its contacts are
        // linked to it, the child or account is updated on the server, the result is returned and
        // the menus are requested.
        School school = mAdapter.getItem(position);

        // Save the school for later retrieval
        long schoolId = school.save();

        // Save nutrition program for later use
        SageSharedPreferences sharedPrefs = getSharedPreferences();
        sharedPrefs.setNutritionProgram(school.getNutritionProgram());
        sharedPrefs.apply();

        // A negative id from save() means the local insert failed; this decides the result sent
        // back.
        boolean success = (schoolId >= 0);

        // Save the contacts
        if (school.contacts != null) {
            // Contacts are linked by the school's id, so they must be saved after the school has
            // an id.
            for (SchoolContact contact : school.contacts) {
                contact.setSchoolId(school.getId());
                contact.save();
            }
        }

        // If provided with a new child ID, update the current
        // active child data.
        if (mNewChildId != -1) {
            // Save the student with the new school
            Student student = Student.findById(Student.class, mNewChildId);

            // A child id with no stored student skips both the local and the server update.
            if (student != null) {
                student.setSchool(school);
                student.setSchoolId(school.getId());
                student.save();

                // Save the student with the new school to the server
                saveSchool(school.getId(), student.getId());
            }
        }
        else {
            // Only save schools to the server for non-parent accounts.
            if (getUserController().getAccountType() != UserController.AccountType.PARENT) {
                // -1 as the student id means the school is saved for the account rather than for a
                // child.
                saveSchool(school.getId(), -1);
            }
        }

        if (success) {
            // Create the result intent
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_SCHOOL_ID, schoolId);

            setResult(Activity.RESULT_OK, resultIntent);
            // finish() only marks the activity for closing, so the code below still runs and the
            // menu request still goes out.
            finish();
        } else {
            SageLog.e("Failed to save school");
            showToast("An error occurred", Toast.LENGTH_LONG);
            finish();
        }

        // Grab the menus for this school.
        mSelectedSchool = school;
        // The menus response arrives in update(), which tags each menu with mSelectedSchool's id;
        // that field must be set before this request.
        GetMenusOperation getMenusOperation = new GetMenusOperation(this);
        getMenusOperation.attach(this);
        getMenusOperation.getMenus(school.getId().intValue());
    }

    @Override
    public void update(Object object) {
        // A null response is treated as a failure and shows the generic error dialog.
        if (object == null) {
            showErrorDialog(null);
            return;
        }

        if (object instanceof FindSchoolResponse) {
            final FindSchoolResponse response = (FindSchoolResponse) object;

            // The operation is cleared before anything else so that searchForSchool can start a
            // new search.
            mFindSchoolForZipOperation.detach(this);
            mFindSchoolForZipOperation = null;

            showProgressBar(false);

            if (response.error) {
                showErrorDialog(response);
            } else {
                // On error the attempting flag stays true; only a success clears it.
                mAttemptingFindSchool = false;

                // This may be updating the UI with results from find school network request
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        populateListView(response.schools);
                        switchToListView(true);
                    }
                });
            }
        }

        // These checks are separate ifs, not else-ifs; each response type matches at most one of
        // them.
        if (object instanceof StudentSchoolResponse) {
            StudentSchoolResponse response = (StudentSchoolResponse) object;

            mStudentSchoolOperation.detach(this);
            mStudentSchoolOperation = null;

            showProgressBar(false);

            if (response.error) {
                showErrorDialog(response);
            } else {
                mAttemptingSaveSchool = false;
                showToast("School saved", Toast.LENGTH_SHORT);
                finish();
            }
        }

        if (object instanceof GetMenusResponse) {
            GetMenusResponse response = (GetMenusResponse) object;

            // Menus are only stored on success; a failed menu fetch shows nothing to the user.
            if (!response.error) {
                for (com.ixtador.customerapp.datamodel.Menu menu: response.menus) {
                    // Set the school ID for later lookup.
                    menu.setSchoolId(mSelectedSchool.getId());
                }

                // Save menus for later
                SugarRecord.saveInTx(response.menus);
            }
        }
    }

    /**
     * Sets mError when the query is empty or shorter than 3 characters, and shows a toast for each
     * rule broken.
     */
    private void validateForm() {
        mError = false;

        // Check if the search entry was left empty
        if (TextUtils.isEmpty(mSearchSchoolName)) {
            Toast.makeText(this, "You must enter a location name to search for", Toast.LENGTH_LONG).show();
            mError = true;
        }

        // This check still runs after the empty check, so an empty query shows both toasts.
        if (mSearchSchoolName.length() < 3) {
            Toast.makeText(this, getString(R.string.error_name_length), Toast.LENGTH_LONG).show();
            mError = true;
        }
    }

    private void searchForSchool() {
        validateForm();

        if (mError) {
            return;
        }
        
        // While a search is in flight, further submits are ignored rather than queued.
        if (mFindSchoolForZipOperation == null) {
            showProgressBar(true);

            mAttemptingFindSchool = true;
            mFindSchoolForZipOperation = new FindSchoolForZipOperation(this);
            mFindSchoolForZipOperation.attach(this);
            mFindSchoolForZipOperation.findSchool(mSearchSchoolName);
        }
    }

    private void saveSchool(long schoolId, long studentId) {
        // Only one save request runs at a time; a second call while one is pending is dropped.
        if (mStudentSchoolOperation == null) {
            mAttemptingSaveSchool = true;
            mSaveSchoolSchoolId = schoolId;
            mSaveSchoolStudentId = studentId;

            mStudentSchoolOperation = new StudentSchoolOperation(this);
            mStudentSchoolOperation.attach(this);
            mStudentSchoolOperation.saveStudentSchool(studentId, schoolId);
        }
    }

    private void switchToListView(boolean displayList) {
        if (displayList) {
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    private void populateListView(List<School> schools) {
        mAdapter = new SelectSchoolAdapter(this, schools);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Always posted to the main looper so it can be called from network callbacks. Hiding the bar
     * shows the text view, not the list; switchToListView then brings the list up.
     */
    private void showProgressBar(final boolean shouldShow) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shouldShow) {
                    mListView.setVisibility(View.GONE);
                    mTextView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A dialog already on screen is dismissed first so only one error dialog is ever shown.
     */
    private void showErrorDialog(final Response response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.unShowDialog();
                }

                mDialog = new ErrorDialog(SelectSchoolActivity.this, response);
                mDialog.showDialog();
            }
        });
    }
}
