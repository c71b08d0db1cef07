/*
 * Shows four meal buttons and reports the tapped meal to a single registered listener.
 * onCreateView inflates the layout and looks up the buttons, and setButtons then decides which of
 * them respond, so it must run after the view exists. Clicks reach onClick, which maps the tapped
 * view to a MealUtils.Meal and forwards it. With no listener set, the tap is ignored.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.List;

public class MealSelectionFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Only one listener is held; a later call to setOnMealSelectedListener replaces it.
     */
    private OnMealSelectedListener mListener;

    private LinearLayout mBreakfastBtn;

    private LinearLayout mLunchBtn;

    private LinearLayout mDinnerBtn;

    private LinearLayout mSnackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        initialize(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            // No listener set
            return;
        }
        // Views are matched by identity against the stored buttons, and a view that is none of
        // them is ignored.
        if (v == mBreakfastBtn) {
            mListener.onMealSelected(MealUtils.Meal.BREAKFAST);
        } else if (v == mLunchBtn) {
            mListener.onMealSelected(MealUtils.Meal.LUNCH);
        } else if (v == mDinnerBtn) {
            mListener.onMealSelected(MealUtils.Meal.DINNER);
        } else if (v == mSnackBtn) {
            mListener.onMealSelected(MealUtils.Meal.SNACK);
        }
    }

    public void setOnMealSelectedListener(OnMealSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Enables each button whose meal is in meals and dims the rest to 0.4 alpha with no click
     * listener, so a tap on a dimmed button never reaches onClick. meals must not be null, and the
     * buttons are null until onCreateView has run. For example, a list of BREAKFAST and LUNCH
     * leaves dinner and snack at 0.4 alpha and unclickable.
     */
    public void setButtons(List<MealUtils.Meal> meals) {

        if (meals.contains(MealUtils.Meal.BREAKFAST)) {
            mBreakfastBtn.setOnClickListener(this);
            mBreakfastBtn.setAlpha(1.0f);
        } else {
            mBreakfastBtn.setOnClickListener(null);
            mBreakfastBtn.setAlpha(0.4f);
        }

        if (meals.contains(MealUtils.Meal.LUNCH)) {
            mLunchBtn.setOnClickListener(this);
            mLunchBtn.setAlpha(1.0f);
        } else {
            mLunchBtn.setOnClickListener(null);
            mLunchBtn.setAlpha(0.4f);
        }

        if (meals.contains(MealUtils.Meal.DINNER)) {
            mDinnerBtn.setOnClickListener(this);
            mDinnerBtn.setAlpha(1.0f);
        } else {
            mDinnerBtn.setOnClickListener(null);
            mDinnerBtn.setAlpha(0.4f);
        }

        if (meals.contains(MealUtils.Meal.SNACK)) {
            mSnackBtn.setOnClickListener(this);
            mSnackBtn.setAlpha(1.0f);
        } else {
            mSnackBtn.setOnClickListener(null);
            mSnackBtn.setAlpha(0.4f);
        }

    }

    /**
     * Only finds the views and attaches no click listener, so every button stays inert until
     * setButtons runs.
     */
    private void initialize(View view) {
        mBreakfastBtn = (LinearLayout) view.findViewById(R.id.breakfast_btn);
        mLunchBtn = (LinearLayout) view.findViewById(R.id.lunch_btn);
        mDinnerBtn = (LinearLayout) view.findViewById(R.id.dinner_btn);
        mSnackBtn = (LinearLayout) view.findViewById(R.id.snack_btn);
    }

    public interface OnMealSelectedListener {

        void onMealSelected(MealUtils.Meal meal);

    }

}
