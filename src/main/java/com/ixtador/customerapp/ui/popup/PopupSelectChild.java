/*
 * Offers a 200dp-wide popup that lists every stored Student, optionally headed by an entry for the
 * Parent user, for the caller to pick from. newInstance inflates the layout, and the constructor
 * finds the list and calls initialize. initialize loads all Student rows through SugarRecord,
 * prepends the parent entry when requested and binds a ChildListAdapter. The caller supplies
 * selection handling afterwards through setOnItemClickListener; until then, tapping a row triggers
 * nothing set up here.
 */
package com.ixtador.customerapp.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.adapter.ChildListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopupSelectChild extends PopupWindow {


    public static PopupSelectChild newInstance(Context context, boolean showParent) {
        // Inflate view from layout resource
        View view = LayoutInflater.from(context)
                .inflate(R.layout.popup_select_child, null, false);

        // Create and return new instance
        return new PopupSelectChild(context, view, showParent);
    }

    private Context mContext;
    /**
     * Kept only so setOnItemClickListener can hand it to the list.
     */
    private AdapterView.OnItemClickListener mListener;
    private ChildListAdapter mAdapter;

    private boolean mShowParent;

    private ListView mListView;

    public PopupSelectChild(Context context, View view, boolean showParent) {
        super(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mContext = context;
        mShowParent = showParent;

        // Find views
        mListView = (ListView) view.findViewById(R.id.list_view);

        initialize();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;

        if (mListView != null) {
            mListView.setOnItemClickListener(mListener);
        }

    }

    private void initialize() {
        Resources resources = mContext.getResources();
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                200,
                resources.getDisplayMetrics());

        setWidth(width);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.white));

        float elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8,
                resources.getDisplayMetrics()
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(elevation);
        }

        // findAll yields every Student row. The rows are copied into a list because the adapter
        // takes a List and the parent entry must be inserted at the front.
        Iterator<Student> allChildren = SugarRecord.findAll(Student.class);

        List<Student> children = new ArrayList<>();
        while (allChildren.hasNext()) {
            children.add(allChildren.next());
        }

        if (mShowParent) {
            /*
             * Add a Student object which represents the Parent user
             *
             * A negative id signifies that this object actually represents the Parent user
             */
            SageSharedPreferences sharedPreferences = SageSharedPreferences.getSharedPreferences(mContext);
            Student parentUser = new Student();
            // This entry is built only in memory, and this code never saves it.
            parentUser.setId(-1L);
            parentUser.setFirstName("Me");
            parentUser.setLastName("");
            parentUser.setUserProfileImagePath(sharedPreferences.getUserProfileImagePath());

            // Inserting at index 0 shifts every real student down one position: with three stored
            // students and showParent true, the list has four rows, with "Me" at position 0 and
            // the students at 1 to 3.
            children.add(0, parentUser);
        }

        mAdapter = new ChildListAdapter(mContext, children);
        mListView.setAdapter(mAdapter);

    }


}
