/*
 * Hosts a two-button toggle that swaps a nested form between adding a new child and linking an
 * existing one. When the view is created, the new-child form is placed in this fragment's own
 * container. Each button click replaces that form only when the selection actually changes, which
 * mIsNewOptionSelected tracks, and toggleNewExistingOption recolors the buttons so the selected
 * one shows blue. Both child forms are created lazily and kept in fields, so switching back reuses
 * the same instance.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtador.customerapp.R;

public class AddChildFragment extends Fragment implements View.OnClickListener {

    private Button mNewOption, mExistingOption;
    /**
     * Starts true because onCreateView always shows the new-child form first; onClick reads it to
     * skip a replace when the tapped option is already selected.
     */
    private boolean mIsNewOptionSelected = true;
    /**
     * Cached child forms, created on first need and reused on every later switch.
     */
    private Fragment mNewChildFragment, mExistingChildFragment;

    public AddChildFragment() {

    }

    public static AddChildFragment newInstance() {
        Bundle args = new Bundle();

        AddChildFragment fragment = new AddChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_child, container, false);

        mNewOption = (Button)view.findViewById(R.id.new_option);
        mNewOption.setOnClickListener(this);
        mExistingOption = (Button)view.findViewById(R.id.existing_option);
        mExistingOption.setOnClickListener(this);


        // The transaction goes through getChildFragmentManager(), so the child form is placed in
        // the container owned by this fragment's layout.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // When the view is recreated, the form kept from the earlier view is placed again instead
        // of a new one.
        if (mNewChildFragment == null) {
            mNewChildFragment = NewChildFragment.newInstance();
        }

        ft.replace(R.id.add_child_container, mNewChildFragment);
        ft.commit();

        return view;
    }

    @Override
    public void onClick(View view) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Cleared in every branch that must not change the form, so a transaction that stays empty
        // is never committed.
        boolean doTransaction = true;

        switch (view.getId()) {
            case R.id.new_option:
                // A tap on the option that is already selected does nothing; e.g. tapping "new"
                // while it is selected leaves doTransaction false.
                if (!mIsNewOptionSelected) {
                    toggleNewExistingOption();
                    if (mNewChildFragment == null) {
                        mNewChildFragment = NewChildFragment.newInstance();
                    }
                    ft.replace(R.id.add_child_container, mNewChildFragment);
                } else {
                    doTransaction = false;
                }
                break;
            case R.id.existing_option:
                if (mIsNewOptionSelected) {
                    toggleNewExistingOption();
                    if (mExistingChildFragment == null) {
                        mExistingChildFragment = ExistingChildFragment.newInstance();
                    }
                    ft.replace(R.id.add_child_container, mExistingChildFragment);
                } else {
                    doTransaction = false;
                }
                break;
            default:
                doTransaction = false;
                break;
        }

        if (doTransaction) {
            ft.commit();
        }
    }

    /**
     * Always flips the flag, so callers invoke it only when the selection really changes. The
     * newly selected button gets white text on materialBlue and the other gets black text on
     * white.
     */
    private void toggleNewExistingOption() {
        if (mIsNewOptionSelected) {
            mIsNewOptionSelected = false;
            mNewOption.setTextColor(getResources().getColor(android.R.color.black));
            mNewOption.setBackgroundColor(getResources().getColor(android.R.color.white));
            mExistingOption.setTextColor(getResources().getColor(android.R.color.white));
            mExistingOption.setBackgroundColor(getResources().getColor(R.color.materialBlue));
        } else {
            mIsNewOptionSelected = true;
            mExistingOption.setTextColor(getResources().getColor(android.R.color.black));
            mExistingOption.setBackgroundColor(getResources().getColor(android.R.color.white));
            mNewOption.setTextColor(getResources().getColor(android.R.color.white));
            mNewOption.setBackgroundColor(getResources().getColor(R.color.materialBlue));

        }
    }
}
