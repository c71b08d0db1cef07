/*
 * Lists every Student stored in the local SugarRecord database and opens ManageStudentActivity for
 * the one tapped. onCreateView only binds the list. Each onResume reloads all students and builds
 * a new adapter, so changes made in the opened activity appear when the user returns. onItemClick
 * uses the adapter from the latest resume to map positions to students.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.ui.activity.ManageStudentActivity;
import com.ixtador.customerapp.ui.adapter.ViewChildrenAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewChildrenFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mListView;

    /**
     * Replaced on every resume; onItemClick reads from this field, so it always reflects the last
     * reload.
     */
    private ViewChildrenAdapter mAdapter;

    public ViewChildrenFragment() {

    }

    public static ViewChildrenFragment newInstance() {
        Bundle args = new Bundle();
        ViewChildrenFragment fragment = new ViewChildrenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_children, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list_view);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        initialize();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The student's database id is passed to the manage screen under the "child_id" key.
        Student student = mAdapter.getItem(position);
        Intent intent = new Intent(getContext(), ManageStudentActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("child_id", student.getId());
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void initialize() {
        List<Student> students = new ArrayList<>();
        // Nothing is filtered, so every stored student is added to the list in the order the
        // iterator returns them.
        Iterator<Student> iterator = SugarRecord.findAll(Student.class);
        while (iterator.hasNext()) {
            students.add(iterator.next());
        }

        mAdapter = new ViewChildrenAdapter(getContext(), students);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
}
