/*
 * Builds a pager page for each meal in the list it is given. Each page's fragment and tab title
 * come from the meal at that position.
 */
package com.ixtador.customerapp.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixtador.customerapp.ui.fragment.MenuPlanningFragment;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.List;

/**
 * One MenuPlanningFragment page per planned meal, in the order given.
 */
public class MenuPlanningPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is stored as given; the page count and every page read it directly.
     */
    private List<MealUtils.Meal> mMeals;

    public MenuPlanningPagerAdapter(FragmentManager fragmentManager, List<MealUtils.Meal> meals) {
        super(fragmentManager);
        mMeals = meals;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions come from the pager within 0 to getCount minus 1, so each maps to one meal.
        return MenuPlanningFragment.newInstance(mMeals.get(position));
    }

    @Override
    public int getCount() {
        return mMeals.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from MealUtils for the same meal the page shows, so tabs and pages line
        // up.
        return MealUtils.getTitle(mMeals.get(position));
    }
}
