/*
 * Supplies the parent home pager's two pages, the children list at position 0 and the
 * recommendations page at position 1, with matching tab titles. Any other position gives a null
 * fragment and an empty title.
 */
package com.ixtador.customerapp.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixtador.customerapp.ui.fragment.HomeRecommendationsFragment;
import com.ixtador.customerapp.ui.fragment.HomeYourChildrenFragment;

public class HomeParentPagerAdapter extends FragmentStatePagerAdapter {

    public HomeParentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeYourChildrenFragment.newInstance();
            case 1:
                return HomeRecommendationsFragment.newInstance();
            default:
                return null;
        }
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
                return "Your Children";
            case 1:
                return "Recommendations";
            default:
                return "";
        }
    }
}
