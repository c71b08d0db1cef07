package com.ixtador.customerapp.ui.adapter;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixtador.customerapp.ui.fragment.MenuItemFragment;
import com.ixtador.customerapp.utils.MealUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages are always ordered by MealUtils.convertToInt, whatever order the caller passes.
 */
public class MealPagerAdapter extends FragmentStatePagerAdapter {

    private List<MealUtils.Meal> mMeals;
    public MealPagerAdapter(FragmentManager fragmentManager, List<MealUtils.Meal> meals) {
        super(fragmentManager);
        // A null list becomes empty so counts and lookups never see null.
        mMeals = meals == null ? new ArrayList<MealUtils.Meal>() : meals;
        sortMeals();
    }

    @Override
    public Fragment getItem(int position) {
        MealUtils.Meal meal = mMeals.get(position);
        return MenuItemFragment.newInstance(meal);
    }

    @Override
    public int getItemPosition(Object object) {
        // A Meal passed directly gives its page; a page (a MenuItemFragment) is rebuilt, so a
        // notifyDataSetChanged after setMeals shows the new meals.
        if (object instanceof MealUtils.Meal) {
            return mMeals.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public int getCount() {
        return mMeals.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Shown only when the list is empty; with items, the position must be in range.
        String title = "No Items";
        if (mMeals.size() > 0) {
            MealUtils.Meal meal = mMeals.get(position);
            title = MealUtils.getTitle(meal);
        }
        return title;
    }

    public void setMeals(List<MealUtils.Meal> meals) {
        final List<MealUtils.Meal> newMeals = meals;
        // The list is swapped and the pager notified together on the main thread, so setMeals
        // can be called from any thread and the count never changes before the pager is notified.
        Runnable update = new Runnable() {
            @Override
            public void run() {
                mMeals = newMeals == null ? new ArrayList<MealUtils.Meal>() : newMeals;
                sortMeals();
                notifyDataSetChanged();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(update);
        }
    }

    public List<MealUtils.Meal> getMeals() {
        return mMeals;
    }

    // Orders meals by their integer value via MealUtils
    private void sortMeals() {
        int[] sorted = new int[mMeals.size()];
        for (int i = 0; i < mMeals.size(); i++) {
            sorted[i] = MealUtils.convertToInt(mMeals.get(i));
        }
        Arrays.sort(sorted);
        List<MealUtils.Meal> sortedMeals = new ArrayList<MealUtils.Meal>();
        for (int i = 0; i < sorted.length; i++) {
            sortedMeals.add(i, MealUtils.convertFromInt(sorted[i]));
        }
        mMeals = sortedMeals;
    }
}
