/*
 * Supplies the student home pager's two pages, favorites at position 0 and featured items at
 * position 1. It also registers itself as both pages' favorites-change listener, so a change made
 * on either page reinitializes both. It keeps a reference to each page fragment and sets it in two
 * places: when getItem creates the fragment, and when instantiateItem returns it. The second place
 * covers fragments that the FragmentManager restores without calling getItem.
 */
package com.ixtador.customerapp.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.fragment.HomeFavoritesFragment;
import com.ixtador.customerapp.ui.fragment.HomeFeaturedItemsFragment;

public class HomeStudentPagerAdapter extends FragmentStatePagerAdapter implements
        HomeStudentActivity.FavoritesChangeListener {

    private HomeFavoritesFragment mFavoritesFragment;
    private HomeFeaturedItemsFragment mFeaturedItemsFragment;

    public HomeStudentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                mFavoritesFragment = HomeFavoritesFragment.newInstance();
                mFavoritesFragment.setFavoritesChangeListener(this);
                return mFavoritesFragment;
            case 1:
                mFeaturedItemsFragment = HomeFeaturedItemsFragment.newInstance();
                mFeaturedItemsFragment.setFavoritesChangeListener(this);
                return mFeaturedItemsFragment;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super can return an already existing or restored fragment without calling getItem. The
        // reference and listener are therefore set again here, so onFavoritesChanged reaches the
        // live page.
        Object item = super.instantiateItem(container, position);
        if (item instanceof HomeFavoritesFragment) {
            mFavoritesFragment = (HomeFavoritesFragment) item;
            mFavoritesFragment.setFavoritesChangeListener(this);
        } else if (item instanceof HomeFeaturedItemsFragment) {
            mFeaturedItemsFragment = (HomeFeaturedItemsFragment) item;
            mFeaturedItemsFragment.setFavoritesChangeListener(this);
        }
        return item;
    }

    /**
     * Both fields are set only when a page is instantiated, so a page not created yet is skipped.
     */
    @Override
    public void onFavoritesChanged() {
        if (mFavoritesFragment != null) mFavoritesFragment.initialize();
        if (mFeaturedItemsFragment != null) mFeaturedItemsFragment.initialize();
    }

    @Override
    public int getCount() {
        // Fixed at 2, which must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Favorites";
            case 1:
                return "Featured Items";
            default:
                return "";
        }
    }
}
