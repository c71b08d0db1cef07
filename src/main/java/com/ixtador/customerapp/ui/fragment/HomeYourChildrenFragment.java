package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.ui.adapter.HomeYourChildrenAdapter;

import java.util.List;

/**
 * The parent home's first page: every stored child, each with its settings and switch buttons.
 */
public class HomeYourChildrenFragment extends BaseFragment {

    private ListView mListView;

    /**
     * Takes no arguments; the children are read from storage on resume.
     */
    public static HomeYourChildrenFragment newInstance() {
        Bundle args = new Bundle();
        HomeYourChildrenFragment fragment = new HomeYourChildrenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_your_children, container, false);
        mListView = view.findViewById(R.id.list_view);
        return view;
    }

    /**
     * Reloaded on every resume, so a child renamed or added on another screen shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every stored student is read again, and a new adapter is set each time.
        List<Student> students = Student.listAll(Student.class);
        mListView.setAdapter(new HomeYourChildrenAdapter(getContext(), this, students));
    }
}
